package team.anterra.player.externalip;

/**
 * The device's address as the internet sees it, as the lookup service answered it.
 */
public class ExternalIpResult {
    private final String ip;

    public ExternalIpResult(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
