// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// the view keeps the options it is given and draws nothing, with only the members the app calls.
package com.highsoft.highcharts.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.highsoft.highcharts.common.hichartsclasses.HIOptions;

public class HIChartView extends FrameLayout {

    private HIOptions options;

    public HIChartView(Context context) {
        super(context);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(HIOptions options) {
        this.options = options;
    }

    public HIOptions getOptions() {
        return options;
    }

    /** Asks for the chart to be drawn again from the current options. */
    public void reload() {
        invalidate();
    }
}
