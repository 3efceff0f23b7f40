/*
 * Holds banner retry timing values, which start at fixed defaults. It overwrites them from one
 * colon-separated runtime string, in this order: minimum day difference, start delay, retry delay,
 * not-shown retry delay and show-fail retry delay.
 */
package in.mellavo.admon.src.admonNetwork.max.features.banner.loadFailRetry;

import in.mellavo.common.Analytics;

public class BannerLoadFailRetryRuntime {

    public int minDiff = 0;
    public int bannerStartDelay = 15;
    public int bannerRetryDelay = 5;
    public int bannerNotShownRetryDelay = 30;
    public int bannerShowFailRetryDelay = 30;

    public boolean loadRuntime(String data){

        try{

            // A null data throws inside the try; the exception is logged and the method returns
            // false.
            String[] split = data.split(":");

            // Five fields are required and any extras are ignored; for example, "2:15:5:30:30"
            // sets minDiff to 2 and the delays to the values listed.
            if(split.length < 5) return false;

            // Fields are assigned in order. A non-numeric third field leaves minDiff and
            // bannerStartDelay updated and the rest unchanged, and the method returns false.
            minDiff = Integer.parseInt(split[0]);
            bannerStartDelay = Integer.parseInt(split[1]);
            bannerRetryDelay = Integer.parseInt(split[2]);
            bannerNotShownRetryDelay = Integer.parseInt(split[3]);
            bannerShowFailRetryDelay = Integer.parseInt(split[4]);

            new StringBuilder().append("mediation log: max: feature: banner: retry: runtime: minDiff ").append(minDiff).toString();
            new StringBuilder().append("mediation log: max: feature: banner: retry: runtime: bannerStartDelay ").append(bannerStartDelay).toString();
            new StringBuilder().append("mediation log: max: feature: banner: retry: runtime: bannerRetryDelay ").append(bannerRetryDelay).toString();
            new StringBuilder().append("mediation log: max: feature: banner: retry: runtime: bannerNotShownRetryDelay ").append(bannerNotShownRetryDelay).toString();
            new StringBuilder().append("mediation log: max: feature: banner: retry: runtime: bannerShowFailRetryDelay ").append(bannerShowFailRetryDelay).toString();

            return true;

        } catch (Exception e) {

            new StringBuilder().append("mediation log: max: feature: banner: retry: runtime: exception while parsing caching runtime ").append(e.getMessage()).toString();

            Analytics.logException(e);
        }

        return false;
    }

}
