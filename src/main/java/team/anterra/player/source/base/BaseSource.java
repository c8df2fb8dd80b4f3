package team.anterra.player.source.base;

import java.io.Serializable;

/**
 * The fields that every row of the sources tables shares (playlist, EPG, app, movie and page
 * sources): id_source, type ("P", "PO", "E"…), typeapi, name, url, login, password, logo, badge,
 * priority, id_visual, refreshDescription (seconds), last_modifed and the enable, visible,
 * need_parse and catchup_edited flags.
 */
public class BaseSource implements Serializable {
    public Long id;
    public String type;
    public String typeApi;
    public String name;
    public String url;
    public String login = "";
    public String password = "";
    public String logo;
    public String badge;
    public int priority;
    public int visualId;
    public int refreshDescription;
    public long lastModified;
    public boolean enabled;
    public boolean visible;
    public boolean needParse;
    public boolean catchupEdited;

    public BaseSource(String type) {
        this.type = type;
    }
}
