/*
 * Static fields give one copy per process, shared by every plug-in instance and service; it starts
 * disconnected with no config.
 */
package v2ray;

/**
 * The plug-in's process-wide state, read and written by the channel and the services.
 */
public final class V2rayState {
    private V2rayState() {
    }

    public static V2rayStatus connectionState = V2rayStatus.V2RAY_DISCONNECTED;
    /** 1 VPN tunnel, 2 proxy only; 0 before the first start. */
    public static int serviceMode;
    public static V2rayConfig v2rayConfig;
    public static int applicationIcon;
    public static String applicationName;
    public static String notificationDisconnectButtonName;
}
