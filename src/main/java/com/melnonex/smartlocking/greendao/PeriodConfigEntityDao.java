/*
 * Maps PeriodConfigEntity objects to a two-column table keyed by DATE text, holding one int type
 * per date. Because the text itself is the primary key, there is at most one row per distinct
 * string. The same day written in two different text forms becomes two separate keys.
 */
package com.melnonex.smartlocking.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnonex.smarklocking.db.PeriodConfigEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "PERIOD_CONFIG_ENTITY"; primary key DATE (TEXT). */
public class PeriodConfigEntityDao extends AbstractDao<PeriodConfigEntity, String> {

    public static final String TABLENAME = "PERIOD_CONFIG_ENTITY";

    /** Columns of the table, in column order (the ordinal is the column index). */
    public static class Properties {
        /**
         * The key is a String, not a date type, so SQLite compares and orders it as text;
         * zero-padded year-month-day strings then sort in calendar order.
         */
        public static final Property Date = new Property(0, String.class, "date", true, "DATE");
        public static final Property Type = new Property(1, int.class, "type", false, "TYPE");
    }

    public PeriodConfigEntityDao(DaoConfig config) {
        super(config);
    }

    public PeriodConfigEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DATE is TEXT PRIMARY KEY NOT NULL, so a second plain insert with the same date string
        // fails unless the caller replaces or updates instead.
        db.execSQL("CREATE TABLE " + constraint + "\"PERIOD_CONFIG_ENTITY\" (" +
                "\"DATE\" TEXT PRIMARY KEY NOT NULL ," + // 0: date
                "\"TYPE\" INTEGER NOT NULL );"); // 1: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERIOD_CONFIG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PeriodConfigEntity entity) {
        // clearBindings stops a null date from reusing the previous row's value; the unbound key
        // then hits the NOT NULL constraint.
        stmt.clearBindings();

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }
        // type is a primitive int and always bound, as its NOT NULL column requires.
        stmt.bindLong(2, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PeriodConfigEntity entity) {
        stmt.clearBindings();

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }
        stmt.bindLong(2, entity.getType());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public PeriodConfigEntity readEntity(Cursor cursor, int offset) {
        PeriodConfigEntity entity = new PeriodConfigEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // date
                cursor.getInt(offset + 1) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PeriodConfigEntity entity, int offset) {
        entity.setDate(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(PeriodConfigEntity entity, long rowId) {
        // The key is the date set by the caller, so SQLite's row id is discarded.
        return entity.getDate();
    }

    @Override
    public String getKey(PeriodConfigEntity entity) {
        if (entity != null) {
            return entity.getDate();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PeriodConfigEntity entity) {
        // A null date means the entity has no key and cannot be loaded, updated or deleted by key.
        return entity.getDate() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
