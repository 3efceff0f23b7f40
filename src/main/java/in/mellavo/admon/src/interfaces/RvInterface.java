/*
 * Declares one call that takes rewarded ad unit names and returns them extended with caching
 * names.
 */
package in.mellavo.admon.src.interfaces;

/**
 * Contract for extending the rewarded ad unit names with the caching ad unit names.
 */
public interface RvInterface {
    public String appendRvCachingAdUnitNames(String adUnitNames);
}
