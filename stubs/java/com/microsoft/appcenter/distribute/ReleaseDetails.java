/*
 * Stand-in for App Center Distribute's release details (a distribution service, not rebuilt
 * here). The stand-in service never offers a release, so nothing fills these in.
 */
package com.microsoft.appcenter.distribute;

import android.net.Uri;

public class ReleaseDetails {
    private String shortVersion;
    private int version;
    private String releaseNotes;
    private Uri releaseNotesUrl;
    private boolean mandatory;

    /** The release notes. */
    public String getReleaseNotes() {
        return releaseNotes;
    }

    /** The release notes' web page. */
    public Uri getReleaseNotesUrl() {
        return releaseNotesUrl;
    }

    /** The version name. */
    public String getShortVersion() {
        return shortVersion;
    }

    /** The version code. */
    public int getVersion() {
        return version;
    }

    /** True for a mandatory release. */
    public boolean isMandatoryUpdate() {
        return mandatory;
    }
}
