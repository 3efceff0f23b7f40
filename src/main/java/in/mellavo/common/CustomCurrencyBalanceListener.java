/*
 * Receives the currency balance reply, passes only the balance to Ads.updateTapjoyCash, and
 * reports failures to Analytics.
 */
package in.mellavo.common;

import com.tapjoy.TJGetCurrencyBalanceListener;

/**
 * Hands the Tapjoy currency balance to the game.
 */
public class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        // The currency name is not used, so every currency's balance reaches the same call.
        Ads.updateTapjoyCash(balance);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        Analytics.sendReport("Tapjoy currency balance failed: " + error);
    }
}
