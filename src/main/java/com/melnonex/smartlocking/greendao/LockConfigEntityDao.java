/*
 * Maps LockConfigEntity objects to rows of a ten-column table keyed by a caller-supplied text
 * terminal id. Writes go through the bindValues pair, which fill the statement's 1-based
 * parameters from the entity. Reads go through readEntity, which pulls the same columns back by
 * cursor offset. Both sides depend on the column order fixed in Properties and in the CREATE TABLE
 * text.
 */
package com.melnonex.smartlocking.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnonex.smarklocking.db.LockConfigEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "LOCK_CONFIG_ENTITY"; primary key TERMINAL_ID (TEXT). */
public class LockConfigEntityDao extends AbstractDao<LockConfigEntity, String> {

    public static final String TABLENAME = "LOCK_CONFIG_ENTITY";

    /** Columns of the table, in column order (the ordinal is the column index). */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal must match the column's position in createTable and the cursor offsets
         * below.
         */
        public static final Property TerminalId = new Property(0, String.class, "terminalId", true, "TERMINAL_ID");
        public static final Property UseTime = new Property(1, String.class, "useTime", false, "USE_TIME");
        public static final Property UnlockRule = new Property(2, int.class, "unlockRule", false, "UNLOCK_RULE");
        public static final Property Goal = new Property(3, String.class, "goal", false, "GOAL");
        public static final Property UnlockDayLimit = new Property(4, int.class, "unlockDayLimit", false, "UNLOCK_DAY_LIMIT");
        public static final Property UrgentDayLimit = new Property(5, int.class, "urgentDayLimit", false, "URGENT_DAY_LIMIT");
        public static final Property UrgentTime = new Property(6, int.class, "urgentTime", false, "URGENT_TIME");
        public static final Property UpdateTime = new Property(7, String.class, "updateTime", false, "UPDATE_TIME");
        public static final Property CreateTime = new Property(8, String.class, "createTime", false, "CREATE_TIME");
        public static final Property Status = new Property(9, int.class, "status", false, "STATUS");
    }

    public LockConfigEntityDao(DaoConfig config) {
        super(config);
    }

    public LockConfigEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, and calling it on an
        // existing table does nothing. Without it, an existing table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The five int fields are declared NOT NULL because a primitive cannot hold null, while
        // String fields other than the key may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_CONFIG_ENTITY\" (" +
                "\"TERMINAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: terminalId
                "\"USE_TIME\" TEXT," + // 1: useTime
                "\"UNLOCK_RULE\" INTEGER NOT NULL ," + // 2: unlockRule
                "\"GOAL\" TEXT," + // 3: goal
                "\"UNLOCK_DAY_LIMIT\" INTEGER NOT NULL ," + // 4: unlockDayLimit
                "\"URGENT_DAY_LIMIT\" INTEGER NOT NULL ," + // 5: urgentDayLimit
                "\"URGENT_TIME\" INTEGER NOT NULL ," + // 6: urgentTime
                "\"UPDATE_TIME\" TEXT," + // 7: updateTime
                "\"CREATE_TIME\" TEXT," + // 8: createTime
                "\"STATUS\" INTEGER NOT NULL );"); // 9: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists a missing table is ignored; without it, dropping a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_CONFIG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockConfigEntity entity) {
        // clearBindings comes first so that, when a statement is reused, a null field skipped
        // below does not keep the previous row's value.
        stmt.clearBindings();

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            // Parameter indexes are 1-based, so column ordinal n binds at n+1: terminalId (ordinal
            // 0) at 1, status (ordinal 9) at 10. A null string is skipped and stays NULL.
            stmt.bindString(1, terminalId);
        }

        String useTime = entity.getUseTime();
        if (useTime != null) {
            stmt.bindString(2, useTime);
        }
        stmt.bindLong(3, entity.getUnlockRule());

        String goal = entity.getGoal();
        if (goal != null) {
            stmt.bindString(4, goal);
        }
        stmt.bindLong(5, entity.getUnlockDayLimit());
        stmt.bindLong(6, entity.getUrgentDayLimit());
        stmt.bindLong(7, entity.getUrgentTime());

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(8, updateTime);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }
        stmt.bindLong(10, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockConfigEntity entity) {
        stmt.clearBindings();

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            stmt.bindString(1, terminalId);
        }

        String useTime = entity.getUseTime();
        if (useTime != null) {
            stmt.bindString(2, useTime);
        }
        stmt.bindLong(3, entity.getUnlockRule());

        String goal = entity.getGoal();
        if (goal != null) {
            stmt.bindString(4, goal);
        }
        stmt.bindLong(5, entity.getUnlockDayLimit());
        stmt.bindLong(6, entity.getUrgentDayLimit());
        stmt.bindLong(7, entity.getUrgentTime());

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(8, updateTime);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }
        stmt.bindLong(10, entity.getStatus());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so this entity's columns can sit after other columns
        // in the row; a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LockConfigEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; int columns use getInt directly since their
        // NOT NULL constraint keeps NULL out.
        LockConfigEntity entity = new LockConfigEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // terminalId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // useTime
                cursor.getInt(offset + 2), // unlockRule
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // goal
                cursor.getInt(offset + 4), // unlockDayLimit
                cursor.getInt(offset + 5), // urgentDayLimit
                cursor.getInt(offset + 6), // urgentTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // updateTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // createTime
                cursor.getInt(offset + 9) // status
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LockConfigEntity entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructing
        // readEntity.
        entity.setTerminalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUseTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnlockRule(cursor.getInt(offset + 2));
        entity.setGoal(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnlockDayLimit(cursor.getInt(offset + 4));
        entity.setUrgentDayLimit(cursor.getInt(offset + 5));
        entity.setUrgentTime(cursor.getInt(offset + 6));
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
    }

    @Override
    protected final String updateKeyAfterInsert(LockConfigEntity entity, long rowId) {
        // The text key is set by the caller before insert, so the SQLite row id is ignored and the
        // entity's own terminal id is returned as the key.
        return entity.getTerminalId();
    }

    @Override
    public String getKey(LockConfigEntity entity) {
        if (entity != null) {
            return entity.getTerminalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LockConfigEntity entity) {
        // An entity with a null terminal id counts as keyless; because the key column is NOT NULL,
        // inserting such an entity fails.
        return entity.getTerminalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
