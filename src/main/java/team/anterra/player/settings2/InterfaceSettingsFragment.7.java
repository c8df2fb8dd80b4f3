package team.anterra.player.settings2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.settings.MenuTransparency;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Interface settings screen; its sub-screens are the nested static classes below.
 */
public class InterfaceSettingsFragment extends SettingsGuidedFragment
{
    private int[] actionIds = {
            23,
            24,
            6,
            13,
            10,
            15,

            34,
            14,
            20,
            11,
            52,
            47
    };

    /**
     * Screen listing the per-screen settings; each row opens a nested settings fragment.
     */
    public static class ScreensSettingsFragment2 extends SettingsGuidedFragment
    {
        @Override
        public void onStart()
        {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_screens_settings_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            // The version action always comes first, so setting actions start at position 1.
            actions.add(ApplicationBase.buildVersionAction(activity));

            // Each row is present only when AppConfig enables it; with both flags off the screen
            // holds only the version action.
            if (AppConfig.isMainScreenSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_main))
                        .title(getResources().getString(R.string.setting_interface_main_title))
                        .description(getResources().getString(R.string.setting_interface_main_title_description))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }
            if (AppConfig.isChannelsEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_channels))
                        .title(getResources().getString(R.string.setting_interface_channels_title))
                        .description(getResources().getString(R.string.setting_interface_channels_title_description))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            getActivity();

            // Action ids here are small constants, so narrowing the long id to int loses nothing.
            switch ((int) action.getId()) {
                case 1: {
                    BaseGuidedStepFragment.add(getFragmentManager(), new MainSettingsFragment());
                    break;
                }
                case 2: {
                    BaseGuidedStepFragment.add(getFragmentManager(), new ChannelsFragment());
                    break;
                }
            }
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            // The third argument is the breadcrumb, naming the interface settings as the parent.
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_screens_settings_title),
                    getString(R.string.setting_interface_screens_settings_title_description),
                    getString(R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_screens)
            );
        }
    }

    /**
     * Main-screen settings: banners and labels are on/off toggles edited through ChoiceFragment,
     * and partitions opens PartitionsFragment.
     */
    public static class MainSettingsFragment extends SettingsGuidedFragment
    {
        private int[] mainIds = {
                1,
                3};

        @Override
        public void onStart()
        {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_main_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            actions.add(ApplicationBase.buildVersionAction(activity));


            // No description is set here; onResume fills it with the current on/off label.
            if (AppConfig.isBannersSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_screens_main_banners))
                        .title(getResources().getString(R.string.setting_interface_main_banners_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            // This row keeps a fixed description and is not refreshed in onResume, since it opens
            // PartitionsFragment rather than holding a value.
            if (AppConfig.isPartitionsSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_screens_main_sections))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_title))
                        .description(getResources().getString(R.string.setting_interface_main_partitions_title_description))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }


            // Like banners, the description comes from onResume.
            if (AppConfig.isLabelsSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_screens_main_labels))
                        .title(getResources().getString(R.string.setting_interface_main_labels_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            // Captured by the listeners below, which write the preference with this context when a
            // choice is made.
            final Context activity = getActivity();

            switch ((int) action.getId()) {
                case 1: {
                    // The current stored value is passed in as the initial state of the choice.
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_title),
                            getResources().getString(R.string.setting_interface_main_banners_title),
                            getResources().getString(R.string.setting_interface_main_banners_title_description),
                            getResources().getString(R.string.setting_interface_main_banners_content_description),
                            R.drawable.ic_guideaction_screens_main_banners,
                            null,
                            AppPreferences.isBannersShown(activity),
                            null);
                    // choice 0 means "on"
                    fragment.setChoiceListener((choice, data) -> {
                        // Any choice other than 0 stores false.
                        AppPreferences.setBannersShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 3: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_title),
                            getResources().getString(R.string.setting_interface_main_labels_title),
                            getResources().getString(R.string.setting_interface_main_labels_title_description),
                            getResources().getString(R.string.setting_interface_main_labels_content_description),
                            R.drawable.ic_guideaction_screens_main_labels,
                            null,
                            AppPreferences.isLabelsShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setLabelsShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 2: {
                    BaseGuidedStepFragment.add(getFragmentManager(), new PartitionsFragment());
                    break;
                }
            }
        }

        @Override
        public void onResume()
        {
            // Runs on every resume, so a value saved by a ChoiceFragment opened from this screen
            // is shown again when this screen resumes.
            super.onResume();

            FragmentActivity activity = getActivity();

            GuidedAction action;

            // Positions are looked up by id, not fixed, because each action is added only when its
            // AppConfig flag is on. The version action sits at 0, so with banners and partitions
            // both on, labels (id 3) is at position 3; with banners off it is at position 2.
            if ((action = findActionById(1L)) != null) {
                // Index 0 of onOffLabels is the "on" label, matching choice 0 meaning on; a false
                // preference picks index 1.
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isBannersShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(1L));
            }

            if ((action = findActionById(3L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isLabelsShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(3L));
            }

            // mainIds holds only the toggle ids 1 and 3, not id 2, which opens a submenu instead
            // of holding a value.
            setActionIds(mainIds);
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            // The breadcrumb is the screens title, the screen whose id 1 opens this one.
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_main_title),
                    getString(R.string.setting_interface_main_title_description),
                    getString(R.string.setting_interface_screens_settings_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_dots_main)
            );
        }
    }


    /**
     * One on/off toggle per main-screen partition; each toggle writes straight to AppPreferences
     * from its ChoiceFragment listener.
     */
    public static class PartitionsFragment extends SettingsGuidedFragment
    {
        private int[] partitionIds = {
                10,
                20,
                70,

                30,
                40,
                50,

                60};

        @Override
        public void onStart()
        {
            super.onStart();

            // Reuses the main-screen content description resource.
            setDescriptionRes(R.string.setting_interface_main_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            actions.add(ApplicationBase.buildVersionAction(activity));


            // A partition row needs both the feature itself and its partition setting to be
            // enabled in AppConfig.
            if (AppConfig.isChannelsEnabled() && AppConfig.isChannelsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_channels2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_channels_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isMoviesEnabled() && AppConfig.isMoviesPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(20L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_movie2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_movies_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            // Collections (id 70) is added between movies and apps, so ids are not in list order;
            // partitionIds and onResume follow the same order.
            if (AppConfig.isCollectionsEnabled() && AppConfig.isCollectionsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(70L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_collection2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_collections_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isAppsEnabled() && AppConfig.isAppsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(30L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_apps2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_apps_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isPagesEnabled() && AppConfig.isPagesPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(40L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_page2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_pages_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            if (AppConfig.isBrowserEnabled() && AppConfig.isBrowserPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(50L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_browser2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_browser_title))
                        .hasNext(true)
                        .enabled(true)
                        .build()
                );
            }

            // Unlike the other partitions, this one depends only on its own setting flag, with no
            // feature flag, and is added disabled.
            if (AppConfig.isSettingsPartitionSettingEnabled()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(60L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_menu_dots_settings_inverse2))
                        .title(getResources().getString(R.string.setting_interface_main_partitions_settings_title))
                        .hasNext(true)
                        .enabled(false)
                        .build()
                );
            }
        }


        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            final Context activity = getActivity();

            switch ((int) action.getId()) {
                case 10: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_channels_title),
                            getResources().getString(R.string.setting_interface_main_partitions_channels_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_channels_content_description),
                            R.drawable.ic_menu_dots_channels2,
                            null,
                            AppPreferences.isChannelsPartitionShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setChannelsPartitionShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 20: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_movies_title),
                            getResources().getString(R.string.setting_interface_main_partitions_movies_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_movies_content_description),
                            R.drawable.ic_menu_dots_movie2,
                            null,
                            AppPreferences.isMoviesPartitionShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setMoviesPartitionShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 70: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_collections_title),
                            getResources().getString(R.string.setting_interface_main_partitions_collections_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_collections_content_description),
                            R.drawable.ic_menu_dots_collection2,
                            null,
                            AppPreferences.isCollectionsPartitionShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setCollectionsPartitionShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }

                case 40: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_pages_title),
                            getResources().getString(R.string.setting_interface_main_partitions_pages_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_pages_content_description),
                            R.drawable.ic_menu_dots_page2,
                            null,
                            AppPreferences.isPagesPartitionShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setPagesPartitionShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }

                case 30: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_apps_title),
                            getResources().getString(R.string.setting_interface_main_partitions_apps_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_apps_content_description),
                            R.drawable.ic_menu_dots_apps2,
                            null,
                            AppPreferences.isAppsPartitionShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setAppsPartitionShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }
                case 50: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_browser_title),
                            getResources().getString(R.string.setting_interface_main_partitions_browser_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_browser_content_description),
                            R.drawable.ic_menu_dots_browser2,
                            null,
                            AppPreferences.isBrowserPartitionShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setBrowserPartitionShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }

                case 60: {
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_main_partitions_title),
                            getResources().getString(R.string.setting_interface_main_partitions_settings_title),
                            getResources().getString(R.string.setting_interface_main_partitions_settings_title_description),
                            getResources().getString(R.string.setting_interface_main_partitions_settings_content_description),
                            R.drawable.ic_menu_dots_settings_inverse2,
                            null,
                            AppPreferences.isSettingsPartitionShown(activity),
                            null);
                    fragment.setChoiceListener((choice, data) -> {
                        AppPreferences.setSettingsPartitionShown(activity, (choice == 0));
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }
            }
        }


        @Override
        public void onResume()
        {
            super.onResume();

            FragmentActivity activity = getActivity();

            GuidedAction action;

            if ((action = findActionById(10L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isChannelsPartitionShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));
            }

            if ((action = findActionById(20L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isMoviesPartitionShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(20L));
            }

            if ((action = findActionById(70L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isCollectionsPartitionShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(70L));
            }

            if ((action = findActionById(30L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isAppsPartitionShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(30L));
            }
            if ((action = findActionById(40L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isPagesPartitionShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(40L));
            }
            if ((action = findActionById(50L)) != null) {
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isBrowserPartitionShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(50L));
            }
            if ((action = findActionById(60L)) != null) {
                // The settings partition is disabled again on every resume, not only when built,
                // while its on/off description is still updated.
                action.setEnabled(false);
                action.setDescription(UiConstants.onOffLabels()[AppPreferences.isSettingsPartitionShown(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(60L));
            }

            // The ids passed are the toggles refreshed above, in the order their actions are
            // added.
            setActionIds(partitionIds);
        }


        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            // The breadcrumb is the main-screen title, the screen whose id 2 opens this one.
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_main_partitions_title),
                    getString(R.string.setting_interface_main_partitions_title_description),
                    getString(R.string.setting_interface_main_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_screens_main_sections)
            );
        }
    }

    /**
     * Menu transparency setting, chosen from the MenuTransparency values rather than on/off.
     */
    public static class TransparentFragment extends SettingsGuidedFragment
    {
        private int[] emptyIds = {};

        @Override
        public void onStart()
        {
            super.onStart();

            setDescriptionRes(R.string.setting_interface_screens_content_description);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
        {
            final FragmentActivity activity = getActivity();

            actions.add(ApplicationBase.buildVersionAction(activity));

            if (AppConfig.isTransparentMenuSettingEnabled()) {
                // The description is filled in onResume with the name of the current transparency
                // value.
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_transparentmenu))
                        .title(getResources().getString(R.string.setting_interface_transparentmenu_title))
                        .hasNext(true)
                        .editable(false)
                        .build()
                );
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            final Context activity = getActivity();

            switch ((int) action.getId()) {
                case 1: {
                    // Multi-choice form: the string list and the icon list are indexed by choice,
                    // and the current setting is preselected by its ordinal.
                    ChoiceFragment fragment = ChoiceFragment.newInstance(
                            getResources().getString(R.string.setting_interface_transparent_title),
                            getResources().getString(R.string.setting_interface_transparentmenu_title),
                            getResources().getString(R.string.setting_interface_transparentmenu_title_description),
                            getResources().getString(R.string.setting_interface_transparentmenu_content_description),
                            R.drawable.ic_guideaction_transparentmenu,
                            null,
                            StringUtils.getStrings(activity, MenuTransparency.getNameRes()),
                            null,
                            MenuTransparency.getIconRes(),
                            AppPreferences.getMenuTransparent(activity).ordinal(),
                            null);
                    fragment.setChoiceListener(new ChoiceFragment.ChoiceListener()
                    {
                        @Override
                        public void onChoice(int choice, Bundle data)
                        {
                            // The choice index is turned back into a value with getInstance, while
                            // the preselected index above is ordinal(). The name and icon lists
                            // from MenuTransparency must therefore follow ordinal order, or the
                            // highlighted row and the stored value drift apart.
                            AppPreferences.setMenuTransparent(activity, MenuTransparency.getInstance(choice));
                        }
                    });
                    BaseGuidedStepFragment.add(getFragmentManager(), fragment);
                    break;
                }
            }
        }


        @Override
        public void onResume()
        {
            super.onResume();

            FragmentActivity activity = getActivity();

            // Null when AppConfig hides the transparency action.
            if (findActionById(1L) != null) {
                findActionById(1L).setDescription(AppPreferences.getMenuTransparent(activity).getName(activity));
                notifyActionChanged(findActionPositionById(1L));
            }

            // An empty set is passed here; the transparency action is refreshed above regardless.
            setActionIds(emptyIds);
        }


        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
        {
            // The breadcrumb points back to the interface settings title.
            return new GuidanceStylist.Guidance(getString(R.string.setting_interface_transparent_title),
                    getString(R.string.setting_interface_transparent_title_description),
                    getString(R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_transparent)
            );
        }
    }
}
