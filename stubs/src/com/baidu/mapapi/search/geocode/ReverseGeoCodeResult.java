// Stand-in for the Baidu geocoder: the address of a position, which is the address setting
// (system property js.location.addr).
package com.baidu.mapapi.search.geocode;

import com.baidu.location.StandInPosition;

public class ReverseGeoCodeResult {
    public String getAddress() {
        return StandInPosition.addr();
    }
}
