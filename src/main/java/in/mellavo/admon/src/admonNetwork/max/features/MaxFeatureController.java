/*
 * Holds one shared set of MAX feature objects: selective init, ad sound, app-open ad unit caching
 * and banner load-fail retry. All four are built together when the singleton is first requested.
 * Callers get the instance, call init once so each feature reads its settings, and then reach the
 * features through the getters.
 */
package in.mellavo.admon.src.admonNetwork.max.features;

import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.features.adsSoundController.AdsSoundController;
import in.mellavo.admon.src.admonNetwork.max.features.appOpen.caching.AppOpenAdUnitCaching;
import in.mellavo.admon.src.admonNetwork.max.features.banner.loadFailRetry.BannerLoadFailRetry;
import in.mellavo.admon.src.admonNetwork.max.features.selectiveInit.SelectiveInit;
import in.mellavo.admon.src.controller.Mediation;

public class MaxFeatureController{

    private static MaxFeatureController maxFeatureController;
    private boolean initDone = false;

    private SelectiveInit selectiveInit;
    private AdsSoundController adsSoundController;
    private AppOpenAdUnitCaching appOpenAdUnitCaching;
    private BannerLoadFailRetry bannerLoadFailRetry;

    private MaxFeatureController(Mediation mediation, MaxAds maxAdn){
        if(selectiveInit == null) selectiveInit = new SelectiveInit(mediation, maxAdn);
        if(adsSoundController == null) adsSoundController = new AdsSoundController(mediation);
        if(appOpenAdUnitCaching == null) appOpenAdUnitCaching = new AppOpenAdUnitCaching(mediation);
        if(bannerLoadFailRetry == null) bannerLoadFailRetry = new BannerLoadFailRetry();
    }

    /**
     * Lazy singleton: the mediation and MaxAds from the first call are kept, and arguments passed
     * on later calls are ignored.
     */
    public static MaxFeatureController getMaxFeatureControllerInstance(Mediation mediation, MaxAds maxAdn){
        if(maxFeatureController == null){
            maxFeatureController = new MaxFeatureController(mediation, maxAdn);
        }
        return maxFeatureController;
    }

    public AdsSoundController getAdsSoundControllerInstance(){ return adsSoundController; }

    public AppOpenAdUnitCaching getAppOpenCachingInstance(){ return appOpenAdUnitCaching; }

    public BannerLoadFailRetry getBannerLoadFailRetryInstance(){ return bannerLoadFailRetry; }

    public SelectiveInit getSelectiveInitInstance(){ return selectiveInit; }

    /**
     * Runs each feature's setup once, in a fixed order, and later calls return at once. initDone
     * is set only after all four finish, so an exception from one leaves it false and a later call
     * reruns all four.
     */
    public void init(){
        if(initDone) return;

        selectiveInit.init();

        adsSoundController.init();

        appOpenAdUnitCaching.init();

        bannerLoadFailRetry.initialize();

        initDone = true;
    }
}
