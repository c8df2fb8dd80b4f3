/*
 * Turns event source JSON into an update period and a list of valid events, and hands the result
 * to EventsLiveData. load prefers the downloaded "events_source.json" when the config allows it
 * and falls back to the bundled raw resource when that yields nothing. parse reports malformed
 * input with an error toast and returns null.
 */
package team.anterra.player.events;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.FileStorage;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class EventSource {
    public int updatePeriod;
    public ArrayList<Event> events;

    /**
     * Returns null when both paths are disabled, the text is empty or parsing fails; publish then
     * posts nothing.
     */
    public static EventSource load(Context context) {
        EventSource result = null;

        if (AppConfig.isEventSourceEnabled()) {
            String jsonString = FileStorage.readText("events_source.json");
            if (!TextUtils.isEmpty(jsonString)) {
                result = parse(context, jsonString);
            }
        }

        // Fall back to the events bundled with the build
        if (AppConfig.isBundledEventsEnabled() && result == null) {

            String data = UrlUtils.readRawResource(context, R.raw.build_events_source);

            if (!TextUtils.isEmpty(data)) {
                result = parse(context, data);
            }
            // The bundled text is copied to storage only if that file does not exist yet, whether
            // or not it parsed.
            if (!TextUtils.isEmpty(data) && !FileStorage.exists("rawevents_source.json")) {
                FileStorage.writeText("rawevents_source.json", data);
            }
        }


        return result;
    }

    public static void publish(Context context) {
        EventSource eventSource = load(context);
        if (eventSource != null) {
            EventsLiveData.getInstance().postValue(eventSource);
        }
    }

    /**
     * "block_technical" is required: without it getJSONObject throws and the whole result becomes
     * null. Without "block_main" the events list stays null, while a "block_main" without
     * "event-items" gives an empty list.
     */
    public static EventSource parse(Context context, String jsonData) {

        EventSource result = new EventSource();
        try {
            JSONObject jsonRoot = new JSONObject(jsonData);
            JSONObject jsonBlockTechnical = jsonRoot.getJSONObject("block_technical");
            result.updatePeriod = JsonFieldReader.getInt(jsonBlockTechnical, "event-source_period_update", 0);

            if (jsonRoot.has("block_main")) {
                JSONObject jsonBlockMain = jsonRoot.getJSONObject("block_main");
                String prefix = JsonFieldReader.getString(jsonBlockMain, "event-prefix", "");
                result.events = new ArrayList<>();
                if (jsonBlockMain.has("event-items")) {
                    JSONArray items = jsonBlockMain.getJSONArray("event-items");
                    if (items != null && items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            Event event = Event.fromJson(context, items.getJSONObject(i), prefix);
                            // Items failing isValid are skipped silently, so an item without a
                            // type, id or title never reaches the list.
                            if (event != null && event.isValid()) {
                                result.events.add(event);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.postErrorText(context, context.getString(R.string.toast_events_error_processing));
            result = null;
        }

        return result;
    }
}
