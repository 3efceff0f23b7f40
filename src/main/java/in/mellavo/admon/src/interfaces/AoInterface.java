/*
 * Contract with two methods: an app-open ad setup check and a string-returning name append.
 */
package in.mellavo.admon.src.interfaces;

public interface AoInterface {
    public void checkAndInitAppOpenAds();
    public String appendAppOpenCachingAdUnitNames(String adUnitName);
}
