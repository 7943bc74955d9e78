// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.HashMap;

/** One responsive rule: options applied when the condition holds. */
public class HIRules {
    private HICondition condition;
    private HashMap<String, Object> chartOptions;

    public HICondition getCondition() {
        return condition;
    }

    public void setCondition(HICondition condition) {
        this.condition = condition;
    }

    public HashMap<String, Object> getChartOptions() {
        return chartOptions;
    }

    public void setChartOptions(HashMap<String, Object> chartOptions) {
        this.chartOptions = chartOptions;
    }
}
