// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;
import java.util.ArrayList;

/** A series of values; HILine and HIColumn are its chart types. */
public class HISeries {
    private String name;
    private HIColor color;
    private ArrayList data;
    private HILabel label;
    private Number pointStart;
    private HIDataLabels dataLabels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HIColor getColor() {
        return color;
    }

    public void setColor(HIColor color) {
        this.color = color;
    }

    public ArrayList getData() {
        return data;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public HILabel getLabel() {
        return label;
    }

    public void setLabel(HILabel label) {
        this.label = label;
    }

    public Number getPointStart() {
        return pointStart;
    }

    public void setPointStart(Number pointStart) {
        this.pointStart = pointStart;
    }

    public HIDataLabels getDataLabels() {
        return dataLabels;
    }

    public void setDataLabels(HIDataLabels dataLabels) {
        this.dataLabels = dataLabels;
    }
}
