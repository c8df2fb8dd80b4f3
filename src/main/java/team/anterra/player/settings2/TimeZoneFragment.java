/*
 * Lets the user pick a time zone from a list read from the timezones XML resource. A "default" row
 * stands for the system zone. onCreateActions loads the zones and builds radio rows. The first row
 * is a version row, then the default row with id 10000, then one row per zone whose id is its list
 * index. On click, the chosen zone id, or an empty string for default, goes to the ZoneListener,
 * and the fragment pops itself from the back stack. onStart preselects the row of the stored zone.
 */
package team.anterra.player.settings2;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class TimeZoneFragment extends SettingsGuidedFragment {
    private ZoneListener listener;

    /**
     * Filled in onCreateActions. Click handling and onStart index into it, so it must be loaded
     * before either runs.
     */
    ArrayList<TimeZoneItem> timeZones;

    public static TimeZoneFragment newInstance() {
        return new TimeZoneFragment();
    }

    public void setListener(ZoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = getActivity();
        timeZones = loadTimeZones(context);
        String currentZone = AppPreferences.getTimeZone(context);

        actions.add(ApplicationBase.buildVersionAction(context));
        // Id 10000 sits outside the zone index range. All zone rows share check set 1, so only one
        // row is checked at a time. The default row is checked when no zone is stored.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(10000).checkSetId(1).title(getString(R.string.def))
                .description(getString(R.string.system_value))
                .checked(TextUtils.isEmpty(currentZone)).build());
        for (int i = 0; i < timeZones.size(); i++) {
            String zoneId = timeZones.get(i).zoneId;
            // The row id is the zone's index in timeZones, which lets the click handler look the
            // zone up directly. The description joins the system display name with the current GMT
            // offset.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(i).checkSetId(1).title(timeZones.get(i).title)
                    .description(timeZones.get(i).displayName + ", " + TimeUtils.formatGmtOffset(timeZones.get(i).offset))
                    .checked(currentZone.equals(zoneId)).build());
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_region_timezone_title),
                getResources().getString(R.string.setting_region_timezone_title_description),
                getResources().getString(R.string.setting_region_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_timezone));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (listener != null) {
            if (action.getId() == 10000) {
                // An empty string selects the system zone, the same value that checks the default
                // row in onCreateActions.
                listener.onSelected("");
            } else {
                listener.onSelected(timeZones.get((int) action.getId()).zoneId);
            }
        }
        // Pops the page after every click, whether or not a listener is set.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_region_timezone_content_description);
        // Row positions are 0 for the version row, 1 for default and i + 2 for zone i. indexOfZone
        // returns i + 1, so adding 1 gives the zone's row. For example, zone 3 gives 4 and lands
        // on row 5. A missing zone gives 0 and so row 1, the default row.
        setSelectedActionPosition(indexOfZone(timeZones, AppPreferences.getTimeZone(getActivity())) + 1);
    }

    public interface ZoneListener {
        void onSelected(String zoneId);
    }

    /**
     * Returns a 1-based position, with 0 meaning not found. This works for an empty list or an id
     * that does not match.
     */
    public int indexOfZone(ArrayList<TimeZoneItem> list, String zoneId) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).zoneId.equals(zoneId)) {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    /**
     * Helper class to represent timezone item
     */
    private class TimeZoneItem implements Comparable<TimeZoneItem> {
        public String zoneId;

        public String title;

        public String displayName;

        public long offset;

        public TimeZoneItem(String zoneId, String title, String displayName, long offset) {
            this.zoneId = zoneId;
            this.title = title;

            this.displayName = displayName;
            this.offset = offset;
        }

        @Override
        public int compareTo(TimeZoneItem o) {
            return (int) (offset - o.offset);
        }
    }
    /**
     * Returns the time zones listed in the timezones.xml resource.
     */
    private ArrayList<TimeZoneItem> loadTimeZones(Context ctx) {
        ArrayList<TimeZoneItem> timeZones = new ArrayList<>();
        // Offsets are taken at the current moment, so a zone in daylight saving time shows its
        // summer offset.
        long when = Calendar.getInstance().getTimeInMillis();
        try {
            final XmlResourceParser xrp = ctx.getResources().getXml(R.xml.timezones);
            // Skips to the root start tag and then steps inside it. The outer loop ends at the
            // root's end tag.
            while (xrp.next() != XmlResourceParser.START_TAG)
                ;
            xrp.next();
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                while (xrp.getEventType() != XmlResourceParser.START_TAG && xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    xrp.next();
                }
                if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                    break;
                }
                // For a timezone element, the first attribute is the zone id and the element text
                // becomes the row title. The description uses the system display name instead.
                if (xrp.getName().equals("timezone")) {
                    String zoneId = xrp.getAttributeValue(0);
                    String displayName = xrp.nextText();
                    TimeZone timeZone = TimeZone.getTimeZone(zoneId);
                    if (timeZone == null) {
                        continue;
                    }
                    long offset = timeZone.getOffset(when);
                    TimeZoneItem item = new TimeZoneItem(zoneId, displayName, timeZone.getDisplayName(), offset);
                    timeZones.add(item);
                }
                // Moves to the current element's end tag and then one event past it before looking
                // for the next sibling. nextText has already left the parser on the end tag for
                // timezone elements.
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
            xrp.close();
        } catch (XmlPullParserException xppe) {
            // Parse or read errors are only logged, and whatever zones were read so far are
            // returned.
            Log.e("FragmentWizardTimeZone", "Ill-formatted timezones.xml file");
        } catch (IOException ioe) {
            Log.e("FragmentWizardTimeZone", "Unable to read timezones.xml file");
        }
        return timeZones;
    }
}
