/*
 * Maps one date string to a day type, with the date as the only key, so each date holds at most
 * one type.
 */
package com.melnonex.smarklocking.db;

/** Day type of one date; key is {@code date}. Table PERIOD_CONFIG_ENTITY. */
public class PeriodConfigEntity {

    private String date;
    /**
     * Primitive int, so an unset type reads as 0.
     */
    private int type;

    public PeriodConfigEntity() {
    }

    public PeriodConfigEntity(String date, int type) {
        this.date = date;
        this.type = type;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
