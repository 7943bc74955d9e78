// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/** An x axis. */
public class HIXAxis {
    private ArrayList<String> categories;

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }
}
