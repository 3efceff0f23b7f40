/* Stand-in for the InMobi SDK's InMobiUserDataTypes (com.inmobi.unifiedId): a plain local replacement written from this app's calls; no network. */
package com.inmobi.unifiedId;

public final class InMobiUserDataTypes {
    final String sha256;

    private InMobiUserDataTypes(String sha256) {
        this.sha256 = sha256;
    }

    public static final class Builder {
        private String sha256;

        public Builder() {
        }

        public Builder sha256(String value) {
            this.sha256 = value;
            return this;
        }

        public InMobiUserDataTypes build() {
            return new InMobiUserDataTypes(sha256);
        }
    }
}
