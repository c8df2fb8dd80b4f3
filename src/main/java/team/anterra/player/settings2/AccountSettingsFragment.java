/*
 * Builds a Leanback guided-settings screen with a version row, editable email and Telegram rows,
 * optional contact-by-phone and contact-by-email forms, and one row per item of the current
 * account. Fixed rows use ids 10000 to 10003. Account rows use their position in account.items as
 * their id, so a click maps straight back to an item. Email and Telegram values are stored in
 * AppPreferences under "email" and "telegram", and the dialogs, onResume and the two getters all
 * read them from there.
 */
package team.anterra.player.settings2;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.account.AccountItem;
import team.anterra.player.account.AccountRepository;
import team.anterra.player.account.AccountSource;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class AccountSettingsFragment extends SettingsGuidedFragment {
    /**
     * Latest account delivered by accountObserver. It is null until one arrives, and while it is
     * null the default click branch does nothing.
     */
    AccountSource account;
    /**
     * Always empty, so refreshActions in onResume is given no ids.
     */
    private int[] pendingIds = new int[]{};

    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    /**
     * Returns the stored email, or the not_define string when none is saved, so the row
     * description is never blank; used when the row is built and again after each edit or resume.
     */
    public String getEmail(){
        String s = AppPreferences.getStringPref(getActivity(), "email", "");
        if (TextUtils.isEmpty(s))
            s = getActivity().getResources().getString(R.string.not_define);
        return s;
    }
    /**
     * Same fallback as getEmail, applied to the stored Telegram value.
     */
    public String getTelegram(){
        String s = AppPreferences.getStringPref(getActivity(), "telegram", "");
        if (TextUtils.isEmpty(s))
            s = getActivity().getResources().getString(R.string.not_define);
        return s;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The cast holds because onCreateActionsStylist returns a TvActionsStylist. Every row gets
        // chevron 4 by default, and the four fixed contact ids are switched to chevron 1; account
        // rows get their own mapping in fillAccountActions.
        TvActionsStylist stylist = (TvActionsStylist)getGuidedActionsStylist();
        stylist.setDefaultChevron(4);
        stylist.mapChevronToActions(1, new int[]{10001, 10002, 10000, 10003});

        final Context context = getActivity();
        // Added first and unconditionally, so the list is not empty even when every feature flag
        // is off.
        actions.add(ApplicationBase.buildVersionAction(context));

        // Each fixed row is added only when its AppConfig flag is on, which is why later lookups
        // by id, as in onResume, must allow for a missing row.
        if (AppConfig.isEmailEnabled())
            actions.add(new GuidedAction.Builder(context)
                    .id(10000L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_account_email))
                    .title(getResources().getString(R.string.setting_debug_emaillogcat_email_title))
                    .description(getEmail())
                    .build());

        if (AppConfig.isTelegramEnabled()) {
            actions.add(new GuidedAction.Builder(context)
                    .id(10003L)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_account_telegram))
                    .title(getResources().getString(R.string.setting_debug_emaillogcat_telega_title))
                    .description(getTelegram())
                    .build());
        }

        // The two contact rows also need a configured contact value; for example, contact enabled
        // with an empty contact phone yields only the by-email row.
        if (AppConfig.isContactEnabled()) {
            if (!TextUtils.isEmpty(AppConfig.getContactPhone())) {
                addAction(actions, 10001, R.drawable.ic_guideaction_account_byphone, R.string.contact_byphone_title, context.getString(R.string.contact_byphone_title_description));
            }
            if (!TextUtils.isEmpty(AppConfig.getContactEmail())) {
                addAction(actions, 10002, R.drawable.ic_guideaction_account_byemail, R.string.contact_byemail_title, context.getString(R.string.contact_byemail_title_description));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once onCreate has set the actions, so a loaded account's items are added to
        // them. observeForever is not tied to the fragment lifecycle, so onDestroy must remove the
        // observer under the same isAccountEnabled condition.
        if (AppConfig.isAccountEnabled()) {
            AccountRepository.getInstance().observeForever(accountObserver);
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        // Only this one id is drawn as a wide action.
        stylist.addWideActionIds(new Long[]{-9223372036854775806L});
        return stylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        String description = getResources().getString(R.string.setting_account_title_description);
        String breadcrumb = getString(R.string.system);
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_account_title), description, breadcrumb, AppCompatResources.getDrawable(activity, R.drawable.ic_settings_account));
    }


    Observer accountObserver = new Observer<AccountSource>() {
        @Override
        public void onChanged(@Nullable AccountSource account) {
            // The account is stored before the list is rebuilt so that clicks in the default
            // branch resolve against the same items. The previous account's rows (ids from 0) are
            // dropped first; a null account leaves only the fixed actions.
            AccountSettingsFragment.this.account = account;
            List<GuidedAction> actions = new ArrayList<>();
            // Keeps negative ids and the fixed ids from 10000 up, and drops the 0..n-1 rows of the
            // previous account; for example, ids 0, 1 and 10000 reduce to 10000 before the new
            // account's rows are appended.
            for (GuidedAction action : getActions()) {
                if (action.getId() < 0 || action.getId() >= 10000) actions.add(action);
            }
            if(account != null)
                fillAccountActions(actions, account);
            setActions(actions);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppConfig.isAccountEnabled())
            AccountRepository.getInstance().removeObserver(accountObserver);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final Context context = getActivity();
        // The long id is narrowed to int for the switch; the fixed ids fit, and account row ids
        // are small list positions.
        int index = (int) action.getId();
        switch (index) {
            case 10000:
                // The input is prefilled with the raw stored email, empty when unset, not with the
                // not_define text shown in the row.
                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_emaillogcat_email_title), context.getString(R.string.setting_emaillogcat_email_description),
                        "", context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel), AppPreferences.getStringPref(getActivity(), "email", ""), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                        new DialogHelper.InputCallback() {
                            @Override
                            public boolean validate(String input) {
                                // An empty or malformed address shows an error toast and returns
                                // false; submit receives only input that passed this check.
                                boolean valid = !TextUtils.isEmpty(input) && Patterns.EMAIL_ADDRESS.matcher(input).matches();
                                if (!valid)
                                    ToastUtils.showError(context, R.string.toast_notvalid_email);
                                return valid;
                            }

                            @Override
                            public void submit(String input) {
                                // After saving, the description is reloaded through getEmail and
                                // only this row is redrawn, found by id because its position
                                // depends on which flags were on.
                                AppPreferences.writeString(getActivity(), "email", input);
                                findActionById(10000L).setDescription(getEmail());
                                notifyActionChanged(findActionPositionById(10000L));
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case 10001: {
                StartupChecks.isNetworkAvailable();
                // Title and description are taken from the clicked row itself; the first field
                // takes a phone number and the second a free-text message, both starting empty.
                DialogHelper.showTwoInputDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString(),
                        getString(R.string.your_phone), getString(R.string.message),
                        context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel), "", "",
                        InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT,
                        new DialogHelper.TwoInputCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public boolean validate(String in1, String in2) {
                                boolean valid = true;
                                // Only the phone field is checked, and only for being empty; a
                                // blank message passes.
                                if (TextUtils.isEmpty(in1)) {
                                    ToastUtils.showError(getActivity(), R.string.toast_notvalid_phone);
                                    valid = false;
                                }
                                return valid;
                            }

                            @Override
                            public void submit(String in1, String in2) {
                            }
                        });
                break;
            }
            case 10002: {
                StartupChecks.isNetworkAvailable();
                // Same two-field form as the phone row, but the first field is an email address.
                DialogHelper.showTwoInputDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString(),
                        getString(R.string.your_email), getString(R.string.message),
                        context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel), "", "",
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, InputType.TYPE_CLASS_TEXT,
                        new DialogHelper.TwoInputCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public boolean validate(String in1, String in2) {
                                // The first field must be a well-formed address; the message field
                                // is not checked.
                                boolean valid = !TextUtils.isEmpty(in1) && Patterns.EMAIL_ADDRESS.matcher(in1).matches();
                                if (!valid)
                                    ToastUtils.showError(getActivity(), R.string.toast_notvalid_email);
                                return valid;
                            }

                            @Override
                            public void submit(String in1, String in2) {
                            }
                        });
                break;
            }
            case 10003:
                // Same flow as the email row, but read from and written to "telegram", with an
                // input type that has no email variation.
                DialogHelper.showInputDialog(context, context.getString(R.string.setting_debug_emaillogcat_telega_title), context.getString(R.string.setting_emaillogcat_telega_description),
                        "", context.getResources().getString(R.string.ok), context.getResources().getString(R.string.cancel), AppPreferences.getStringPref(getActivity(), "telegram", ""), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                        new DialogHelper.InputCallback() {
                            @Override
                            public boolean validate(String input) {
                                // The only rule is non-empty; any text is accepted as the Telegram
                                // value.
                                boolean valid = !TextUtils.isEmpty(input);
                                if (!valid)
                                    ToastUtils.showError(context, R.string.cannot_empty);
                                return valid;
                            }

                            @Override
                            public void submit(String input) {
                                // Mirrors the email submit: save, reload the description through
                                // getTelegram, then redraw just row 10003.
                                AppPreferences.writeString(getActivity(), "telegram", input);
                                findActionById(10003L).setDescription(getTelegram());
                                notifyActionChanged(findActionPositionById(10003L));
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            default:
                // account item actions use their list position as id
                if (account != null && index < account.items.size()) {
                    String title = action.getTitle().toString();
                    AccountItem item = account.items.get(index);
                    // The row title is passed along with the item's URL, referer and user agent.
                    ApplicationBase.openUrl(getActivity(), title, item.url, item.referer, item.userAgent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each row exists only when its flag was on, so every update is guarded by a null lookup;
        // this picks up values saved while the fragment was not resumed.
        if (findActionById(10000L) != null) {
            findActionById(10000L).setDescription(getEmail());
            notifyActionChanged(findActionPositionById(10000L));
        }
        if (findActionById(10003L) != null) {
            findActionById(10003L).setDescription(getTelegram());
            notifyActionChanged(findActionPositionById(10003L));

        }
        // With pendingIds empty, this refreshes no specific rows.
        refreshActions(pendingIds);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, replacing any description shown before.
        setDescriptionRes(R.string.setting_account_content_description);
    }

    private List<GuidedAction> fillAccountActions(List<GuidedAction> actions, AccountSource account) {
        Context context = getActivity();
        TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();

        // A null account or a null items list adds no rows, leaving the list passed in unchanged.
        if (account != null && account.items != null) {
            for (int i = 0; i < account.items.size(); i++) {
                AccountItem item = account.items.get(i);
                String subtitle = item.getSubtitle();
                actions.add(new GuidedAction.Builder(context)
                        .id(i)
                        .title(item.title)
                        .description(subtitle)
                        .build());
                // An icon is bound by the row's id only when the item has an icon URL; other rows
                // keep no icon.
                if(!TextUtils.isEmpty(item.iconUrl))
                    bindActionIcon((long) i, item.iconUrl, true);
                // Rows whose subtitle is a URL get chevron 4 and all others chevron 2; for
                // example, items with a URL subtitle and a plain-text subtitle at positions 0 and
                // 1 get 4 and 2.
                if (UrlUtils.isUrl(subtitle)) {
                    stylist.mapChevronToActions(4, new int[]{i});
                } else {
                    stylist.mapChevronToActions(2, new int[]{i});
                }
            }
        }

        // Returns the same list it was given, with the account rows appended after the fixed
        // actions kept by the observer.
        return actions;
    }
}
