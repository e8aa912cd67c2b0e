package com.google.android.gms.ads;

import java.util.List;

// Stand-in for the ad request settings; the local ads ignore them.
public class RequestConfiguration {

    public static class Builder {

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
