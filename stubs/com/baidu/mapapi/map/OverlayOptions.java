// Stand-in for the Baidu map SDK (a map renderer): the description of something to put on a map
// with BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
