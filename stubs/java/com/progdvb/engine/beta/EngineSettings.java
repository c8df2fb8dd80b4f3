/*
 * Stand-in for the video engine's settings (a renderer, not rebuilt here): the preference key
 * under which the engine reads its low-latency switch.
 */
package com.progdvb.engine.beta;

public class EngineSettings {
    public static final String prefKey = "engine_lc_preference";
}
