// Stand-in for the Baidu map SDK (a map renderer): a change to a map's status, made by
// MapStatusUpdateFactory and applied with BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    private final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }

    /** The status the map has after this update. */
    MapStatus getStatus() {
        return status;
    }
}
