// Stand-in for the old Google Mobile Ads com.google.android.gms.ads.AdRequest (not served here).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    /**
     * Never read here; the SDK serves test ads to these devices.
     */
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        this.testDevices = builder.testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
