/*
 * Declares one call that yields the interstitial caching ad unit names as a single string.
 */
package in.mellavo.admon.src.interfaces;

/**
 * Contract for the interstitial caching ad unit names that compete for an interstitial placement.
 */
public interface ItInterface {
    public String appendItCachingAdUnitNames();
}
