/*
 * Stand-in for App Center Analytics (an analytics service, not rebuilt here): only named as a
 * service when App Center starts.
 */
package com.microsoft.appcenter.analytics;

public class Analytics {
}
