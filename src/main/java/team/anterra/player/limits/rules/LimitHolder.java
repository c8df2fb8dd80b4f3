package team.anterra.player.limits.rules;

/**
 * The rules in force, with the limits file version and the device filter they were taken from.
 */
public class LimitHolder {
    public final int version;
    public final DeviceFilter filter;
    public final RuleSet rules;

    public LimitHolder(int version, DeviceFilter filter, RuleSet rules) {
        this.version = version;
        this.filter = filter;
        this.rules = rules;
    }
}
