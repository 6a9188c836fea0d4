// Stand-in for the Baidu location SDK (a device service): the settings of a LocationClient.
// Only the scan span changes what the stand-in does; the other settings change nothing here.
package com.baidu.location;

public class LocationClientOption {
    public static final int NetWorkFirst = 2;

    private int scanSpan = 0;

    /**
     * Ignored in this stub; the real option keeps the value for LocationClient.
     */
    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String prodName) {
    }

    /** Milliseconds between deliveries while started; below 1000 means one delivery per request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setAddrType(String addrType) {
    }
}
