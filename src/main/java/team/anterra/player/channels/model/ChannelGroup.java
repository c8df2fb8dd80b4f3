package team.anterra.player.channels.model;

/**
 * A channel source as the menus list it: its id, name and type, its numbered icon and the icon
 * telling that its channels have groups to expand (0 for none).
 */
public class ChannelGroup {
    private final long id;
    private final String name;
    private final String type;
    private final int iconRes;
    private final int stateIconRes;
    private int priority;

    public ChannelGroup(long id, String name, String type, int iconRes, int stateIconRes) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.iconRes = iconRes;
        this.stateIconRes = stateIconRes;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getStateIcon() {
        return stateIconRes;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
