package team.anterra.player.cards;

import android.support.v17.leanback.widget.Row;

/**
 * One schedule entry shown as its own row of a details screen: number, title, description and
 * time. The media row draws the description after the title, the time in the duration column,
 * and a highlighted entry in the live colour.
 */
public class EpgItem extends Row {
    private String title;
    private String description;
    private String time;
    private int number;
    private boolean highlighted;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isLive() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
