package team.anterra.player.branding;

import android.arch.lifecycle.MutableLiveData;

/**
 * Process-wide LiveData of the branding (contact) source shown by the contact screen.
 */
public class BrandingLiveData extends MutableLiveData<ContactSource> {
    private static BrandingLiveData instance;

    public static synchronized BrandingLiveData getInstance() {
        if (instance == null) {
            instance = new BrandingLiveData();
        }
        return instance;
    }
}
