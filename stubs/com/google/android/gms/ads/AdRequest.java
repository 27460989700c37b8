// Stand-in for the ads SDK's AdRequest: the ad service can't be had here. It only carries the
// test devices that the app names; nothing is fetched.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Carries only test devices, while the ads SDK's request also carries keywords and other
 * targeting.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = Collections.unmodifiableSet(testDevices);
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<String>(testDevices));
        }
    }

    @Override
    public String toString() {
        return "AdRequest" + testDevices;
    }
}
