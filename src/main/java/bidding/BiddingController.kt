package bidding

/** Bidding tokens for placements. */
interface BiddingController
