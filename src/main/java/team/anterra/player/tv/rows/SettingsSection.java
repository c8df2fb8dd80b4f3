/*
 * Keeps a settings section's type, title, expanded flag and card list. The getters hand back the
 * title and the very list passed to the constructor, so later changes to that list show through
 * the section.
 */
package team.anterra.player.tv.rows;

import java.util.ArrayList;

import team.anterra.player.cards.MediaItem;

/**
 * A titled group of setting cards that becomes one row of a settings page.
 */
public class SettingsSection {
    public enum SectionType {
        TYPE_DEFAULT
    }

    private final SectionType type;
    private final String title;
    private final boolean expanded;
    private final ArrayList<MediaItem> items;

    public SettingsSection(SectionType type, String title, boolean expanded, ArrayList<MediaItem> items) {
        this.type = type;
        this.title = title;
        this.expanded = expanded;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }
}
