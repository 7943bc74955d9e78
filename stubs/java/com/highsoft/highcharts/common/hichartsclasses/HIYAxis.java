// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

/** A y axis. */
public class HIYAxis {
    private HITitle title;
    private Number tickInterval;

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public Number getTickInterval() {
        return tickInterval;
    }

    public void setTickInterval(Number tickInterval) {
        this.tickInterval = tickInterval;
    }
}
