package team.anterra.player.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list field kept per key (a language, or a role or award name for the noKey fields), each
 * value a multidata row under field type mTypeField. The default list collects the values of the
 * default key; a noKey field ignores languages and hands out all its values.
 */
public class ListMultiKeyValue implements Serializable {

    public static class ValueList extends ArrayList<String> {
    }

    public HashMap<String, ValueList> mValues = new LinkedHashMap<>();
    public int mTypeField;
    public boolean mNoKey;
    private final Map<String, String> mStickers = new HashMap<>();
    private final ValueList mDefault = new ValueList();
    private String mDefaultKey;
    private boolean mShowSticker;

    public ListMultiKeyValue(int typeField) {
        this(typeField, false);
    }

    public ListMultiKeyValue(int typeField, boolean noKey) {
        mTypeField = typeField;
        mNoKey = noKey;
    }

    public void showSticker() {
        mShowSticker = true;
    }

    /**
     * Appends the value to the key's list; an empty value is not stored.
     */
    public void setValue(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String k = MultiKeyValue.key(key);
        ValueList list = mValues.get(k);
        if (list == null) {
            list = new ValueList();
            mValues.put(k, list);
        }
        list.add(value);
    }

    public void setStickerValue(String key, String sticker) {
        mStickers.put(MultiKeyValue.key(key), sticker);
    }

    public void setDefault(String key, String value) {
        mDefaultKey = MultiKeyValue.key(key);
        if (!TextUtils.isEmpty(value)) {
            mDefault.add(value);
        }
    }

    public String getDefaultKey() {
        return mDefaultKey;
    }

    public boolean isValidKey(String key) {
        return mValues.containsKey(MultiKeyValue.key(key));
    }

    public Collection<String> getValueNoStick(String key) {
        ValueList list = mValues.get(MultiKeyValue.key(key));
        return list == null ? new ValueList() : list;
    }

    public HashMap<String, ValueList> getValues() {
        return mValues;
    }

    /**
     * The key's list; else, with showNoLang, the list without a language; else, with
     * showOtherLang, the default list or the first one stored. A noKey field gives all its values.
     * Never null.
     */
    public ValueList getValue(String language, boolean showOtherLang, boolean showNoLang) {
        if (mNoKey) {
            ValueList all = new ValueList();
            for (ValueList list : mValues.values()) {
                for (String value : list) {
                    if (!all.contains(value)) {
                        all.add(value);
                    }
                }
            }
            return all;
        }
        String lang = MultiKeyValue.key(language);
        if (mValues.containsKey(lang)) {
            return sticker(lang, mValues.get(lang));
        }
        if (showNoLang && mValues.containsKey("")) {
            return sticker("", mValues.get(""));
        }
        if (showOtherLang) {
            if (!mDefault.isEmpty()) {
                return sticker(mDefaultKey, mDefault);
            }
            for (Map.Entry<String, ValueList> entry : mValues.entrySet()) {
                return sticker(entry.getKey(), entry.getValue());
            }
        }
        return new ValueList();
    }

    private ValueList sticker(String key, ValueList values) {
        String sticker = mStickers.get(key);
        if (!mShowSticker || TextUtils.isEmpty(sticker)) {
            return values;
        }
        ValueList list = new ValueList();
        for (String value : values) {
            list.add(sticker + value);
        }
        return list;
    }

    /**
     * The values shown for the language (falling back as getValue does) joined with delimiter.
     */
    public String getDelimeterValue(String delimiter, String language) {
        return TextUtils.join(delimiter, getValue(language, true, true));
    }

    @Override
    public String toString() {
        return getDelimeterValue(", ", mDefaultKey);
    }
}
