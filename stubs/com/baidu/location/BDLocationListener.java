// Stand-in for the Baidu location SDK (a device service): the callback a LocationClient delivers
// its results to, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
