// Stand-in for the AppLovin SDK settings.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();

    /**
     * The ids are only stored here, whereas the AppLovin SDK serves test ads to the listed
     * devices.
     */
    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = new ArrayList<>(ids);
    }
}
