package team.anterra.player.settings2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist.Guidance;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ToggleLabels;
import team.anterra.player.details2.ChoiceFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class InterfaceSettingsFragment extends SettingsGuidedFragment {
    private int[] actionIds = {23, 24, 6, 13, 10, 15, 34, 14, 20, 11, 52, 47};

    /**
     * Font settings hub. It lists one entry per text area (interface, titles, subtitles,
     * description titles, descriptions) and pushes the matching step when one is picked. Every one
     * of those steps offers the same two toggles: uppercase with id 10 and wide style with id 11.
     */
    public static class FontsStep extends SettingsGuidedFragment {
        @Override
        public void onStart() {
            super.onStart();
            // Applied on every start, so the description is set again whenever this step comes
            // back into view.
            setDescriptionRes(R.string.setting_interface_fonts_content_description);
        }

        @Override
        @NonNull
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The third Guidance argument is the breadcrumb, here the parent interface screen's
            // title. The icon matches the one on the font entries.
            Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_title), getString(R.string.setting_interface_fonts_title_description),
                    getString(R.string.setting_interface_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts));
            return mainGuidance;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            // The version row is always added first, ahead of every option. As a result, list
            // positions are offset from the ids.
            actions.add(ApplicationBase.buildVersionAction(activity));

            // Entry 1 appears when at least one of the two interface options is available. This
            // matches the per-option checks in InterfaceFontsStep, so the entry never leads to a
            // step holding only the version row.
            if (AppConfig.isInterfaceUpperCaseAvailable() || AppConfig.isInterfaceWideAvailable()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_interface))
                        .title(getResources().getString(R.string.setting_interface_fonts_interface_title))
                        .description(getResources().getString(R.string.setting_interface_fonts_interface_title_description))
                        .hasNext(true)
                        .build()
                );
            }

            // The title entry is always shown. Only entries 1 and 5 depend on AppConfig.
            actions.add(new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_interface))
                    .title(getResources().getString(R.string.setting_interface_fonts_title_title))
                    .description(getResources().getString(R.string.setting_interface_fonts_title_title_description))
                    .hasNext(true)
                    .build()
            );

            actions.add(new GuidedAction.Builder(activity)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_interface))
                    .title(getResources().getString(R.string.setting_interface_fonts_subtitle_title))
                    .description(getResources().getString(R.string.setting_interface_fonts_subtitle_title_description))
                    .hasNext(true)
                    .build()
            );

            actions.add(new GuidedAction.Builder(activity)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_description))
                    .title(getResources().getString(R.string.setting_interface_fonts_desctitle_title))
                    .description(getResources().getString(R.string.setting_interface_fonts_desctitle_title_description))
                    .hasNext(true)
                    .build()
            );

            // Entry 5 follows the same rule as entry 1. It is offered when either description
            // option is available, matching the per-option checks in DescriptionFontsStep.
            if (AppConfig.isDescWideAvailable() || AppConfig.isDescUpperCaseAvailable()) {
                actions.add(new GuidedAction.Builder(activity)
                        .id(5L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_description))
                        .title(getResources().getString(R.string.setting_interface_fonts_description_title))
                        .description(getResources().getString(R.string.setting_interface_fonts_description_title_description))
                        .hasNext(true)
                        .build()
                );
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // GuidedAction ids are long and are narrowed to int here. Ids 1 to 5 fit without loss.
            // Any id without a case, such as the version row's, is ignored.
            switch ((int)action.getId()) {
                case 1:
                    // Each entry pushes a new instance of its step, so the step's options are
                    // built fresh each time it is opened.
                    BaseGuidedFragment.add(getFragmentManager(), new InterfaceFontsStep());
                    break;
                case 2:
                    BaseGuidedFragment.add(getFragmentManager(), new TitleFontsStep());
                    break;
                case 3:
                    BaseGuidedFragment.add(getFragmentManager(), new SubtitleFontsStep());
                    break;
                case 4:
                    BaseGuidedFragment.add(getFragmentManager(), new DescriptionTitleFontsStep());
                    break;
                case 5:
                    BaseGuidedFragment.add(getFragmentManager(), new DescriptionFontsStep());
                    break;
            }
        }

        /**
         * Toggles for interface text. Each option is built only when AppConfig reports it
         * available. The title, subtitle and description-title steps build both options
         * unconditionally.
         */
        public static class InterfaceFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                // Shares its resource naming with the interface entry's title and description in
                // FontsStep.
                setDescriptionRes(R.string.setting_interface_fonts_interface_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_interface_title), getString(R.string.setting_interface_fonts_interface_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                // The uppercase option is built only when AppConfig allows it. Without it, the
                // list holds only the version row and the wide option, if that one is available.
                if (AppConfig.isInterfaceUpperCaseAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(10L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                            .title(getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_title))
                            .hasNext(true)
                            .build()
                    );

                if (AppConfig.isInterfaceWideAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(11L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                            .title(getResources().getString(R.string.setting_interface_fonts_interfacestylewide_title))
                            .hasNext(true)
                            .build()
                    );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                // Captured once as a final local so the listener below can use it after this
                // method returns. The preference write goes through this context.
                final Context context = getActivity();

                switch ((int)action.getId()) {
                    case 10:
                        // The stored value is read at click time, not when the list was built, so
                        // the choice step starts from the current setting.
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_interface_title),
                                getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_interfaceuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCase(context),
                                null
                        );
                        // The listener is attached before the step is added, so a choice made
                        // there always has a receiver.
                        uppercaseFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                // Choice index 0 means on. Every other index stores false,
                                // including one outside the expected pair. onResume picks its
                                // label with the same order, so the two must stay aligned.
                                AppPreferences.setUpperCase(context, 0 == choice);
                            }
                        });
                        // Pushes the choice step on top of this one. When this step resumes,
                        // onResume refreshes the on/off labels.
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                        break;

                    case 11:
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_interface_title),
                                getResources().getString(R.string.setting_interface_fonts_interfacestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_interfacestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_interfacestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideText(context),
                                null
                        );
                        widestyleFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                // Same mapping as the uppercase toggle: index 0 turns wide text on
                                // and any other index turns it off.
                                AppPreferences.setWideText(context, 0 == choice);
                            }
                        });
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                        break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                // The label index mirrors the choice mapping: true picks element 0 and false picks
                // element 1. It is rebuilt on every resume so that a value just changed in the
                // pushed choice step shows when this step is in view again.
                findActionById(10L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isUpperCase(activity) ? 0 : 1]);
                // The version row sits at the top of the list, so an action's position never
                // equals its id. The position is therefore looked up by id each time.
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isWideText(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                // optionIds lists the same two ids, 10 and 11, that this step builds. Keep the
                // array and onCreateActions in step when adding or removing an option.
                refreshActions(optionIds);
            }
        }

        /**
         * Uppercase and wide-style toggles for titles. Both options are always built, unlike the
         * interface and description steps.
         */
        public static class TitleFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_title_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                // The title and description come from the title entry in FontsStep. The breadcrumb
                // is the font screen's title.
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_title_title), getString(R.string.setting_interface_fonts_title_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                        .title(getResources().getString(R.string.setting_interface_fonts_titleuppercase_title))
                        .hasNext(true)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(11L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                        .title(getResources().getString(R.string.setting_interface_fonts_titlestylewide_title))
                        .hasNext(true)
                        .build()
                );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context context = getActivity();

                // Ids 10 and 11 are local to this step. They do not clash with ids 1 to 5 in
                // FontsStep because each step has its own action list.
                switch ((int)action.getId()) {
                    // The braces scope each case's local, so both cases can use their own fragment
                    // name without clashing.
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_title_title),
                                getResources().getString(R.string.setting_interface_fonts_titleuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_titleuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_titleuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCaseTitle(context),
                                null
                        );
                        // Stores true only for choice 0, the same on-first order that onResume
                        // uses for the label.
                        uppercaseFragment.setChoiceListener((choice, arguments) -> AppPreferences.setUpperCaseTitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_title_title),
                                getResources().getString(R.string.setting_interface_fonts_titlestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_titlestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_titlestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideTextTitle(context),
                                null
                        );
                        // Wide title text follows the same rule: choice 0 is on and anything else
                        // is off.
                        widestyleFragment.setChoiceListener((choice, arguments) -> AppPreferences.setWideTextTitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                // Element 0 of the on/off labels means on. This matches the 0 == choice write in
                // the listeners above.
                findActionById(10L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isUpperCaseTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isWideTextTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                // Called after both descriptions are updated, with the same ids this step builds.
                refreshActions(optionIds);
            }
        }

        /**
         * Uppercase and wide-style toggles for subtitles. Both options are always built.
         */
        public static class SubtitleFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_title_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                // The breadcrumb is the font screen's title, so the header shows which screen
                // opened this step.
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_subtitle_title), getString(R.string.setting_interface_fonts_subtitle_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                        .title(getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_title))
                        .hasNext(true)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(11L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                        .title(getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_title))
                        .hasNext(true)
                        .build()
                );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context context = getActivity();

                switch ((int)action.getId()) {
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_subtitle_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_subtitleuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCaseSubtitle(context),
                                null
                        );
                        // Choice 0 stores true and any other choice stores false.
                        uppercaseFragment.setChoiceListener((choice, arguments) -> AppPreferences.setUpperCaseSubtitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_subtitle_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_subtitlestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideTextSubtitle(context),
                                null
                        );
                        // Same 0-is-on mapping for wide subtitle text.
                        widestyleFragment.setChoiceListener((choice, arguments) -> AppPreferences.setWideTextSubtitle(context, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                // The label follows the stored flag: true shows element 0 and false shows element
                // 1.
                findActionById(10L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isUpperCaseSubtitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isWideTextSubtitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                refreshActions(optionIds);
            }
        }

        /**
         * Uppercase and wide-style toggles for description titles. Both options are always built.
         */
        public static class DescriptionTitleFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                setDescriptionRes(R.string.setting_interface_fonts_title_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_desctitle_title), getString(R.string.setting_interface_fonts_desctitle_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_interface));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                actions.add(new GuidedAction.Builder(activity)
                        .id(10L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                        .title(getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_title))
                        .hasNext(true)
                        .build()
                );

                actions.add(new GuidedAction.Builder(activity)
                        .id(11L)
                        .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                        .title(getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_title))
                        .hasNext(true)
                        .build()
                );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                // The listeners below capture this value, so it is read once per click.
                final Context activity = getActivity();

                switch ((int)action.getId()) {
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_desctitle_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_desctitleuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isUpperCaseDescriptionTitle(activity),
                                null
                        );
                        // Choice 0 turns uppercase description titles on. Every other choice turns
                        // them off.
                        uppercaseFragment.setChoiceListener((choice, arguments) -> AppPreferences.setUpperCaseDescriptionTitle(activity, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_desctitle_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_desctitlestylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isWideTextDescriptionTitle(activity),
                                null
                        );
                        // Same 0-is-on mapping for wide description-title text.
                        widestyleFragment.setChoiceListener((choice, arguments) -> AppPreferences.setWideTextDescriptionTitle(activity, 0 == choice));
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                // Rebuilt on resume so a value changed in the choice step is shown on return.
                findActionById(10L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isUpperCaseDescriptionTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isWideTextDescriptionTitle(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                refreshActions(optionIds);
            }
        }

        /**
         * Toggles for description text. As in InterfaceFontsStep, each option is built only when
         * AppConfig reports it available.
         */
        public static class DescriptionFontsStep extends SettingsGuidedFragment {
            private int[] optionIds = {10, 11};

            @Override
            public void onStart() {
                super.onStart();
                // Uses its own description resource, different from the one shared by the title,
                // subtitle and description-title steps.
                setDescriptionRes(R.string.setting_interface_fonts_description_content_description);
            }

            @Override
            @NonNull
            public Guidance onCreateGuidance(Bundle savedInstanceState) {
                // Uses the description icon, the same one as entries 4 and 5 in FontsStep, rather
                // than the interface icon the other steps reuse.
                Guidance mainGuidance = new Guidance(getString(R.string.setting_interface_fonts_description_title), getString(R.string.setting_interface_fonts_description_title_description),
                        getString(R.string.setting_interface_fonts_title), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_fonts_description));
                return mainGuidance;
            }

            @Override
            public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
                FragmentActivity activity = getActivity();
                actions.add(ApplicationBase.buildVersionAction(activity));

                // The uppercase option is gated by AppConfig.isDescUpperCaseAvailable, one of the
                // two flags that decide whether FontsStep offers entry 5 at all.
                if (AppConfig.isDescUpperCaseAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(10L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_caps))
                            .title(getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_title))
                            .hasNext(true)
                            .build()
                    );

                // The wide option is gated by the other of those two flags, so at least one option
                // exists whenever entry 5 is shown.
                if (AppConfig.isDescWideAvailable())
                    actions.add(new GuidedAction.Builder(activity)
                            .id(11L)
                            .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_fonts_register))
                            .title(getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_title))
                            .hasNext(true)
                            .build()
                    );
            }

            @Override
            public void onGuidedActionClicked(final GuidedAction action) {
                final Context context = getActivity();

                switch ((int)action.getId()) {
                    case 10: {
                        ChoiceFragment uppercaseFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_description_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_title_description),
                                getResources().getString(R.string.setting_interface_fonts_descriptionuppercase_content_description),
                                R.drawable.ic_guideaction_fonts_caps,
                                null,
                                AppPreferences.isDescUpperCase(context),
                                null
                        );
                        uppercaseFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                // Choice 0 stores true and any other index stores false, matching
                                // the label order in onResume.
                                AppPreferences.setDescUpperCase(context, 0 == choice);
                            }
                        });
                        BaseGuidedFragment.add(getFragmentManager(), uppercaseFragment);
                    }
                    break;

                    case 11: {
                        ChoiceFragment widestyleFragment = ChoiceFragment.newInstance(
                                getResources().getString(R.string.setting_interface_fonts_description_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_title),
                                getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_title_description),
                                getResources().getString(R.string.setting_interface_fonts_descriptionstylewide_content_description),
                                R.drawable.ic_guideaction_fonts_register,
                                null,
                                AppPreferences.isDescWideText(context),
                                null
                        );
                        widestyleFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                            @Override
                            public void onChoice(int choice, Bundle arguments) {
                                // Same 0-is-on mapping for wide description text.
                                AppPreferences.setDescWideText(context, 0 == choice);
                            }
                        });
                        BaseGuidedFragment.add(getFragmentManager(), widestyleFragment);
                    }
                    break;
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                final FragmentActivity activity = getActivity();

                // True picks label element 0 and false picks element 1. The label is refreshed on
                // every resume.
                findActionById(10L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isDescUpperCase(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(10L));

                findActionById(11L).setDescription(ToggleLabels.onOffLabels()[AppPreferences.isDescWideText(activity) ? 0 : 1]);
                notifyActionChanged(findActionPositionById(11L));

                // optionIds matches the ids 10 and 11 built in onCreateActions.
                refreshActions(optionIds);
            }
        }
    }

}
