/*
 * Holds one terminal's lock window, tied to it by terminalId, with a day type beside the start and
 * end times.
 */
package com.melnonex.smarklocking.db;

/** One lock time window ("HHmm" start/end); key is the autoincrement {@code id}. Table LOCK_TIME_ENTITY. */
public class LockTimeEntity {

    /**
     * A boxed Long, so a new row can carry null and get its id from the autoincrement on insert.
     */
    private Long id;
    private String terminalId;
    /**
     * Primitive, so an unset day type reads as 0.
     */
    private int type;
    /**
     * Kept as text. With four digits each, "0830" sorts before "1745" as a string just as it does
     * as a time.
     */
    private String start;
    private String end;

    public LockTimeEntity() {
    }

    public LockTimeEntity(Long id, String terminalId, int type, String start, String end) {
        this.id = id;
        this.terminalId = terminalId;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTerminalId() {
        return this.terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return this.end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
