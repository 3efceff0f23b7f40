/* Stand-in for Firebase Remote Config's settings class (com.google.firebase.remoteconfig): a plain local replacement written from this app's calls; no network. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    final long minimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum fetch interval " + seconds + " is negative");
            }
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
