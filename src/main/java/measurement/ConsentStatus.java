/*
 * The consent states a consent type can hold: unset, granted or denied.
 */
package measurement;

public enum ConsentStatus {
    UNINITIALIZED, GRANTED, DENIED
}
