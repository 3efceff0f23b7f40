/* Stand-in for the Google Mobile Ads SDK's RewardItem (com.google.android.gms.ads.rewarded): a plain local replacement written from this app's calls; no network. */
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the real getAmount and getType.
 */
public interface RewardItem {
}
