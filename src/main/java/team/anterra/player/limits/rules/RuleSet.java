package team.anterra.player.limits.rules;

/**
 * The rules of one device entry; either may be null.
 */
public class RuleSet {
    public DeviceRule deviceRule;
    public DeviceFallbackRule fallbackRule;

    public void setDeviceRule(DeviceRule deviceRule) {
        this.deviceRule = deviceRule;
    }

    public void setFallbackRule(DeviceFallbackRule fallbackRule) {
        this.fallbackRule = fallbackRule;
    }
}
