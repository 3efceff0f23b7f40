/* Stand-in for the InMobi SDK's InMobiUserDataModel (com.inmobi.unifiedId): a plain local replacement written from this app's calls; no network. */
package com.inmobi.unifiedId;

public final class InMobiUserDataModel {
    final InMobiUserDataTypes emailId;

    private InMobiUserDataModel(InMobiUserDataTypes emailId) {
        this.emailId = emailId;
    }

    public static final class Builder {
        private InMobiUserDataTypes emailId;

        public Builder() {
        }

        public Builder emailId(InMobiUserDataTypes value) {
            this.emailId = value;
            return this;
        }

        public InMobiUserDataModel build() {
            return new InMobiUserDataModel(emailId);
        }
    }
}
