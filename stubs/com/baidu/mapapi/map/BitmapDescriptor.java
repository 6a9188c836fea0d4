// Stand-in for the Baidu map SDK (a map renderer): the picture of a marker (the stand-in draws
// none).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
