/* Stand-in for Firebase Remote Config's settings class (FirebaseRemoteConfigSettings), imported by this app under the disguised name v4.ConfigSettings: a plain local replacement written from this app's calls; no network. */
package v4;

public class ConfigSettings {

    final long minimumFetchIntervalInSeconds;

    ConfigSettings(Builder builder) {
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

        public ConfigSettings build() {
            return new ConfigSettings(this);
        }
    }
}
