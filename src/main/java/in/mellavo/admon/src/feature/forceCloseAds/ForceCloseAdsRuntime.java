/*
 * Turns three colon-separated config strings, for interstitial, rewarded and mid-puzzle ads, into
 * force-close settings kept in protected fields for other code to read. loadRuntimes is the single
 * public entry and calls the three private loaders in turn. Each loader splits its string on ':'
 * and each list part on '_', assigns its fields, then sets its parsed flag only if the list
 * lengths agree. The interstitial and rewarded loaders return at once once their flag is set, so
 * their first good parse is kept. The mid-puzzle loader has no such check and reparses on every
 * call.
 */
package in.mellavo.admon.src.feature.forceCloseAds;

import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ForceCloseAdsRuntime {
    protected boolean itSwitch = false;
    protected String itPayerFlag;
    /**
     * Parallel to itForceCloseTime and rvAsItForceCloseTime: once itRuntimeParsed is true, all
     * three lists have the same size, so index i refers to the same entry in each.
     */
    protected List<Integer> itCohortBucket;
    protected List<Integer> itForceCloseTime;
    protected String itEnabledNetworks;

    protected boolean forceCloseRvInIt = false;
    protected List<Integer> rvAsItForceCloseTime;
    /**
     * Set only after all seven parts parse and the three lists match in size; while true,
     * loadItRuntimes returns without reading its argument.
     */
    protected boolean itRuntimeParsed = false;

    protected boolean rvSwitch = false;
    protected String rvPayerFlag;
    protected List<Integer> rvCohortBucket;
    protected List<Integer> rvForceCloseTime;
    protected String rvEnabledNetworks;
    protected boolean rvRuntimeParsed = false;

    protected boolean midPuzzleAdSwitch = false;
    protected String midPuzzleAdPayerFlag;
    protected List<Integer> midPuzzleAdCohortBucket;
    protected List<Integer> midPuzzleAdForceCloseTime;
    protected String midPuzzleAdEnabledNetworks;

    protected boolean rvAsMidPuzzleAdShow = false;
    protected List<Integer> rvAsMidPuzzleAdForceCloseTime;
    protected boolean midPuzzleAdRuntimeParsed = false;
    /**
     * Example: "1:p:0_10:5_3:AbC:1:4_2" gives itSwitch true, itPayerFlag "p", buckets [0, 10],
     * times [5, 3], networks "abc", forceCloseRvInIt true and rv times [4, 2]; all lists have size
     * 2, so itRuntimeParsed becomes true.
     */
    private void loadItRuntimes(String itRuntime) {
        if (itRuntimeParsed || !MediationUtil.isStringValid(itRuntime)) {
            return;
        }
        try {
            String forceCloseAdsItTimes = itRuntime;
            String[] val = forceCloseAdsItTimes.split(":");
            // String.split drops trailing empty parts, so "1:p:1:2:x:1:" yields six parts and
            // nothing is assigned; parts after the seventh are ignored.
            if (val.length < 7) {
                return;
            }
            itSwitch = val[0].equals("1");
            itPayerFlag = val[1];
            // Integer.parseInt throws on an empty or non-numeric entry such as "0__10"; the catch
            // below handles it, and fields assigned before the throw keep their new values.
            itCohortBucket = Arrays.stream(val[2].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            itForceCloseTime = Arrays.stream(val[3].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            itEnabledNetworks = val[4].toLowerCase();
            forceCloseRvInIt = val[5].equals("1");
            rvAsItForceCloseTime = Arrays.stream(val[6].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            // validate: length
            if (itCohortBucket.size() != itForceCloseTime.size() || itCohortBucket.size() != rvAsItForceCloseTime.size()) {
                // The fields already hold the values from this string, but itRuntimeParsed stays
                // false, so a later call parses a new string.
                return;
            }
            itRuntimeParsed = true;
            new StringBuilder().append("mediation log: forceClose: IT: itSwitch: ").append(itSwitch);
            new StringBuilder().append("mediation log: forceClose: IT: itPayerFlag: ").append(itPayerFlag);
            new StringBuilder().append("mediation log: forceClose: IT: itCohortBucket: ").append(itCohortBucket);
            new StringBuilder().append("mediation log: forceClose: IT: itForceCloseTime: ").append(itForceCloseTime);
            new StringBuilder().append("mediation log: forceClose: IT: itEnabledNetworks: ").append(itEnabledNetworks);
            new StringBuilder().append("mediation log: forceClose: IT: forceCloseRvInIt: ").append(forceCloseRvInIt);
            new StringBuilder().append("mediation log: forceClose: IT: rvAsItForceCloseTime: ").append(rvAsItForceCloseTime);
        } catch (Exception e) {
            // Parse errors are logged and swallowed, so loadRuntimes still goes on to the other
            // loaders.
            Analytics.logException(e);
        }
    }

    /**
     * With no parsed-flag check, every valid call overwrites the mid-puzzle fields, and a rejected
     * string can leave new values alongside an earlier true midPuzzleAdRuntimeParsed.
     */
    private void loadMidPuzzleAdRuntimes(String midPuzzleAdRuntime) {
        if (!MediationUtil.isStringValid(midPuzzleAdRuntime)) {
            return;
        }
        try {
            String forceCloseAdsMidPuzzleAdTimes = midPuzzleAdRuntime;
            String[] val = forceCloseAdsMidPuzzleAdTimes.split(":");
            if (val.length < 7) {
                return;
            }
            midPuzzleAdSwitch = val[0].equals("1");
            midPuzzleAdPayerFlag = val[1];
            midPuzzleAdCohortBucket = Arrays.stream(val[2].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            midPuzzleAdForceCloseTime = Arrays.stream(val[3].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            midPuzzleAdEnabledNetworks = val[4].toLowerCase();
            rvAsMidPuzzleAdShow = val[5].equals("1");
            rvAsMidPuzzleAdForceCloseTime = Arrays.stream(val[6].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            // Same three-way size rule as the interstitial lists: bucket, force-close time and
            // rv-as-mid-puzzle time lists must match in size.
            if (midPuzzleAdCohortBucket.size() != midPuzzleAdForceCloseTime.size() || midPuzzleAdCohortBucket.size() != rvAsMidPuzzleAdForceCloseTime.size()) {
                return;
            }
            midPuzzleAdRuntimeParsed = true;
            new StringBuilder().append("mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdSwitch: ").append(midPuzzleAdSwitch);
            new StringBuilder().append("mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdPayerFlag: ").append(midPuzzleAdPayerFlag);
            new StringBuilder().append("mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdCohortBucket: ").append(midPuzzleAdCohortBucket);
            new StringBuilder().append("mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdForceCloseTime: ").append(midPuzzleAdForceCloseTime);
            new StringBuilder().append("mediation log: forceClose: Mid Puzzle Ad: midPuzzleAdEnabledNetworks: ").append(midPuzzleAdEnabledNetworks);
            new StringBuilder().append("mediation log: forceClose: Mid Puzzle Ad: rvAsMidPuzzleAdShow: ").append(rvAsMidPuzzleAdShow);
            new StringBuilder().append("mediation log: forceClose: Mid Puzzle Ad: rvAsMidPuzzleAdForceCloseTime: ").append(rvAsMidPuzzleAdForceCloseTime);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Rewarded strings need only five parts. Example: "0:p:1_2_3:30_20_10:Net" gives rvSwitch
     * false, three buckets and three times, networks "net", and rvRuntimeParsed becomes true.
     */
    private void loadRvRuntimes(String rvRuntime) {
        if (rvRuntimeParsed || !MediationUtil.isStringValid(rvRuntime)) {
            return;
        }
        try {
            String forceCloseAdsRvTimes = rvRuntime;
            String[] val = forceCloseAdsRvTimes.split(":");
            if (val.length < 5) {
                return;
            }
            rvSwitch = val[0].equals("1");
            rvPayerFlag = val[1];
            rvCohortBucket = Arrays.stream(val[2].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            rvForceCloseTime = Arrays.stream(val[3].split("_")).map(Integer::parseInt).collect(Collectors.toList());
            rvEnabledNetworks = val[4].toLowerCase();
            // Only two lists here, so only their sizes are compared.
            if (rvCohortBucket.size() != rvForceCloseTime.size()) {
                return;
            }
            rvRuntimeParsed = true;
            new StringBuilder().append("mediation log: forceClose: RV: rvSwitch: ").append(rvSwitch);
            new StringBuilder().append("mediation log: forceClose: RV: rvPayerFlag: ").append(rvPayerFlag);
            new StringBuilder().append("mediation log: forceClose: RV: rvCohortBucket: ").append(rvCohortBucket);
            new StringBuilder().append("mediation log: forceClose: RV: rvForceCloseTime: ").append(rvForceCloseTime);
            new StringBuilder().append("mediation log: forceClose: RV: rvEnabledNetworks: ").append(rvEnabledNetworks);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Each loader catches its own parse errors, so a bad string for one ad type does not block the
     * other two from loading.
     */
    public void loadRuntimes(String itRuntime, String rvRuntime, String midPuzzleAdRuntime) {
        loadItRuntimes(itRuntime);
        loadRvRuntimes(rvRuntime);
        loadMidPuzzleAdRuntimes(midPuzzleAdRuntime);
    }

}
