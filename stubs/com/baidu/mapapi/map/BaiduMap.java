// Stand-in for the Baidu map SDK (a map renderer): the map shown by a MapView. It keeps its
// status (centre and zoom) and markers, which a test reads with getMapStatus() and getMarkers();
// it draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private MapStatus status = new MapStatus.Builder().build();
    private final List<Marker> markers = new ArrayList<Marker>();

    BaiduMap() {
    }

    /** Nothing is drawn, so the type changes nothing. */
    public void setMapType(int mapType) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null && update.getStatus() != null) {
            status = update.getStatus();
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        if (overlay instanceof Marker) {
            markers.add((Marker) overlay);
        }
        return overlay;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Nobody drags a marker on a map that is not drawn: the listener is never called. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }
}
