package team.anterra.player.leanback;

import android.support.v17.leanback.widget.HeaderItem;
import android.util.Pair;

import team.halva.android.stb.tvplayerplus.release.R;

/**
 * A row header with icons for the menu and row headers: the row's icon (a resource, or a URL
 * shown by the row header presenter), a secondary icon before it and a state icon after the
 * label (each of these two may be an expand/collapse marker), the "more" flag, a delimiter
 * after the row, and the row's arguments and genre that open its page.
 */
public class HeaderItem2 extends HeaderItem {
    public Integer iconRes;
    public String iconUrl;
    public boolean showDelimiter;
    private Object args;
    private String genre = "";
    private int secondaryIcon;
    private int stateIcon;
    private int moreFlag;

    public HeaderItem2(long id, Object args, String name, String genre, int iconRes, int secondaryIcon, int stateIcon, int moreFlag) {
        super(id, name);
        this.args = args;
        this.genre = genre == null ? "" : genre;
        this.iconRes = iconRes;
        this.secondaryIcon = secondaryIcon;
        this.stateIcon = stateIcon;
        this.moreFlag = moreFlag;
    }

    public HeaderItem2(long id, Object args, String name, String genre, int iconRes, int stateIcon, int moreFlag) {
        this(id, args, name, genre, iconRes, 0, stateIcon, moreFlag);
    }

    public HeaderItem2(long id, Object args, String name, int iconRes, int secondaryIcon, int stateIcon, int moreFlag) {
        this(id, args, name, "", iconRes, secondaryIcon, stateIcon, moreFlag);
    }

    public HeaderItem2(long id, Object args, String name, int iconRes, int stateIcon, int moreFlag) {
        this(id, args, name, "", iconRes, 0, stateIcon, moreFlag);
    }

    public HeaderItem2(long id, Object args, String name, int iconRes, int moreFlag) {
        this(id, args, name, "", iconRes, 0, 0, moreFlag);
    }

    public HeaderItem2(long id, String name, int iconRes, boolean showDelimiter, int moreFlag) {
        this(id, null, name, "", iconRes, 0, 0, moreFlag);
        this.showDelimiter = showDelimiter;
    }

    public HeaderItem2(long id, String name, int iconRes, int moreFlag) {
        this(id, null, name, "", iconRes, 0, 0, moreFlag);
    }

    public HeaderItem2(long id, String name, int iconRes) {
        this(id, null, name, "", iconRes, 0, 0, 0);
    }

    public HeaderItem2(long id, String name, String iconUrl, int iconRes) {
        this(id, null, name, "", iconRes, 0, 0, 0);
        this.iconUrl = iconUrl;
    }

    public int getIconRes() {
        return iconRes == null ? 0 : iconRes;
    }

    public int getSecondaryIcon() {
        return secondaryIcon;
    }

    public void setSecondaryIcon(int secondaryIcon) {
        this.secondaryIcon = secondaryIcon;
    }

    public int getStateIcon() {
        return stateIcon;
    }

    public void setStateIcon(int stateIcon) {
        this.stateIcon = stateIcon;
    }

    public int getMoreFlag() {
        return moreFlag;
    }

    /**
     * The row's own picture where the icon slot holds an expand/collapse marker or the empty icon:
     * the first of icon, secondary and state icon that is a real one, else the empty icon.
     */
    public int getFallbackIconRes() {
        for (int icon : new int[]{getIconRes(), secondaryIcon, stateIcon}) {
            if (icon != 0 && icon != R.drawable.ic_menu_empty && icon != R.drawable.ic_more && icon != R.drawable.ic_less)
                return icon;
        }
        return R.drawable.ic_menu_empty;
    }

    /**
     * The row type of a channel-list row (the first of its arguments), or -1 for other rows.
     */
    public int getType() {
        return args instanceof Pair && ((Pair) args).first instanceof Integer ? (Integer) ((Pair) args).first : -1;
    }

    public Object getArgs() {
        return args;
    }

    public String getGenre() {
        return genre;
    }
}
