/*
 * Builds the account list from JSON. The JSON comes from a cached file or, failing that, from a
 * raw resource bundled with the app, depending on which sources AppConfig enables. loadAccounts
 * picks the source and hands any parsed result to AccountRepository. parseAccounts turns the JSON
 * into a location string and a list of valid AccountItem entries.
 */
package team.anterra.player.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.FileStorage;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.json.JsonFieldReader;
import team.halva.android.stb.tvplayerplus.release.R;

public class AccountSource {
    public String location;
    /**
     * Stays null when block_main has no account-source_items or the array is empty.
     */
    public ArrayList<AccountItem> items;

    public static AccountSource loadAccounts(Context context) {
        AccountSource accounts = null;

        // From cache
        if (AppConfig.isCacheSourceEnabled()) {
            String json = FileStorage.readText("accounts_source.json");
            if (!TextUtils.isEmpty(json)) {
                accounts = parseAccounts(context, json);
            }
        }

        // From build
        if (AppConfig.isBuildSourceEnabled() && accounts ==null) {
            String json = UrlUtils.readRawResource(context, R.raw.build_account_source);
            if (!TextUtils.isEmpty(json)) {
                accounts = parseAccounts(context, json);
            }
            // The bundled JSON is copied out once, and an existing rawaccounts_source.json is
            // never overwritten.
            if (!TextUtils.isEmpty(json) &&!FileStorage.exists("rawaccounts_source.json")){
                FileStorage.writeText("rawaccounts_source.json",json);
            }
        }


        // Nothing is posted when neither source parsed, so observers keep whatever value the
        // repository already holds.
        if (accounts != null) {
            AccountRepository.getInstance().postValue(accounts);
        }
        return null;
    }

    public static AccountSource parseAccounts(Context context, String json) {
        AccountSource accountSource = new AccountSource();
        try {
            JSONObject object = new JSONObject(json);
            // Both blocks are required: a missing one throws JSONException, which the catch below
            // turns into a null result and an error toast.
            JSONObject blockTechnical = object.getJSONObject("block_technical");
            JSONObject blockMain = object.getJSONObject("block_main");

            accountSource.location = JsonFieldReader.getString(blockTechnical, "account-source_location", null);

            if(blockMain.has("account-source_items")){
                JSONArray arrayItems = blockMain.getJSONArray("account-source_items");
                if (arrayItems != null && arrayItems.length() > 0) {
                    accountSource.items = new ArrayList<>();
                    for (int i = 0; i < arrayItems.length(); i++) {
                        AccountItem accountItem = AccountItem.parse(context,arrayItems.getJSONObject(i));
                        // Entries that AccountItem.parse rejects or that fail isValid are dropped
                        // silently, so items can end up empty but non-null.
                        if (accountItem != null && accountItem.isValid()) {
                            accountSource.items.add(accountItem);
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            accountSource = null;

            ToastUtils.postErrorText(context, context.getString(
                    R.string.toast_account_error_processing));

        }

        return accountSource;
    }

}
