// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain colour value that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common;

public class HIColor {
    private final String hexValue;

    private HIColor(String hexValue) {
        this.hexValue = hexValue;
    }

    /** A colour from a hex string such as "ff0000" (the app passes ""). */
    public static HIColor initWithHexValue(String hex) {
        return new HIColor(hex);
    }

    public String getHexValue() {
        return hexValue;
    }
}
