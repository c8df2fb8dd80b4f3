/*
 * Stand-in for App Center Distribute's release details (a distribution service, not rebuilt
 * here; one-letter names as the code calls them).
 */
package com.microsoft.appcenter.distribute;

import android.net.Uri;

public class ReleaseDetails {
    private final String shortVersion;
    private final int version;
    private final String releaseNotes;
    private final Uri releaseNotesUrl;
    private final boolean mandatory;

    public ReleaseDetails(String shortVersion, int version, String releaseNotes, Uri releaseNotesUrl, boolean mandatory) {
        this.shortVersion = shortVersion;
        this.version = version;
        this.releaseNotes = releaseNotes;
        this.releaseNotesUrl = releaseNotesUrl;
        this.mandatory = mandatory;
    }

    /** The release notes. */
    public String f() {
        return releaseNotes;
    }

    /** The release notes' web page. */
    public Uri g() {
        return releaseNotesUrl;
    }

    /** The version name. */
    public String h() {
        return shortVersion;
    }

    /** The version code. */
    public int j() {
        return version;
    }

    /** True for a mandatory release. */
    public boolean k() {
        return mandatory;
    }
}
