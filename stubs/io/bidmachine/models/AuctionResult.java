/* Stand-in for the BidMachine SDK's AuctionResult (io.bidmachine.models): a plain local replacement written from this app's calls; no network. */
package io.bidmachine.models;

public interface AuctionResult {
    double getPrice();

    String getCreativeId();
}
