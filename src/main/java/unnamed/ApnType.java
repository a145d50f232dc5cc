/*
 * Connection kinds for ApnInfo; names double as fallback display names.
 */
package unnamed;

public enum ApnType {
    NONE,
    OTHER,
    CMWAP,
    CTWAP,
    UNIWAP,
    NET,
    WIFI,
}
