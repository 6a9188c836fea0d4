// Stand-in for the Baidu map SDK (a map renderer): the map shown by a MapView. It keeps its type,
// status (centre and zoom) and markers, which a test reads with getMapType(), getMapStatus() and
// getMarkers(); it draws nothing. dragMarker(...) plays a user's drag of a draggable marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus status = new MapStatus.Builder().build();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerDragListener dragListener;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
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
        Overlay overlay = options.createOverlay(this);
        if (overlay instanceof Marker) {
            markers.add((Marker) overlay);
        }
        return overlay;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.dragListener = listener;
    }

    /** Plays a drag of the marker to the given point; only draggable markers move. */
    public boolean dragMarker(Marker marker, LatLng to) {
        if (marker == null || !marker.isDraggable() || !markers.contains(marker)) {
            return false;
        }
        OnMarkerDragListener l = dragListener;
        if (l != null) {
            l.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (l != null) {
            l.onMarkerDrag(marker);
            l.onMarkerDragEnd(marker);
        }
        return true;
    }
}
