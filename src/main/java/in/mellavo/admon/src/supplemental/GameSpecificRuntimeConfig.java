/*
 * Holds the ordered runtime keys and the cohort flag that GameSpecificRuntime builds; both fields
 * are final, and the list reference is kept exactly as passed.
 */
package in.mellavo.admon.src.supplemental;

import java.util.List;

/**
 * Layout of one game's runtime string: the key of each ":"-separated part, in order, and whether
 * the first two parts are the payer and non-payer cohort buckets.
 */
public class GameSpecificRuntimeConfig {
    public final List<String> runtimesToLoad;
    public final boolean isCohortBucketEnabled;

    public GameSpecificRuntimeConfig(List<String> runtimesToLoad, boolean isCohortBucketEnabled) {
        this.runtimesToLoad = runtimesToLoad;
        this.isCohortBucketEnabled = isCohortBucketEnabled;
    }
}
