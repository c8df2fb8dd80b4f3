/*
 * Shows one installed package, named by the "packagename" argument, as a guided step screen. The
 * screen has a header row with the package's icon, label and version, then rows to open the app,
 * open its system settings page, or start uninstalling it. onCreateGuidance stores the name in the
 * packageName field, and the click handler reads that field. Every click dispatches by action id
 * and then finishes the guided step fragments.
 */
package team.anterra.player.details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.settings2.SettingsGuidedFragment;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.PackageUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class PackageInfoFragment extends SettingsGuidedFragment {

    /**
     * Set only in onCreateGuidance, so onGuidedActionClicked depends on that method having run
     * first.
     */
    String packageName;

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = getActivity();

        try {
            Bundle args = getArguments();
            // This local shadows the packageName field, so the field is not set here.
            String packageName = args.getString("packagename");
            PackageManager pm = context.getPackageManager();
            // An unknown name throws NameNotFoundException, which skips only the header row; the
            // open, settings and uninstall rows below are still added.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

            // The 48 dp size is converted to pixels for the screen density, and extractThumbnail
            // scales and crops the icon bitmap to exactly that square.
            int iconSize48 = UrlUtils.dpToPx(context, 48.0F);
            Bitmap bmp = BitmapUtils.drawableToBitmap(packageInfo.applicationInfo.loadIcon(context.getPackageManager()), iconSize48, iconSize48);
            BitmapDrawable drawable = new BitmapDrawable(ThumbnailUtils.extractThumbnail(bmp, iconSize48, iconSize48));

            // For example, versionName "2.1" with versionCode 210 gives "version: 2.1 (210)".
            String desc = "version: " + packageInfo.versionName + " ("+packageInfo.versionCode+")";
            // The header id is Long.MIN_VALUE + 2, the id onCreateActionsStylist marks as wide; a
            // click on it matches no case and only finishes the guided steps.
            actions.add(new GuidedAction.Builder(context).id(-9223372036854775806L)
                    .icon(drawable )
                    .title(PackageUtils.getApplicationLabel( getActivity(), packageName))
                    .description(desc)
                    .build());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Ids 1, 2 and 3 are the only values onGuidedActionClicked acts on.
        actions.add(new GuidedAction.Builder(context).id(1).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_app_launch))
                .title(R.string.app_option_open).description(R.string.app_option_open_description).build());


        actions.add(new GuidedAction.Builder(context).id(2).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_app_setting))
                .title(R.string.app_option_settings).description(R.string.app_option_settings_description).build());

        try {
            actions.add(new GuidedAction.Builder(context).id(3)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_app_uninstall))
                    .title(R.string.app_option_uninstall).description(R.string.app_option_uninstall_description).build());
        } catch (Exception e) {
           e.printStackTrace();
        }

        // Posted instead of called directly, so focusFirstAction runs about 100 ms after this
        // method has returned and the list is filled.
        new Handler().postDelayed(this::focusFirstAction, 100);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        stylist.addWideActionIds(-9223372036854775806L);

        stylist.setDefaultChevron(6);

        return stylist;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        // Sets the field that onGuidedActionClicked uses later.
        packageName = args.getString("packagename");
        String packageTitle = PackageUtils.getApplicationLabel(getActivity(), packageName);

        BitmapDrawable drawable = null;
        try {
            // The guidance icon is 100 dp, larger than the 48 dp header row icon.
            int iconSize100 = UrlUtils.dpToPx(context, 100.0F);

            Bitmap bmp = BitmapUtils.drawableToBitmap(context.getPackageManager().
                    getPackageInfo(packageName, 0).applicationInfo.loadIcon(context.getPackageManager()), iconSize100, iconSize100);

            drawable = new BitmapDrawable(ThumbnailUtils.extractThumbnail(bmp, iconSize100, iconSize100));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new GuidanceStylist.Guidance( packageTitle, packageName,  getString(R.string.apps), drawable);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity = getActivity();

        // The range check must come before the int cast. The header id Long.MIN_VALUE + 2
        // truncates to int 2, so without the check it would open the settings page; here it maps
        // to 0 and matches no case.
        switch (action.getId() >= 1 && action.getId() <= 3 ? (int) action.getId() : 0) {
            case 1:
                //Open
                ActivityMain.prepareForExternalLaunch(getActivity());
                PackageUtils.launchLeanbackPackage(activity, packageName);
                break;
            case 2:
                //settings
                PackageUtils.openAppSettings(activity, packageName);
                break;
            case 3:
                //uninstall
                try {
                    // ACTION_DELETE with a "package:" URI asks the system to uninstall that
                    // package; if it cannot be started, the failure is only logged.
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Runs for every id, including the header row and failed launches.
        finishGuidedStepSupportFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        getGuidanceStylist().getTitleView().setAllCaps(false);
        getGuidanceStylist().getDescriptionView().setTag(FontHelper.FontStyle.wide_light);
        getGuidanceStylist().getDescriptionView().setAllCaps(false);
    }
}
