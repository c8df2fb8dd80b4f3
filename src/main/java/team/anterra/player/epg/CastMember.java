package team.anterra.player.epg;

import java.util.Map;

/**
 * One person of a programme's cast. The cast field keeps names under their role ("actor",
 * "director", "presenter"...), so the role is the key the name is stored under.
 */
public class CastMember {
    public String name;
    public String role = "";
    public String job = "";
    public String description = "";
    public String photoUrl;

    public CastMember(EpgProgram program, String raw) {
        name = raw;
        for (Map.Entry<String, ListMultiKeyValue.ValueList> entry : program.cast.getValues().entrySet()) {
            if (entry.getValue().contains(raw)) {
                role = entry.getKey();
                job = role;
                break;
            }
        }
    }
}
