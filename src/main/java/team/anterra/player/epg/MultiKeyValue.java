package team.anterra.player.epg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One text field kept per language (a row of multidata each, under field type mTypeField). A
 * field made with noKey is language-free: its first value is its default, whatever its key. A
 * sticker is a prefix (the debug source label) shown before a value when setShowSticker is on.
 */
public class MultiKeyValue implements Serializable {
    public Map<String, String> mValues = new LinkedHashMap<>();
    public int mTypeField;
    public boolean mNoKey;
    private final Map<String, String> mStickers = new LinkedHashMap<>();
    private String mDefaultKey;
    private String mDefaultValue;
    private String mDefaultSticker;
    private boolean mShowSticker;

    public MultiKeyValue(int typeField) {
        this(typeField, false);
    }

    public MultiKeyValue(int typeField, boolean noKey) {
        mTypeField = typeField;
        mNoKey = noKey;
    }

    public MultiKeyValue(int typeField, String language, String value) {
        this(typeField, false);
        setValue(language, value);
    }

    /**
     * A missing language (null, or the text "null" that the readers pass on) is kept as "".
     */
    static String key(String language) {
        return language == null || language.equals("null") ? "" : language;
    }

    public void setShowSticker() {
        mShowSticker = true;
    }

    /**
     * An empty value is not stored; a later value for the same language replaces the earlier one.
     */
    public void setValue(String language, String value) {
        if (!TextUtils.isEmpty(value)) {
            mValues.put(key(language), value);
        }
    }

    public void setStickerValue(String language, String sticker) {
        mStickers.put(key(language), sticker);
    }

    public void setDefault(String language, String value) {
        mDefaultKey = key(language);
        mDefaultValue = value;
    }

    public void setDefaultSticker(String sticker) {
        mDefaultSticker = sticker;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * True when the language already has a value.
     */
    public boolean isValidKey(String language) {
        return !TextUtils.isEmpty(mValues.get(key(language)));
    }

    public boolean isEmpty() {
        return mValues.isEmpty() && TextUtils.isEmpty(mDefaultValue);
    }

    /**
     * The value of the language; else, with showNoLang, the one without a language; else, with
     * showOtherLang or for a noKey field, the default or the first value stored. Empty when none
     * applies.
     */
    public String getValue(String language, boolean showOtherLang, boolean showNoLang) {
        String lang = key(language);
        if (isValidKey(lang)) {
            return sticker(mStickers.get(lang), mValues.get(lang));
        }
        if (showNoLang && isValidKey("")) {
            return sticker(mStickers.get(""), mValues.get(""));
        }
        if (showOtherLang || mNoKey) {
            if (!TextUtils.isEmpty(mDefaultValue)) {
                return sticker(mDefaultSticker, mDefaultValue);
            }
            for (Map.Entry<String, String> entry : mValues.entrySet()) {
                return sticker(mStickers.get(entry.getKey()), entry.getValue());
            }
        }
        return "";
    }

    private String sticker(String sticker, String value) {
        return mShowSticker && !TextUtils.isEmpty(sticker) ? sticker + value : value;
    }

    /**
     * The languages that have a value, the default's first ("" left out): the choices a reader
     * can switch the field's language between.
     */
    public Iterable<String> getValuesList() {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(mDefaultKey) && !TextUtils.isEmpty(mDefaultValue)) {
            list.add(mDefaultKey);
        }
        for (String language : mValues.keySet()) {
            if (!language.isEmpty() && !list.contains(language)) {
                list.add(language);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        String value = getValue(mDefaultKey, true, true);
        return value == null ? "" : value;
    }
}
