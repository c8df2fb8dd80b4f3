package team.anterra.player.settings2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.util.Pair;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.DialogHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class InterfaceSettingsFragment extends SettingsGuidedFragment {
	private int[] actionIds = new int[]{23, 24, 6, 13, 10, 15, 34, 14, 20, 11, 52, 47};


	Pair<String[], String[]> ageLimitOptions;


	public static class ScreensSettingsFragment extends SettingsGuidedFragment {

		/**
		 * Ids passed to refreshActions on every resume; they must match the ids assigned in
		 * onCreateActions.
		 */
		private int[] actionIds = new int[]{2, 3};

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			final Context context = getActivity();

			actions.add(ApplicationBase.buildVersionAction(context));

			// The row appears only when D2 is set. E3 decides whether it can be opened, and
			// hasNext follows it so a disabled row shows no chevron.
			if (AppConfig.D2()) {
				boolean enabled = AppConfig.E3();
				actions.add(new GuidedAction.Builder(context)
					.id(3L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_listchannels))
					.title(getResources().getString(R.string.setting_interface_epglist_title))
					.hasNext(enabled)
					.enabled(enabled)
					.build());
			}

			// Same pattern as the list row: C2 shows it and D3 enables it. Because it is added
			// second, the list row comes first even though its id is higher.
			if (AppConfig.C2()) {
				boolean enabled = AppConfig.D3();
				actions.add(new GuidedAction.Builder(context)
					.id(2L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_cardchannels))
					.title(getResources().getString(R.string.setting_interface_epgdetails_title))
					.hasNext(enabled)
					.enabled(enabled)
					.build());
			}
		}

		@Override
		@NonNull
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			// The breadcrumb names the channels screen, which is the screen that opens this one.
			return new GuidanceStylist.Guidance(
				getString(R.string.setting_interface_screens_title),
				getString(R.string.setting_interface_screens_title_description),
				getString(R.string.setting_interface_channels_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_screens));
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			final Context context = getActivity();

			// Action ids here are small values, so narrowing them to int for the switch loses
			// nothing.
			int id = (int) action.getId();

			switch (id) {
				case 3:
					ChoiceFragment listFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_screens_title),
						getResources().getString(R.string.setting_interface_epglist_title),
						getResources().getString(R.string.setting_interface_epglist_title_description),
						getResources().getString(R.string.setting_interface_epglist_content_description),
						R.drawable.ic_guideaction_listchannels, null, AppPreferences.f0(context), null
					);
					listFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
						@Override
						public void onChoice(int choice, Bundle args) {
							// Choice 0 is stored as true and any other choice as false, matching
							// the label index used in onResume.
							AppPreferences.v(context, choice == 0);
						}
					});
					BaseGuidedFragment.add(getFragmentManager(), listFragment);
					break;
				case 2:
					ChoiceFragment slideshowFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_screens_title),
						getResources().getString(R.string.setting_interface_epgdetails_title),
						getResources().getString(R.string.setting_interface_epgdetails_title_description),
						getResources().getString(R.string.setting_interface_epgdetails_content_description),
						R.drawable.ic_guideaction_cardchannels, null, AppPreferences.e0(context), null
					);
					slideshowFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
						@Override
						public void onChoice(int choice, Bundle args) {
							AppPreferences.u(context, choice == 0);
						}
					});
					BaseGuidedFragment.add(getFragmentManager(), slideshowFragment);
					break;
			}
		}

		/**
		 * A ChoiceFragment pushed from this screen writes its preference while this fragment is
		 * hidden, so descriptions are rebuilt each time it comes back to the foreground.
		 */
		@Override
		public void onResume() {
			super.onResume();

			final Context context = getActivity();

			GuidedAction listAction = findActionById(3L);
			// Null when the matching AppConfig flag kept the action out of onCreateActions.
			if (listAction != null) {
				// Index 0 is the "on" label; this must stay in step with the listeners that store
				// choice == 0 as true.
				listAction.setDescription(UiConstants.onOffLabels()[AppPreferences.f0(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(3L));
			}

			GuidedAction slideshowAction = findActionById(2L);
			if (slideshowAction != null) {
				slideshowAction.setDescription(UiConstants.onOffLabels()[AppPreferences.e0(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(2L));
			}

			refreshActions(actionIds);
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescriptionRes(R.string.setting_interface_screens_content_description);
		}


	}

	public static class ChannelGroupsFragment extends SettingsGuidedFragment {

		private int[] actionIds = new int[]{2, 3};

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			final Context context = getActivity();

			// The cast assumes the actions stylist is a TvActionsStylist; any other stylist throws
			// ClassCastException here.
			TvActionsStylist stylist = (TvActionsStylist) getGuidedActionsStylist();
			stylist.mapChevronToActions(1, new int[]{4});

			actions.add(ApplicationBase.buildVersionAction(context));

			actions.add(new GuidedAction.Builder(context)
				.id(2L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_dots_channels))
				.title(getResources().getString(R.string.setting_interface_channels_groupsource_title))
				.hasNext(true)
				.build());

			actions.add(new GuidedAction.Builder(context)
				.id(3L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_channels_last))
				.title(getResources().getString(R.string.setting_interface_channels_grouplast_title))
				.hasNext(true)
				.build());

			actions.add(new GuidedAction.Builder(context)
				.id(4L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_channels_last))
				.title(getResources().getString(R.string.setting_interface_channels_grouplast_count_title))
				.editable(false)
				.build());
		}

		@Override
		@NonNull
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			return new GuidanceStylist.Guidance(
				getString(R.string.setting_interface_channels_groupcontrol_title),
				getString(R.string.setting_interface_channels_groupcontrol_title_description),
				getString(R.string.setting_interface_channels_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_dots_channels));
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			final Context context = getActivity();

			int id = (int) action.getId();
			switch (id) {
				case 3:
					ChoiceFragment groupControlFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_channels_groupcontrol_title),
						getResources().getString(R.string.setting_interface_channels_grouplast_title),
						getResources().getString(R.string.setting_interface_channels_grouplast_title_description),
						getResources().getString(R.string.setting_interface_channels_grouplast_content_description),
						R.drawable.ic_menu_channels_last, null, AppPreferences.w0(context), null
					);
					// Choice 0 stores true, matching the label index read back in onResume.
					groupControlFragment.setChoiceListener((choice, args) -> AppPreferences.I(context, choice == 0));
					BaseGuidedFragment.add(getFragmentManager(), groupControlFragment);
					break;
				case 2:
					ChoiceFragment groupSourceFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_channels_groupcontrol_title),
						getResources().getString(R.string.setting_interface_channels_groupsource_title),
						getResources().getString(R.string.setting_interface_channels_groupsource_title_description),
						getResources().getString(R.string.setting_interface_channels_groupsource_content_description),
						R.drawable.ic_menu_dots_channels, null, AppPreferences.v0(context), null
					);
					groupSourceFragment.setChoiceListener((choice, args) -> AppPreferences.H(context, choice == 0));
					BaseGuidedFragment.add(getFragmentManager(), groupSourceFragment);
					break;
				case 4:
					editGroupLastCount(context);
					break;
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			final Context context = getActivity();

			GuidedAction listAction = findActionById(3L);
			if (listAction != null) {
				listAction.setDescription(UiConstants.onOffLabels()[AppPreferences.w0(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(3L));
			}

			GuidedAction slideshowAction = findActionById(2L);
			if (slideshowAction != null) {
				slideshowAction.setDescription(UiConstants.onOffLabels()[AppPreferences.v0(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(2L));
			}

			GuidedAction groupLastCountAction = findActionById(4L);
			if (groupLastCountAction != null) {
				// h0 returns an object, hence String.valueOf here and toString() where it is used
				// elsewhere.
				groupLastCountAction.setDescription(String.valueOf(AppPreferences.h0(context)));
				notifyActionChanged(findActionPositionById(4L));
			}

			refreshActions(actionIds);
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescriptionRes(R.string.setting_interface_screens_content_description);
		}

		/**
		 * Only the upper bound is checked: 150 reopens the dialog, while 100 is saved. Text that
		 * does not parse, including an empty string, throws inside the try, is logged, and leaves
		 * the stored count unchanged without reopening the dialog.
		 */
		private void editGroupLastCount(Context context) {
			DialogHelper.showInputDialog(
				context,
				context.getString(R.string.setting_interface_channels_grouplast_count_title),
				context.getString(R.string.setting_interface_channels_grouplast_count_title_description),
				"",
				context.getResources().getString(R.string.save), context.getResources().getString(R.string.cancel),
				AppPreferences.h0(getActivity()).toString(),//default value
				InputType.TYPE_CLASS_NUMBER,
				new DialogHelper.InputCallback() {
					@Override
					public void submit(String text) {
						try {
							int value = Integer.parseInt(text);
							if (value <= 100) {
								AppPreferences.b(context, value);
								// Rereads the value from preferences after writing, so the row
								// shows what was actually stored.
								findActionById(4L).setDescription(AppPreferences.h0(context).toString());
								notifyActionChanged(findActionPositionById(4L));
							} else {
								// The reopened dialog is prefilled from the stored preference, so
								// the rejected number is not shown again.
								editGroupLastCount(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public boolean validate(String text) {
						// Every input passes here; the range is enforced in submit instead.
						return true;
					}

					@Override
					public void onCancel() {
					}
				}
			);
		}
	}

	public static class ChannelsFragment extends SettingsGuidedFragment {

		/**
		 * Only the button row is refreshed on resume; rows 1 and 2 carry fixed descriptions.
		 */
		private int[] actionIds = new int[]{3};

		@Override
		public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
			final Context context = getActivity();

			actions.add(ApplicationBase.buildVersionAction(context));

			// The screens entry exists only when B2 is set, so id 2 may be absent from this list.
			if (AppConfig.B2()) {
				actions.add(new GuidedAction.Builder(context)
					.id(2L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_screens))
					.title(getResources().getString(R.string.setting_interface_screens_title))
					.description(getResources().getString(R.string.setting_interface_screens_title_description))
					.hasNext(true)
					.build());
			}

			actions.add(new GuidedAction.Builder(context)
				.id(1L)
				.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_dots_channels))
				.title(getResources().getString(R.string.setting_interface_channels_groupcontrol_title))
				.description(getResources().getString(R.string.setting_interface_channels_groupcontrol_title_description))
				.hasNext(true)
				.build());

			if (AppConfig.B7()) {
				actions.add(new GuidedAction.Builder(context)
					.id(3L)
					.icon(AppCompatResources.getDrawable(context, R.drawable.ic_menu_dots_channels))
					.title(getResources().getString(R.string.setting_interface_channels_button_title))
					.description(getResources().getString(R.string.setting_interface_channels_button_title_description))
					.hasNext(true)
					.build());
			}
		}

		@Override
		@NonNull
		public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
			return new GuidanceStylist.Guidance(
				getString(R.string.setting_interface_channels_title),
				getString(R.string.setting_interface_channels_title_description),
				getString(R.string.setting_interface_screens_settings_title),
				AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_dots_channels));
		}

		@Override
		public void onGuidedActionClicked(GuidedAction action) {
			final Context context = getActivity();

			int id = (int) action.getId();
			switch (id) {
				case 2:
					// Pushes the sub-screen; its rows are refreshed in its own onResume when it is
					// shown.
					BaseGuidedFragment.add(getFragmentManager(), new ScreensSettingsFragment());
					break;
				case 1:
					BaseGuidedFragment.add(getFragmentManager(), new ChannelGroupsFragment());
					break;
				case 3:
					ChoiceFragment buttonFragment = ChoiceFragment.newInstance(
						getResources().getString(R.string.setting_interface_channels_title),
						getResources().getString(R.string.setting_interface_channels_button_title),
						getResources().getString(R.string.setting_interface_channels_button_title_description),
						getResources().getString(R.string.setting_interface_channels_button_content_description),
						R.drawable.ic_menu_dots_channels, null, AppPreferences.r0(context), null
					);
					buttonFragment.setChoiceListener((choice, args) -> AppPreferences.D(context, choice == 0));
					BaseGuidedFragment.add(getFragmentManager(), buttonFragment);
					break;
			}
		}

		@Override
		public void onResume() {
			super.onResume();

			final Context context = getActivity();

			GuidedAction buttonAction = findActionById(3L);
			if (buttonAction != null) {
				// Same on/off mapping as in the other screens: true shows label 0.
				buttonAction.setDescription(UiConstants.onOffLabels()[AppPreferences.r0(context) ? 0 : 1]);
				notifyActionChanged(findActionPositionById(3L));
			}

			refreshActions(actionIds);
		}

		@Override
		public void onStart() {
			super.onStart();
			setDescriptionRes(R.string.setting_interface_channels_content_description);
		}
	}

}
