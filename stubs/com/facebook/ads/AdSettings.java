// Stand-in for the ad SDK's settings: keeps the registered test device ids.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static final List<String> testDevices = new ArrayList<String>();

    public static synchronized void addTestDevices(List<String> devices) {
        for (String device : devices) {
            if (!testDevices.contains(device)) {
                testDevices.add(device);
            }
        }
    }
}
