/*
 * Pairs a source terminal id with a target terminal id; both are plain strings that stay null
 * until set.
 */
package com.melnonex.smarklocking.bean.request;

public final class UsrTerminalCopyReq {
    private String sourceTerminalId;
    private String targetTerminalId;

    public final String getSourceTerminalId() {
        return this.sourceTerminalId;
    }

    public final String getTargetTerminalId() {
        return this.targetTerminalId;
    }

    public final void setSourceTerminalId(String sourceTerminalId) {
        this.sourceTerminalId = sourceTerminalId;
    }

    public final void setTargetTerminalId(String targetTerminalId) {
        this.targetTerminalId = targetTerminalId;
    }
}
