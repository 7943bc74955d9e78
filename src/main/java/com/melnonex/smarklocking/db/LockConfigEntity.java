/*
 * A plain bean for one terminal's lock settings, filled field by field through the setters or all
 * at once by the ten-argument constructor. MainActivity.unlock looks a row up by terminalId and
 * reads useTime from it.
 */
package com.melnonex.smarklocking.db;

/** Lock configuration of one terminal; key is {@code terminalId}. Table LOCK_CONFIG_ENTITY. */
public class LockConfigEntity {

    private String terminalId;
    /**
     * Minutes kept as text. MainActivity parses it with Integer.parseInt, so it must hold only an
     * optional sign and decimal digits, such as "30"; null counts as 0 minutes.
     */
    private String useTime;
    /**
     * The int fields are primitives, so an unset value reads as 0, not null.
     */
    private int unlockRule;
    private String goal;
    private int unlockDayLimit;
    private int urgentDayLimit;
    private int urgentTime;
    private String updateTime;
    private String createTime;
    private int status;

    /**
     * Leaves the strings null and the ints 0 until the setters run.
     */
    public LockConfigEntity() {
    }

    /**
     * unlockDayLimit, urgentDayLimit and urgentTime are three ints in a row, so the compiler
     * cannot catch them passed in the wrong order.
     */
    public LockConfigEntity(String terminalId, String useTime, int unlockRule, String goal,
            int unlockDayLimit, int urgentDayLimit, int urgentTime, String updateTime,
            String createTime, int status) {
        this.terminalId = terminalId;
        this.useTime = useTime;
        this.unlockRule = unlockRule;
        this.goal = goal;
        this.unlockDayLimit = unlockDayLimit;
        this.urgentDayLimit = urgentDayLimit;
        this.urgentTime = urgentTime;
        this.updateTime = updateTime;
        this.createTime = createTime;
        this.status = status;
    }

    public String getTerminalId() {
        return this.terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Returns the raw text; the caller does the parsing and applies the null-as-zero rule.
     */
    public String getUseTime() {
        return this.useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public int getUnlockRule() {
        return this.unlockRule;
    }

    public void setUnlockRule(int unlockRule) {
        this.unlockRule = unlockRule;
    }

    public String getGoal() {
        return this.goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public int getUnlockDayLimit() {
        return this.unlockDayLimit;
    }

    public void setUnlockDayLimit(int unlockDayLimit) {
        this.unlockDayLimit = unlockDayLimit;
    }

    public int getUrgentDayLimit() {
        return this.urgentDayLimit;
    }

    public void setUrgentDayLimit(int urgentDayLimit) {
        this.urgentDayLimit = urgentDayLimit;
    }

    public int getUrgentTime() {
        return this.urgentTime;
    }

    public void setUrgentTime(int urgentTime) {
        this.urgentTime = urgentTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
