// Stand-in for the Baidu location SDK (a device service): the settings of a LocationClient.
// Only the scan span changes what the stand-in does; the rest is kept as given.
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    private String coorType = "gcj02";
    private int priority = NetWorkFirst;
    private String prodName = "";
    private int scanSpan = 0;
    private String addrType = "";

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdName() {
        return prodName;
    }

    /** Milliseconds between deliveries while started; below 1000 means one delivery per request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getAddrType() {
        return addrType;
    }
}
