/*
 * Two connection states; V2rayState starts in V2RAY_DISCONNECTED.
 */
package v2ray;

public enum V2rayStatus {
    V2RAY_CONNECTED,
    V2RAY_DISCONNECTED
}
