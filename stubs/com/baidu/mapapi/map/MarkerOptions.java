// Stand-in for the Baidu map SDK (a map renderer): the description of a marker (its position and
// picture; z-index and dragging don't apply to a map that is not drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        if (icon == null) {
            throw new IllegalArgumentException("a marker needs an icon");
        }
        return new Marker(position);
    }
}
