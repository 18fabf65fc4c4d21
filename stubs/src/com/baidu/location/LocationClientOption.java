// Stand-in for the Baidu location SDK: the client's options, stored; the client reads the scan span.
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String coorType;
    private int scanSpan;
    private String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Stored only: fixes are not converted to this coordinate type, as the SDK converts them.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
