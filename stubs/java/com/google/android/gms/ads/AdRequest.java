/* Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): an ad request. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            // The ID is ignored.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
