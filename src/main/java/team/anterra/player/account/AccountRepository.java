package team.anterra.player.account;

import android.arch.lifecycle.MutableLiveData;

/**
 * Process-wide LiveData of the account source shown by the account settings.
 */
public class AccountRepository extends MutableLiveData<AccountSource> {
    private static AccountRepository instance;

    public static synchronized AccountRepository getInstance() {
        if (instance == null) {
            instance = new AccountRepository();
        }
        return instance;
    }
}
