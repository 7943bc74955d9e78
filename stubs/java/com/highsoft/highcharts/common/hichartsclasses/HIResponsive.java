// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/** Responsive rules. */
public class HIResponsive {
    private ArrayList<HIRules> rules;

    public ArrayList<HIRules> getRules() {
        return rules;
    }

    public void setRules(ArrayList<HIRules> rules) {
        this.rules = rules;
    }
}
