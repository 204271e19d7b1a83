/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting start-up, which no registry
 * serves. with() does nothing but keep the kits; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = new ArrayList<Kit>(Arrays.asList(kits));
    }

    /**
     * Context ignored, kits never started; Fabric initialises each kit here.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
