/*
 * Its constants name the start and stop requests a service acts on.
 */
package v2ray;

/**
 * What an intent to a V2ray service asks of it, under the extra "COMMAND".
 */
public enum V2rayCommand {
    START_SERVICE,
    STOP_SERVICE
}
