// Stand-in for the Baidu map SDK (a map renderer): SDK start-up. Nothing needs setting up,
// because the stand-in draws no map tiles.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * Does nothing here, unlike the real SDK, which must be initialised before any MapView is
     * made.
     */
    public static void initialize(Context context) {
    }
}
