// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/** The options of one chart, given to HIChartView.setOptions. */
public class HIOptions {
    private HIChart chart;
    private HICredits credits;
    private HIExporting exporting;
    private HILegend legend;
    private HIPlotOptions plotOptions;
    private HIResponsive responsive;
    private ArrayList<HISeries> series;
    private HISubtitle subtitle;
    private HITitle title;
    private ArrayList<HIXAxis> xAxis;
    private ArrayList<HIYAxis> yAxis;

    public HIChart getChart() {
        return chart;
    }

    public void setChart(HIChart chart) {
        this.chart = chart;
    }

    public HICredits getCredits() {
        return credits;
    }

    public void setCredits(HICredits credits) {
        this.credits = credits;
    }

    public HIExporting getExporting() {
        return exporting;
    }

    public void setExporting(HIExporting exporting) {
        this.exporting = exporting;
    }

    public HILegend getLegend() {
        return legend;
    }

    public void setLegend(HILegend legend) {
        this.legend = legend;
    }

    public HIPlotOptions getPlotOptions() {
        return plotOptions;
    }

    public void setPlotOptions(HIPlotOptions plotOptions) {
        this.plotOptions = plotOptions;
    }

    public HIResponsive getResponsive() {
        return responsive;
    }

    public void setResponsive(HIResponsive responsive) {
        this.responsive = responsive;
    }

    public ArrayList<HISeries> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<HISeries> series) {
        this.series = series;
    }

    public HISubtitle getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(HISubtitle subtitle) {
        this.subtitle = subtitle;
    }

    public HITitle getTitle() {
        return title;
    }

    public void setTitle(HITitle title) {
        this.title = title;
    }

    public ArrayList<HIXAxis> getXAxis() {
        return xAxis;
    }

    public void setXAxis(ArrayList<HIXAxis> xAxis) {
        this.xAxis = xAxis;
    }

    public ArrayList<HIYAxis> getYAxis() {
        return yAxis;
    }

    public void setYAxis(ArrayList<HIYAxis> yAxis) {
        this.yAxis = yAxis;
    }
}
