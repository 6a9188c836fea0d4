// Stand-in for the Baidu map SDK (a map renderer): the map view used in layouts
// (<com.baidu.mapapi.map.MapView>). It holds one BaiduMap; it draws no tiles, only a plain
// background, so the life-cycle calls have nothing to do.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
