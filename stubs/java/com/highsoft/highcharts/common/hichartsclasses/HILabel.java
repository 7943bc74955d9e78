// Stand-in for Highcharts Android (com.highsoft.highcharts), a chart renderer not rebuilt here:
// a plain option bean that keeps what it is given, with only the members the app calls.
package com.highsoft.highcharts.common.hichartsclasses;

/** The series label. */
public class HILabel {
    private Boolean connectorAllowed;

    public Boolean getConnectorAllowed() {
        return connectorAllowed;
    }

    public void setConnectorAllowed(Boolean connectorAllowed) {
        this.connectorAllowed = connectorAllowed;
    }
}
