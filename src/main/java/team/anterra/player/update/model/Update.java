/*
 * Turns an update descriptor in JSON into an Update object that the checker compares by version
 * code. newInstance reads a technical block (version code, force flag, date) and a main block
 * (version name, description, download URL), using the device language for localized strings, then
 * keeps the valid entries of an optional item list. The caller fills mUrlSourceJson and mIdServer
 * afterwards, and getUpdateTitle needs mIdServer set.
 */
package team.anterra.player.update.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import team.anterra.player.AppConfig;
import team.anterra.player.json.JsonFieldReader;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class Update implements Serializable {
	static final String TAG_UPDATE_ITEMS = "update-source_items";
	static final String TAG_BLOCK_TECHNICAL = "block_technical";
	static final String TAG_BLOCK_MAIN = "block_main";

	public String mUrlSourceJson;
	public Integer mIdServer;
	public String update_date;
	public String update_version;
	public Integer update_version_code;
	public String update_description;
	public Boolean update_force_always;
	public String update_download_url;

	public ArrayList<UpdateItem> mUpdateItems;

	/**
	 * Never returns null: the object is created before parsing, and any exception is printed and
	 * leaves whatever was filled so far. Both blocks are fetched before any field is set, so if
	 * either block is missing every field stays null and isValid reports false.
	 */
	public static Update newInstance(Context c, String jsonString) {
		Update result = null;
		try {
			result = new Update();

			JSONObject responseJson  = new JSONObject(jsonString);
			String language = DeviceInfo.getLanguage(c);

			JSONObject technicalJson = responseJson.getJSONObject(TAG_BLOCK_TECHNICAL);
			JSONObject mainJson = responseJson.getJSONObject(TAG_BLOCK_MAIN);
			result.update_version_code = JsonFieldReader.getInt(technicalJson, "update-source_version_code", 0);
			result.update_force_always = JsonFieldReader.getBoolean(technicalJson, "update-source_force_always", false);
			result.update_date = JsonFieldReader.getLocalizedString(technicalJson, "update-source_date", language, null);

			result.update_version = JsonFieldReader.getLocalizedString(mainJson, "update-source_version", language,null);
			result.update_description = JsonFieldReader.getLocalizedString(mainJson, "update-source_description", language,null);
			result.update_download_url = JsonFieldReader.getLocalizedString(mainJson, "update-source_download_url", language,null);
			// The localized URL is passed through AppConfig.resolveUrl before storing; the checker
			// later prefixes a URL still lacking "://" with its source's scheme and host.
			result.update_download_url = AppConfig.resolveUrl(result.update_download_url);

			boolean isUpdate = responseJson.has(TAG_UPDATE_ITEMS);
			if (isUpdate) {
				JSONArray itemArray = responseJson.getJSONArray(TAG_UPDATE_ITEMS);
				if (itemArray != null && itemArray.length() > 0) {
					result.mUpdateItems = new ArrayList<>();
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject jsonObject = itemArray.getJSONObject(i);
						UpdateItem updateItem = UpdateItem.fromJson(c, jsonObject);
						// Items that fail to parse or report themselves invalid are dropped;
						// mUpdateItems stays null when the key is absent or the array is empty.
						if (updateItem != null && updateItem.isValid()) {
							result.mUpdateItems.add(updateItem);
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String getUpdateTitle(Context context) {
		// mIdServer must be set first or toString throws; the date and server id pass through
		// StringUtils.normalize, the version goes in as is.
		String result = String.format(context.getResources().getString(R.string.update_app_found_description),
				update_version,
				StringUtils.normalize(update_date),
				StringUtils.normalize(mIdServer.toString()));
		return result;
	}

	public String getUpdateDescription(Context context) {
		return StringUtils.normalize(update_description);
	}

	public boolean isValid() {
		return update_version_code != null;
	}

	public boolean isForceUpdate() {
		// Null-safe: a missing flag counts as not forced.
		return update_force_always != null && update_force_always;
	}
}
