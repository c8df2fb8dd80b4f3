/*
 * Serializable holder for an available app update; every field is public and may be null, so the
 * accessors supply defaults or normalize values.
 */
package team.anterra.player.update;

import android.content.Context;

import java.io.Serializable;

import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class UpdateJson implements Serializable {
    public String update_version;
    public Integer update_version_code;

    public String update_download_url;
    public String update_date;
    public String update_description;
    public Boolean force_always;

    public String update_releasenote_url;
    public String update_releasenote_url_ref;
    public String update_releasenote_url_qr;
    public Integer mIdServer;
    public String mUrlSourceJson;

    public boolean isForceUpdate()
    {
        // A missing flag counts as not forced.
        if (force_always==null)
            return false;
        return force_always.booleanValue();
    }

    public boolean isValid() {
        // Only the version code is required for a usable update; every other field may be null.
        return update_version_code != null;
    }

    public String getUpdateDescription(Context context) {
        return StringUtils.normalize(update_description);
    }

    public String getUpdateTitle(Context context) {
        // Fills the format string with the version, the normalized date and the server id.
        return String.format(context.getResources().getString(R.string.update_app_found_description), update_version, StringUtils.normalize(update_date), StringUtils.normalize(mIdServer.toString()));
    }
}
