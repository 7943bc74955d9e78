// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

/** The condition of a responsive rule. */
public class HICondition {
    private Number maxWidth;

    public Number getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(Number maxWidth) {
        this.maxWidth = maxWidth;
    }
}
