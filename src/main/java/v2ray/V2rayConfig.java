/*
 * A Serializable bundle of connection settings, so every field must stay serializable for it to
 * travel in an intent; ArrayList and String both are.
 */
package v2ray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a service needs to start a connection; sent as the intent extra "V2RAY_CONFIG".
 */
public final class V2rayConfig implements Serializable {
    public String connectedServerAddress;
    /**
     * The server port is kept as text, unlike the int local SOCKS5 port.
     */
    public String connectedServerPort;
    public int localSocks5Port;
    public ArrayList<String> allowedApps;
    public ArrayList<String> blockedApps;
    public ArrayList<String> bypassSubnets;
    /** The config the core runs, with policy and stats injected. */
    public String fullJsonConfig;
    public boolean enableTrafficStatistics;
    public String remark;
    public int applicationIcon;
    public String applicationName;
    public String notificationDisconnectButtonName;
}
