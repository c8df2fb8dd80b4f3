/*
 * Presents a single-choice list as a guided settings step. newInstance packs the labels, optional
 * per-item descriptions and icons, the selected index and caller extras into the arguments.
 * onCreateActions then adds a version action followed by one checkable action per title, all in
 * one check set. A click pops the back stack and reports the action id and the full arguments to
 * the ChoiceListener, which must be set beforehand.
 */
package team.anterra.player.details2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.UiConstants;
import team.anterra.player.settings2.SettingsGuidedFragment;

public class ChoiceFragment extends SettingsGuidedFragment {
    private ChoiceListener listener;
    String[] titles;

    public static ChoiceFragment newInstance(String breadcrumb, String title, String descriptionOver, String description, Integer iconResId, Integer theme, Boolean value, Bundle extra) {
        // Uses the on/off labels; true selects index 0 and false selects index 1.
        return newInstance(breadcrumb,title,descriptionOver,description,iconResId,theme,UiConstants.onOffLabels(),null, null, !value?1:0,extra);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Bundle args = getArguments();
        titles = args.getStringArray("titles");
        int[] arrIconId = null;
        if (args.containsKey("arricon")) {
            arrIconId = args.getIntArray("arricon");
        }
        int value = 0;
        // The version action comes first, so choice i sits at list position i+1, which is why
        // onStart adds 1.
        actions.add(ApplicationBase.buildVersionAction(context));
        if (getArguments().containsKey("value")) {
            value = getArguments().getInt("value");
        }
        if (getArguments().containsKey("descriptions")) {
            String[] descriptions = getArguments().getStringArray("descriptions");
            // Both descriptions and arricon are indexed by title index, so each must be at least
            // as long as titles.
            for (int i = 0; i < titles.length; i++) {
                Drawable drawable = (arrIconId==null?null:AppCompatResources.getDrawable(context, arrIconId[i]));
                actions.add(
                        new GuidedAction.Builder(context)
                                .id(i)
                                .checkSetId(1)
                                .checked(i == value)
                                .icon(drawable)
                                .title(titles[i])
                                .description(descriptions[i])
                                .build());
            }
        }
        else {
            for (int i = 0; i < titles.length; i++) {
                Drawable drawable = (arrIconId==null?null:AppCompatResources.getDrawable(context, arrIconId[i]));
                actions.add(
                        new GuidedAction.Builder(context)
                                .id(i)
                                .checkSetId(1)
                                .checked(i == value)
                                .icon(drawable)
                                .title(titles[i])
                                .build());
            }
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Drawable icon = null;
        if (args.containsKey("icon")) {
            icon = AppCompatResources.getDrawable(getActivity(),args.getInt("icon", -1));
        }
        String breadcrumb = null;
        if (args.containsKey("overtitle")) {
            breadcrumb = args.getString("overtitle");
        }
        String title = null;
        if (args.containsKey("title")) {
            title = args.getString("title");
        }
        String description = null;
        if (args.containsKey("title_desc")) {
            description = args.getString("title_desc");
        }
        return new GuidanceStylist.Guidance(title,
                description,
                breadcrumb,
                icon);
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The step is popped before the listener runs.
        this.getFragmentManager().popBackStack();
        // The listener gets the whole argument bundle, including any extra entries the caller
        // supplied.
        listener.onChoice((int)action.getId(), getArguments());
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args.containsKey("value")) {
            // For example, a value of 2 selects list position 3, after the version action.
            setSelectedActionPosition(args.getInt("value")+1);
        } else {
            setSelectedActionPosition(1);
        }
        if (args.containsKey("content_desc")) {
            setDescriptionPlain(args.getString("content_desc"));
        }
    }

    public static ChoiceFragment newInstance(String breadcrumb, String title, String descriptionOver, String description, Integer iconResId, Integer theme, String[] titles, Integer value, Bundle extra) {
        return newInstance(breadcrumb, title, descriptionOver, description, iconResId, theme, titles, null, null, value, extra);

    }

    public static ChoiceFragment newInstance(String breadcrumb, String title, String descriptionOver, String description, Integer iconResId, Integer theme, String[] titles, String[] descriptions, int[] arrIconId, Integer value, Bundle extra) {

        ChoiceFragment frag = new ChoiceFragment();
        Bundle args = new Bundle();
        // Extras are copied first, so the named keys written below overwrite any extra with the
        // same key.
        if (extra!=null)
            args.putAll(extra);
        if (breadcrumb!=null)
            args.putString("overtitle", breadcrumb);
        if (title!=null)
            args.putString("title", title);
        if (descriptionOver!=null)
            args.putString("title_desc", descriptionOver);
        if (description!=null)
        args.putString("content_desc", description);
        if (iconResId!=null) {
            args.putInt("icon", iconResId);
        }
        if (theme!=null) {
            args.putInt("style", theme);
        }
        if (value!=null) {
            args.putInt("value", value);
        }
        if (descriptions!=null) {
            args.putStringArray("descriptions", descriptions);
        }
        // Always stored, even when null, and onCreateActions reads it unconditionally.
        args.putStringArray("titles", titles);
        if (arrIconId!=null) {
            args.putIntArray("arricon", arrIconId);
        }

        frag.setArguments(args);
        return frag;
    }

    public interface ChoiceListener {
        void onChoice(int id, Bundle extra);
    }

    public void setChoiceListener(ChoiceListener listener) {
        this.listener = listener;
    }
}
