package team.anterra.player.epg.parsers;

import android.content.Context;

import java.io.File;

import team.anterra.player.epg.EpgSource;

/**
 * Base of the EPG file parsers: one source file of one EPG source, written into epg.db. The
 * constructor runs prepare, so a parser is ready for parse once built.
 */
public abstract class BaseEpgParser {

    public interface ParseListener {
        void onFinish();

        void onError(int errorCode);
    }

    protected EpgSource epgSource;
    protected File sourceFile;
    protected ParseListener listener;

    public BaseEpgParser(File sourceFile, EpgSource epgSource) {
        this.sourceFile = sourceFile;
        this.epgSource = epgSource;
        prepare();
    }

    protected abstract void prepare();

    /**
     * Parses the file with nowDateTime as the reference time; false when it failed.
     */
    public abstract boolean parse(Context context, long nowDateTime);

    public void setParseListener(ParseListener listener) {
        this.listener = listener;
    }
}
