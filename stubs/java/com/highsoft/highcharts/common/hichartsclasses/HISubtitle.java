// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

/** The chart subtitle. */
public class HISubtitle {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
