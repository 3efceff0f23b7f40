/*
 * Runs a timed waterfall of ad load requests over an ordered placement list for one ad type, keeps
 * a small pool of loaded ads, and reports each stage through the controller's tracking call.
 * startWaterfall picks a starting index, possibly skipping placements above a ceil derived from
 * historic CPM, and schedules loadNextPlacement at a fixed gap on a single-thread executor. Each
 * step either hands a placement to the subclass's loadAdForPlacement or ends the iteration. Load
 * results arriving through onAdLoaded and onAdLoadFailed move or destroy pairs in liveRequests and
 * loadedRequests, and display callbacks restart the waterfall. Nothing starts until
 * currentWFConfig is set and non-empty.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.util.Pair;

import com.applovin.mediation.adapter.MaxAdapterError;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime.CustomAdapterRuntimes;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.userData.CustomAdapterUserData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

abstract public class PSCustomAdapterAdListener {

    /**
     * Index into currentWFConfig of the placement most recently stepped to. loadNextPlacement
     * increments it before use, so -1 makes the next step request index 0.
     */
    protected int currentWFRequestIndex = -1;
    /**
     * Read by the display, hide, click and fail callbacks. It is not assigned in this class.
     */
    protected Pair<PlacementInfo, NetworkInterface> currentShownRequest;
    /**
     * True from startWaterfall until a load succeeds or the iteration completes. While it is true,
     * startWaterfall and restartWaterfall return early, so only one iteration runs at a time.
     */
    protected boolean isWFRunning = false;
    String adTypeTrackingName;

    /**
     * Extra values passed into view, close and click tracking. They are cleared after a hide or a
     * display failure, so the next shown ad does not inherit them.
     */
    protected String reqTrackS = "", reqTrackF = "";

    /**
     * Maps "placementId::wfRId" to "loadTime::status". It is cleared at each startWaterfall and
     * read in config order by fireWaterFallIterationTracking.
     */
    HashMap<String, String> requestTrackingDetails;
    /**
     * Maps each psId to entries of the form "placementId::true|false::loadTime". A missing key
     * decides between the ping paths in appendPsIdLoadStatus and sendRequestTracking.
     */
    ConcurrentHashMap<String, List<String>> psIdLoadStatus ;

    /**
     * Request id of the current iteration. startWaterfall increments the persisted counter and
     * then copies it here.
     */
    int currentWFRid = -1;

    protected final CustomAdapterRuntimes runtimes;
    protected List<Pair<PlacementInfo,NetworkInterface>> liveRequests, loadedRequests;
    /**
     * Membership in this list raises the not-shown threshold in incrementAdNotShownAndDestroy.
     */
    List<Pair<PlacementInfo,NetworkInterface>> adUnitsLoadAcknowledged;
    /**
     * The ceil step skips only a leading run of entries above the ceil. The floor check ends an
     * iteration at the first entry below the floor. The order of this list therefore decides which
     * placements are tried.
     */
    List<PlacementInfo> currentWFConfig;

    /**
     * Single-thread executor, so the main waterfall step and the loaded-ad flush tasks never run
     * at the same time as each other. They can still overlap with callbacks arriving on other
     * threads.
     */
    ScheduledExecutorService scheduledExecutorService;

    /**
     * Seconds to wait before the first step of the next iteration. It backs off in startWaterfall
     * and is zeroed by a load success.
     */
    protected int scheduleInitialDelay;
    /**
     * prevIterationWFEndReached records whether the last iteration ran past the end or stopped at
     * the floor, which labels the next start "retry_iteration". isFreshWaterfallStart marks the
     * first step of an iteration.
     */
    Boolean prevIterationWFEndReached, isFreshWaterfallStart = Boolean.FALSE;
    /**
     * Snapshots of the request id. The first is updated whenever iteration tracking fires, the
     * second on resetting restarts, and the third only at construction. sendRequestCompareTracking
     * reports the differences between them.
     */
    int wFRidAtRequestExternal = -1, wFRidAtConsumption = -1, wFRidAtSessionStart = -1;

    Runnable mainSchedulerTask;
    protected ScheduledFuture<?> mainScheduler;

    /**
     * Pending flush task for each loaded pair, so cancelScheduledDestroy can stop it. Keys compare
     * by Pair equality.
     */
    protected HashMap<Pair<PlacementInfo, NetworkInterface>, ScheduledFuture<?>> scheduledDestroy;

    /**
     * Package-private, so subclasses must share this package. All three id snapshots start at the
     * persisted value, which makes the differences in request_compare start at 0.
     */
    PSCustomAdapterAdListener (String adTypeTrackingName){
        this.adTypeTrackingName = adTypeTrackingName;
        prevIterationWFEndReached = false;
        isFreshWaterfallStart = false;
        currentWFRid = -1; wFRidAtRequestExternal = -1;
        wFRidAtConsumption = -1; wFRidAtSessionStart = -1;
        historicCpm = -1; wFStartTime = 0; wFStartRequestIndex = -1;
        wFTypeOnStart = "";
        liveRequests = new ArrayList<>();
        loadedRequests = new ArrayList<>();
        scheduledDestroy = new HashMap<>();
        requestTrackingDetails = new HashMap<>();
        psIdLoadStatus = new ConcurrentHashMap<>();
        adUnitsLoadAcknowledged = new ArrayList<>();

        CustomAdapterController controller = CustomAdapterController.getInstance();

        runtimes = controller.getCustomAdapterRuntimes();
        // Initial delay for the first iteration, read from runtime config per ad type.
        scheduleInitialDelay = runtimes.getExternalFlowWaterfallStartTimeGap(adTypeTrackingName);

        int externalWFRequestId = controller.getCustomAdapterUserData().getExternalWFRequestIdForAdType(adTypeTrackingName);
        wFRidAtRequestExternal = externalWFRequestId;
        wFRidAtConsumption = externalWFRequestId;
        wFRidAtSessionStart = externalWFRequestId;

        scheduledExecutorService = Executors.newScheduledThreadPool(1);
    }

    /**
     * Sends "view" tracking with the time since the shown ad loaded. A null currentShownRequest
     * returns from the whole method, so no restart happens. A tracking exception is only logged,
     * and the restart check below still runs.
     */
    protected void onAdDisplayed(){
        try {
            if (currentShownRequest == null) return;
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "view", currentShownRequest.first.getNetworkName(), reqTrackF, String.valueOf(MediationUtil.getTimeDifference(currentShownRequest.second.getLoadSuccessTime())), reqTrackS);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external:" + adTypeTrackingName+": onAdDisplayed: error: " + e));
        }

        // When the type is not banner, restart-on-close is enabled and the network is listed, the
        // restart waits for onAdHidden, which tests the same condition. Otherwise a new waterfall
        // starts as soon as the ad is displayed.
        if(!adTypeTrackingName.equals("banner") && runtimes.getExternalFlowRestartOnCloseValue(adTypeTrackingName) && MediationConstants.restartOnCloseNetworks.contains(currentShownRequest.first.getNetworkName())){

        }
        else restartWaterfall(true);
    }

    /**
     * Sends "close" tracking with an empty network name when nothing was shown. It then clears the
     * tracking extras and destroys the shown pair without fail tracking.
     */
    protected void onAdHidden(){
        try {
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName,"close", currentShownRequest != null ? currentShownRequest.first.getNetworkName() : "", "", "", reqTrackS);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: " + adTypeTrackingName + ": onAdHidden: error: " + e));
        }

        reqTrackS = "";
        reqTrackF = "";
        //destroy the request that was just shown
        destroyRequest(currentShownRequest,false,"");
        // Counterpart of the check in onAdDisplayed: only the deferred case restarts here.
        if(!adTypeTrackingName.equals("banner") && runtimes.getExternalFlowRestartOnCloseValue(adTypeTrackingName) && MediationConstants.restartOnCloseNetworks.contains(currentShownRequest.first.getNetworkName())){
            restartWaterfall(true);
        }
    }

    protected void onAdClicked(){
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName,"click", currentShownRequest != null ? currentShownRequest.first.getNetworkName() : "", "", "", reqTrackS);
    }

    /**
     * A null currentShownRequest returns from the whole method, so nothing is destroyed or
     * restarted. Otherwise the method sends "view_fail" with the adapter message, destroys the
     * pair and always restarts with reset.
     */
    protected void onAdDisplayFailed(MaxAdapterError adapterError){
        try {
            if (currentShownRequest == null) return;
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName,"view_fail", currentShownRequest.first.getNetworkName(), adapterError.getMessage(), String.valueOf(MediationUtil.getTimeDifference(currentShownRequest.second.getLoadSuccessTime())), reqTrackS);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: " + adTypeTrackingName + ": onAdDisplayFailed: error: " + e));
        }
        destroyRequest(currentShownRequest,false,"");
        reqTrackS = "";
        reqTrackF = "";
        restartWaterfall(true);
    }

    /**
     * Ids with no pair in liveRequests are ignored. If the failed placement is the current step of
     * a running iteration, the scheduler is recreated with zero delay. For example, a failure at
     * index 2 makes the next step request index 3 at once instead of waiting out the gap.
     */
    public void onAdLoadFailed(String placementId){
        try {
            Pair<PlacementInfo, NetworkInterface> request = getLiveRequestForPlacementId(placementId);
            if (request == null) return;
            destroyRequest(request, false, "");
            //move on to the next placement immediately if the current one failed
            if (isWFRunning && currentWFConfig.indexOf(request.first) == currentWFRequestIndex) createMainWaterfallScheduler(0);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: onAdLoadFailed: error: " + e));
        }
    }

    /**
     * Synchronized with the other pool readers. Only ids matching a pair in liveRequests count, so
     * the subclass must add each pair there before the load answers.
     */
    public synchronized void onAdLoaded(String placementId){
        if (placementId == null || placementId.isEmpty()) return;
        new StringBuilder().append("mediation log: customAdapter: external: ad load success received for: ").append(placementId);
        Pair<PlacementInfo, NetworkInterface> request = getLiveRequestForPlacementId(placementId);
        if (request == null) return;
        if (request.first == null) return;

        // Position is relative to the index before the first request. With a ceil skip to index 1,
        // a load at index 3 gives position 2; with no skip (start -1), a load at index 0 gives 1.
        int requestPosition = currentWFConfig.indexOf(request.first) - wFStartRequestIndex;
        // Formatted as "ms since iteration start@ms since this request".
        String loadTimes = MediationUtil.getTimeDifference(wFStartTime) + "@" + MediationUtil.getTimeDifference(request.second.getLoadRequestTime());
        String extra = request.first.getPlacementId() + "@" + requestPosition + "@" + currentWFRid;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "load", request.first.getNetworkName(), loadTimes, String.valueOf(request.first.getCpm()), extra);

        fireWaterFallIterationTracking(currentWFRid);
        // With the delay at zero, the next startWaterfall schedules immediately and resets the
        // backoff to 1.
        scheduleInitialDelay = 0;
        loadedRequests.add(request);
        liveRequests.remove(request);
        // Ends the iteration without load_fail tracking and without restarting. The next iteration
        // begins only when a later callback calls restartWaterfall.
        mainScheduler.cancel(false);
        isWFRunning = false;

        //keep at most two loaded ads, dropping the cheapest one
        if (loadedRequests.size() > 2) {
            Pair<PlacementInfo, NetworkInterface> minCpmRequest = getMinCpmLoadedRequest();
            if (minCpmRequest != null) destroyRequest(minCpmRequest, true, "max_ads_loaded");
        }

        //flush the loaded ad once it has been held too long
        ScheduledFuture<?> future = scheduledExecutorService.schedule(() -> {
            if (destroyRequest(request, true, "time_limit_threshold")) restartWaterfall(true);
        }, runtimes.getExternalFlowLoadedAdFlushTime(adTypeTrackingName), TimeUnit.SECONDS);
        scheduledDestroy.put(request, future);
    }

    /**
     * cancel(false) lets a flush task that is already running finish. Removing an absent key has
     * no effect.
     */
    protected void cancelScheduledDestroy (Pair<PlacementInfo, NetworkInterface> easyRequest){
        ScheduledFuture<?> future = scheduledDestroy.get(easyRequest);
        if (future != null) future.cancel(false);
        scheduledDestroy.remove(easyRequest);
    }

    /**
     * With reset, the current id is recorded as consumed even when an iteration is running and the
     * rest is skipped. Iterating a copy keeps the loop valid if destroyRequest removes pairs from
     * liveRequests. Setting the index to -1 restarts from the top of the list before the ceil
     * skip.
     */
    protected void restartWaterfall(boolean reset){
        if(reset) wFRidAtConsumption = currentWFRid;
        if(isWFRunning) return;
        List<Pair<PlacementInfo, NetworkInterface>> easyRequestsCopy = new ArrayList<>(liveRequests);
        for(Pair<PlacementInfo, NetworkInterface> request : easyRequestsCopy){
            destroyRequest(request,false,"");
        }
        easyRequestsCopy.clear();
        currentWFRequestIndex = -1;
        startWaterfall(false);
    }

    /**
     * The boolean result decides whether the flush task restarts the waterfall. failureReason
     * labels the tracking when sendFailTracking is true.
     */
    abstract boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> request, boolean sendFailTracking, String failureReason);
    /**
     * Called with the placement at currentWFRequestIndex. Results must come back through
     * onAdLoaded or onAdLoadFailed with that placement's id.
     */
    abstract void loadAdForPlacement(PlacementInfo info);

    void clearPlacementDataForWaterFallIteration(){
        try {
            requestTrackingDetails.clear();
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: clearPlacementDataForWaterFallIteration: error: " + e));
        }
    }

    /**
     * The first entry for a psId sends a "request_ping" success event. The list is put back into
     * the map so that a new list is stored.
     */
    public void appendPsIdLoadStatus (String psId, String placementId, boolean isSuccess, long loadTime){
        try {
            List<String> statusList = psIdLoadStatus.get(psId);
            if (statusList == null) {
                statusList = new ArrayList<>();
                String extra = psId + "@" + placementId + "@" + getEncodedRequestIdForAdUnit(psId) + "@";
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "request_ping", "", "success", "", extra);
            }
            String cpm = isSuccess ? (getMaxCpmLoadedRequest() != null ? String.valueOf(getMaxCpmLoadedRequest().first.getCpm()) : "0") : "0";

            String successStr = isSuccess ? "true" : "false";
            statusList.add(placementId + "::" + successStr + "::" + loadTime);

            psIdLoadStatus.put(psId, statusList);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: appendPsIdLoadStatus: error: " + Arrays.toString(e.getStackTrace())));
        }
    }


    /**
     * For example, ("p1", 7, 2.5, "live_request_threshold") stores key "p1::7" with value
     * "2.5::live_request_threshold". A later call with the same key overwrites it.
     */
    void createRequestTrackingDetails(String placementId, int wfRId, double loadTime, String status){
        try {
            requestTrackingDetails.put(placementId + "::" + wfRId, loadTime + "::" + status);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: createRequestTrackingDetails: error: " + e));
        }
    }

    /**
     * Walks currentWFConfig in order and collects the entries recorded for wfRID, skipping
     * placements without one. It stops at the first malformed entry or the first "load_success",
     * which also sets anyLoad.
     */
    void fireWaterFallIterationTracking(int wfRID){
        try {
            List<String> listOfPId = new ArrayList<>();
            List<String> listOfLoadTimes = new ArrayList<>();
            List<String> listOfStatus = new ArrayList<>();
            int anyLoad = 0;
            for(PlacementInfo i : currentWFConfig){
                String detailsRaw = requestTrackingDetails.get(i.getPlacementId()+ "::"+wfRID);
                if(detailsRaw == null) continue;
                String[] details = detailsRaw.split("::");
                if(details.length < 2) break;
                listOfPId.add(i.getPlacementId());
                listOfLoadTimes.add(details[0]);
                listOfStatus.add(details[1]);
                if(details[1].equals("load_success")) { anyLoad = 1; break; }
            }
            // Records the id of the iteration last reported, which sendRequestCompareTracking
            // compares with the session start.
            wFRidAtRequestExternal = currentWFRid;

            double ceil = runtimes.getExternalFlowCeilMultiplier(adTypeTrackingName), floor = runtimes.getExternalFlowFloorMultiplier(adTypeTrackingName);
            ceil = (ceil != -1 && historicCpm != -1) ? ceil*historicCpm : -1;
            floor = (floor != -1 && historicCpm != -1) ? floor*historicCpm : -1;

            String extra = wfRID + "@" + (anyLoad != 0 ? "true" : "false") + "@"+ (ceil == -1 ? "0@0" : ("1@" + ceil)) + "@" + (floor == -1 ? "0@0" : "1@" + floor) + "";

            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "request_external", String.join("@", listOfPId), String.join("@", listOfLoadTimes), String.join("@", listOfStatus), extra);
        }
        catch (Exception e){
            new StringBuilder().append("mediation log: max: customAdapter: Error in sending waterfall iteration tracking: ").append(e);
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: fireWaterFallIterationTracking: error: " + e));
        }
    }

    /**
     * Acts only when the psId has data: it removes the psId and sends "stack_cleared".
     */
    public void resetPsIdRequestData(String psId){
        List<String> previousData = psIdLoadStatus.get(psId);
        if(previousData == null) return;
        psIdLoadStatus.remove(psId);
        String extra = psId + "@@" + getEncodedRequestIdForAdUnit(psId)+ "@@";
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "stack_cleared", "", "", "", extra);
    }

    public String getEncodedRequestIdForAdUnit(String psId){
        return CustomAdapterController.getInstance().getCustomAdapterUserData().getEncodedRequestIdForAdUnit(psId);
    }

    /**
     * Linear scan where ties keep the earliest pair. It returns null when nothing is loaded or the
     * scan throws.
     */
    protected synchronized Pair<PlacementInfo, NetworkInterface> getMaxCpmLoadedRequest(){
        try {
            if (loadedRequests.isEmpty()) return null;
            Pair<PlacementInfo, NetworkInterface> maxCpmPlacement = loadedRequests.get(0);
            double maxCpm = loadedRequests.get(0).first.getCpm();
            for (Pair<PlacementInfo, NetworkInterface> request : loadedRequests) {
                if (request.first.getCpm() > maxCpm) {
                    maxCpmPlacement = request;
                    maxCpm = request.first.getCpm();
                }
            }
            return maxCpmPlacement;
        }
        catch (Exception e){
            new StringBuilder().append("mediation log: customAdapter: external: exception in getting max cpm loaded placement ").append(e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: getMaxCpmLoadedRequest: error: " + e));
            return null;
        }
    }

    /**
     * Same scan as the max lookup with the comparison reversed, so ties keep the earliest pair.
     * onAdLoaded uses it to pick the ad to drop.
     */
    protected synchronized Pair<PlacementInfo, NetworkInterface> getMinCpmLoadedRequest () {
        try {
            if (loadedRequests.isEmpty()) return null;
            Pair<PlacementInfo, NetworkInterface> minCpmPlacement = loadedRequests.get(0);
            double minCpm = loadedRequests.get(0).first.getCpm();
            for (Pair<PlacementInfo, NetworkInterface> request : loadedRequests) {
                if (request.first.getCpm() < minCpm) {
                    minCpmPlacement = request;
                    minCpm = request.first.getCpm();
                }
            }
            return minCpmPlacement;
        } catch (Exception e) {
            new StringBuilder().append("mediation log: customAdapter: external: exception in getting min cpm placement ").append(e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: getMinCpmLoadedRequest: error: " + e));
            return null;
        }
    }

    /**
     * Returns the first live pair with a matching id, or null, which makes load callbacks ignore
     * the id.
     */
    protected synchronized Pair<PlacementInfo, NetworkInterface> getLiveRequestForPlacementId(String placementId){
        for(Pair<PlacementInfo, NetworkInterface> request : liveRequests){
            if(request.first.getPlacementId().equals(placementId)) return request;
        }
        return null;
    }

    /**
     * Matches by placement id rather than by pair, so another pair for the same placement also
     * counts as loaded.
     */
    boolean isPlacementLoaded(PlacementInfo info){
        if (loadedRequests.isEmpty()) return false;
        if(info == null || info.getPlacementId() == null) return false;
        for(Pair<PlacementInfo, NetworkInterface> request : loadedRequests){
            if (request != null && request.first != null && request.first.getPlacementId().equals(info.getPlacementId())) return true;
        }
        return false;
    }

    /**
     * Without data for the psId, the method sends a "request_ping" fail event carrying
     * allLiveRequestsFailed and returns. Otherwise it reorders each entry into names, times and
     * statuses; for example, "p1::false::300" and "p2::true::120" give "p1@p2", "300@120" and
     * "false@true".
     */
    public synchronized void sendRequestTracking(String psId, boolean allLiveRequestsFailed ){
        try {
            List<String> timeStatusStatus = psIdLoadStatus.get(psId);

            if (timeStatusStatus == null) {
                String extra = psId + "@@" + getEncodedRequestIdForAdUnit(psId) + "@";
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "request_ping", "", "fail", allLiveRequestsFailed ? "true" : "false", extra);
                return;
            }

            List<String> names = new ArrayList<>();

            List<String> loadTimes = new ArrayList<>();
            List<String> loadStatus = new ArrayList<>();

            String loadedPlacementId = "";
            String loadInLastRequest = "0";
            for(String data : timeStatusStatus){
                // A null entry sends a debug event and is skipped. Entries with fewer than three
                // parts are also skipped.
                if(data == null){
                    List<String> di = psIdLoadStatus.get(psId);
                    CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "send_request_tracking_debug", "", "", di == null ? "true" : "false", "false");
                    continue;
                }
                String[] parts = data.split("::");

                if(parts.length < 3) continue;

                String placement = parts[0], loadTime = parts[2], status = parts[1];

                names.add(placement);
                loadTimes.add(loadTime);
                loadStatus.add(status);

                // Keeps the last successful placement in the list.
                if(status.equals("true")) loadedPlacementId = placement;
            }

            // Falls back to "0" when nothing is loaded.
            String maxCpm = getMaxCpmLoadedRequest() != null ? String.valueOf(getMaxCpmLoadedRequest().first.getCpm()) : loadInLastRequest;

            String extra = psId + "@" + loadedPlacementId + "@" + getEncodedRequestIdForAdUnit(psId) + "@" + maxCpm;

            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "request", String.join("@", names), String.join("@", loadTimes), String.join("@", loadStatus), extra);
        }
        catch (Exception e){
            new StringBuilder().append("mediation log: max: customAdapter: external: Request tracking ERROR: ").append(e);
            Analytics.logException(e);
        }
    }

    /**
     * With nothing loaded, the method reports CPM "-1" and "false@0"; otherwise it reports each
     * network and CPM plus "true@count".
     */
    public void sendRequestCompareTracking(String psId){
        try {
            List<String> names = new ArrayList<>();

            List<String> cpms = new ArrayList<>();
            String isAnyRequestLoaded;

            if (loadedRequests.isEmpty()) {
                cpms.add("-1");
                isAnyRequestLoaded = "false@0";
            } else {
                for (Pair<PlacementInfo, NetworkInterface> loadedRequest : loadedRequests) {
                    names.add(loadedRequest.first.getNetworkName());
                    cpms.add(String.valueOf(loadedRequest.first.getCpm()));
                }

                isAnyRequestLoaded = "true@" + loadedRequests.size();
            }

            // For example, a session start id of 10 with the last reported id 14 gives 4. A
            // current id of 15 with 13 consumed gives 2.
            String extra = psId + "@@" + getEncodedRequestIdForAdUnit(psId) + "@" + (wFRidAtRequestExternal - wFRidAtSessionStart) + "@" + (currentWFRid-wFRidAtConsumption) + "@" + ExternalCustomAdapterController.getInstance().getLoadCountForAdUnit(psId);

            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "request_compare", String.join("@", names), String.join("@", cpms), isAnyRequestLoaded, extra);
        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: sendRequestCompareTracking: error: " + e));
        }
    }

    public void sendLoadMaxSuccessTracking( String psId, String currentRequestAspId, Pair<PlacementInfo, NetworkInterface> info){
        try {
            String extra = psId + "@" + currentRequestAspId + "@" + getEncodedRequestIdForAdUnit(psId) + "@" + info.first.getPlacementId();
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "load_max", info.first.getNetworkName(), "", String.valueOf(info.first.getCpm()), extra);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: sendLoadMaxSuccessTracking: error: " + e));
        }
    }

    /**
     * Ids containing "ps custom network" in any case return immediately. Every other call counts
     * one not-shown event against each loaded ad.
     */
    public void incrementAdNotShownAndDestroy(String placementId){
        if(placementId.toLowerCase().contains("PS Custom Network".toLowerCase())) return;
        boolean changeEventDetected = false;
        List<Pair<PlacementInfo, NetworkInterface>> destroyList = new ArrayList<>();
        for(Pair<PlacementInfo, NetworkInterface> request : loadedRequests){
            request.second.incrementNotShownCount();
            int showCount = request.second.getNotShowCount();
            int threshold = runtimes.getExternalFlowLoadedAdNotShownCount(adTypeTrackingName);
            // For example, a base of 3 plus an increment of 2 for an acknowledged pair destroys it
            // once its count reaches 5. A count of -1 is never destroyed.
            threshold += adUnitsLoadAcknowledged.contains(request) ? runtimes.getExternalFlowLoadSuccessIncrementValue(adTypeTrackingName) :0;
            if(showCount == -1) continue;
            if(showCount >= threshold){
                destroyList.add(request);
            }
        }
        // Destruction happens after the scan so loadedRequests is not changed while it is being
        // iterated. One restart covers every ad destroyed.
        for (Pair<PlacementInfo, NetworkInterface> request : destroyList) {
            destroyRequest(request, true, "not_shown_threshold");
            changeEventDetected = true;
        }
        if(changeEventDetected) restartWaterfall(true);
    }

    /**
     * -1 means no historic CPM, which disables both the ceil skip and the floor stop. It is
     * refreshed on each startWaterfall.
     */
    double historicCpm = -1;

    //wF tracking vars
    long wFStartTime = 0; int wFStartRequestIndex = -1; String wFTypeOnStart = "";

    /**
     * Cancels any previous step task, so only one main scheduler is active. The new task first
     * runs after initialDelay seconds, then runs again at the configured gap measured from the end
     * of each run.
     */
    void createMainWaterfallScheduler(int initialDelay){
        if(mainScheduler != null) mainScheduler.cancel(false);
        mainSchedulerTask = new TimerTask() {
            @Override
            public void run() {
                // The start time is stamped on the first step of an iteration, because
                // loadNextPlacement clears the flag once a placement is requested.
                if(isFreshWaterfallStart) wFStartTime = MediationUtil.getCurrentTimestampMs();
                loadNextPlacement();
            }
        };
        mainScheduler = scheduledExecutorService.scheduleWithFixedDelay(mainSchedulerTask, initialDelay, runtimes.getExternalFlowNextLineRequestGap(adTypeTrackingName), TimeUnit.SECONDS);
    }

    protected synchronized void loadNextPlacement(){
        currentWFRequestIndex += 1;
        // Running past the end marks the end as reached, so the next iteration is tracked as
        // "retry_iteration".
        if (currentWFRequestIndex >= currentWFConfig.size()) { prevIterationWFEndReached = true; handleWaterFallCompletion(); return;}

        // If this placement is already loaded, the iteration ends without marking the end as
        // reached.
        if(isPlacementLoaded(currentWFConfig.get(currentWFRequestIndex)))
        {
            handleWaterFallCompletion();
            return;
        }

        //for historic cpm
        double floor = runtimes.getExternalFlowFloorMultiplier(adTypeTrackingName);
        PlacementInfo currentRequestInfo = currentWFConfig.get(currentWFRequestIndex);
        new StringBuilder().append("mediation log: max: customAdapter: historicCpm: Checking floor: Floor value: ").append(historicCpm * floor).append(" current cpm: ").append(currentRequestInfo.getCpm());
        // For example, historic 2.0 with a floor multiplier of 0.5 stops the iteration at the
        // first placement priced under 1.0, counting it as end reached.
        if(historicCpm != -1 && floor != -1 && currentRequestInfo.getCpm() < historicCpm * floor) {
            prevIterationWFEndReached = true;
            handleWaterFallCompletion();
            return;
        }

        // At the live-request cap, the oldest live pair is recorded as "live_request_threshold"
        // and destroyed. Each step makes room for only this one request.
        if (liveRequests.size() >= runtimes.getExternalFlowMaxLiveRequest(adTypeTrackingName)) {
            createRequestTrackingDetails (liveRequests.get(0).first.getPlacementId(), currentWFRid, MediationUtil.getTimeDifference(liveRequests.get(0).second.getLoadRequestTime()), "live_request_threshold");
            destroyRequest(liveRequests.get(0), false, "");
        }

        // Only the first placement requested in an iteration sends "request_external_start",
        // labelled new or retry.
        if (isFreshWaterfallStart)
        {
            PlacementInfo info = currentWFConfig.get(currentWFRequestIndex);
            wFTypeOnStart = prevIterationWFEndReached ? "retry_iteration" : "new_iteration";
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "request_external_start", info.getPlacementId(), "", wFTypeOnStart, String.valueOf(currentWFRid));
            isFreshWaterfallStart = false;
        }

        prevIterationWFEndReached = false;

        loadAdForPlacement(currentWFConfig.get(currentWFRequestIndex));
    }

    /**
     * Has no effect when no iteration is running. It cancels the step task and sends iteration and
     * load_fail tracking. It then restarts without reset, so all live requests are destroyed and
     * the next iteration uses the backoff delay.
     */
    void handleWaterFallCompletion(){
        if(!isWFRunning) return;
        mainScheduler.cancel(false);
        isWFRunning = false;

        fireWaterFallIterationTracking(currentWFRid);

        sendWFLoadFailTracking();

        restartWaterfall(false);
    }

    void sendWFLoadFailTracking(){
        String loadTime = String.valueOf(MediationUtil.getTimeDifference(wFStartTime));
        // Counts requests made in the iteration. For example, start index -1 running past the end
        // of five entries gives 5-(-1)-1=5, and a floor stop at index 3 gives 3.
        String extra = "@" + (currentWFRequestIndex-wFStartRequestIndex-1) + "@" + currentWFRid;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "load_fail", "", loadTime, wFTypeOnStart, extra);
    }

    /**
     * Has no effect while running or with an empty config. currentWFRequestIndex is not reset
     * here: restartWaterfall sets it to -1 first, while a direct call continues from its current
     * value.
     */
    public void startWaterfall(boolean restart){
        if(isWFRunning) return;
        if(currentWFConfig == null || currentWFConfig.isEmpty()) return;

        clearPlacementDataForWaterFallIteration();

        CustomAdapterUserData adapterUserData = CustomAdapterController.getInstance().getCustomAdapterUserData();
        adapterUserData.incrementExternalWFRequestIdForAdType(adTypeTrackingName);
        currentWFRid = adapterUserData.getExternalWFRequestIdForAdType(adTypeTrackingName);
        isWFRunning = true;
        new StringBuilder().append("mediation log: max: customAdapter: external: scheduling new waterfall iteration for adType: ").append(adTypeTrackingName);
        isFreshWaterfallStart = true;

        historicCpm = ExternalCustomAdapterController.getInstance().getHistoricCpmAverage(adTypeTrackingName);

        new StringBuilder().append("mediation log: max: customAdapter: historicCpm: current historic cpm for user is: ").append(historicCpm).append(" adType: ").append(adTypeTrackingName);

        incrementWFIndexForCeil();
        wFStartRequestIndex = currentWFRequestIndex;

        createMainWaterfallScheduler(scheduleInitialDelay);

        // Backoff: from a delay of 4, successive non-restart starts wait 4, 8, 16, 32, 64, 64. A
        // restart, or a delay of zero, sets the next delay to 1.
        if(restart || scheduleInitialDelay == 0) scheduleInitialDelay = 1;
        else scheduleInitialDelay = Math.min(scheduleInitialDelay*2,64);
    }

    /**
     * Moves the index to the last entry in the leading run priced above historicCpm times the ceil
     * multiplier. For example, historic 2.0 and ceil 1.5 give 3.0, so CPMs [5, 4, 3, 2] set the
     * index to 1 and the first request is the 3.0 placement.
     */
    void incrementWFIndexForCeil(){
        try {
            if (historicCpm == -1) return;
            double ceil = runtimes.getExternalFlowCeilMultiplier(adTypeTrackingName);
            if (ceil == -1) return;
            for (int i = 0; i < currentWFConfig.size(); i++) {
                if (currentWFConfig.get(i).getCpm() > historicCpm * ceil) currentWFRequestIndex = i;
                else break;
            }
            new StringBuilder().append("mediation log: max: customAdapter: historicCpm: start point for waterfall after ceil application is: ").append(currentWFRequestIndex+1).append(" Ceil Value: ").append(historicCpm * ceil);
        }
        catch (Exception e){
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: incrementValidWFForCeil: error: " + e));
        }
    }

    /**
     * -1 when no ad is being shown.
     */
    public double getShownPlacementCpm() {
        if (currentShownRequest == null) return -1;
        return currentShownRequest.first.getCpm();
    }

}
