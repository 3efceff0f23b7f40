/*
 * Caches one Tapjoy placement per name and keeps its content and currency balance refreshed. get
 * creates a wrapper the first time a key is seen, and its constructor builds a placement with a
 * listener and requests content. Later calls return the cached instance. The listener re-checks
 * the currency balance after a request succeeds, a reward is requested or content is dismissed,
 * and on a dismiss it also requests fresh content.
 */
package in.mellavo.common;

import android.content.Context;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.controller.Mediation;

import java.util.HashMap;

public class TapjoyContent {
    public static void checkTapjoyCash() {
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }

    /**
     * Created lazily in get and keyed by placement name, so each name maps to one instance.
     */
    static HashMap<String,TapjoyContent> contentMap;

    public static TapjoyContent get(Context context, String key) {

        if(contentMap == null){
            contentMap = new HashMap<>();
        }
        if(!contentMap.containsKey(key)){
            // The constructor has already requested content, so the requestContent call below
            // repeats the request only if content is still unavailable.
            TapjoyContent tC = new TapjoyContent(context,key);
            contentMap.put(key,tC);
            tC.key = key;
            tC.requestContent();
        }
        return (contentMap.get(key));
    }

    private TapjoyContent() {}

    private TapjoyContent(Context context,String placementName){


        TJPlacementListener listener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                checkTapjoyCash();
            }
            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

            }
            @Override
            public void onContentReady(TJPlacement tjPlacement) {

            }
            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("other_screens");
            }
            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                try {
                    // This reads the placement field assigned below. The listener can only fire
                    // after the requestContent call that follows that assignment.
                    placement.requestContent();
                    Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

            }
            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                checkTapjoyCash();
            }
            @Override
            public void onClick(TJPlacement tjPlacement) {

            }
        };
        placement = new TJPlacement(context,placementName,listener);
        placement.requestContent();
    }

    String key;
    TJPlacement placement;

    public boolean isContentReady(){
        return placement.isContentReady();
    }

    public void requestContent(){
        // A new request is skipped while content is already available.
        if(!placement.isContentAvailable()){
            placement.requestContent();
        }
    }
    public void showContent(){
        // Mediation is marked as paused, with true and "-1" as its arguments, before the content
        // is shown.
        Mediation.getInstance().setIsAdAppPause(true, "-1");
        placement.showContent();
    }
}
