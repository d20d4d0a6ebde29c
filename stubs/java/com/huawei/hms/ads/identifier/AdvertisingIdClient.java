// Stand-in for Huawei's ads-identifier client (not served by the registries this build reaches):
// the id comes from the HMS Core service of a Huawei phone, which this host doesn't have, so the
// request fails as it does on a phone without HMS.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core is not installed");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
