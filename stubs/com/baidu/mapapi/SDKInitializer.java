// Stand-in for the Baidu map SDK (a map renderer): SDK start-up. It only remembers the
// application context; nothing else needs setting up because the stand-in draws no map tiles.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
