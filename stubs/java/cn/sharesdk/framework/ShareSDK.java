/*
 * Stand-in for the ShareSDK share service (cn.sharesdk.framework), which no registry serves.
 * A share service is not rebuilt here: initialisation only records the app key. Only the members
 * the app calls are present.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static String appKey;

    private ShareSDK() {
    }

    /**
     * Records the key; nothing is contacted.
     */
    public static void initSDK(Context context, String key) {
        // Context ignored; ShareSDK's initSDK uses it to start.
        appKey = key;
    }
}
