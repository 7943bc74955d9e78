/*
 * Maps LockTimeEntity objects to a five-column table whose integer _id key SQLite generates on
 * insert. bindValues and readEntity share one column order, fixed by Properties and createTable.
 * After an insert, the new row id is written back into the entity, so the same object can later be
 * updated or deleted by key.
 */
package com.melnonex.smartlocking.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnonex.smarklocking.db.LockTimeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "LOCK_TIME_ENTITY"; primary key _id (INTEGER AUTOINCREMENT). */
public class LockTimeEntityDao extends AbstractDao<LockTimeEntity, Long> {

    public static final String TABLENAME = "LOCK_TIME_ENTITY";

    /** Columns of the table, in column order (the ordinal is the column index). */
    public static class Properties {
        /**
         * As a Long the key may be null, which marks an entity that has not been inserted yet.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property TerminalId = new Property(1, String.class, "terminalId", false, "TERMINAL_ID");
        public static final Property Type = new Property(2, int.class, "type", false, "TYPE");
        public static final Property Start = new Property(3, String.class, "start", false, "START");
        public static final Property End = new Property(4, String.class, "end", false, "END");
    }

    public LockTimeEntityDao(DaoConfig config) {
        super(config);
    }

    public LockTimeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_TIME_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TERMINAL_ID\" TEXT," + // 1: terminalId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"START\" TEXT," + // 3: start
                "\"END\" TEXT);"); // 4: end
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_TIME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockTimeEntity entity) {
        stmt.clearBindings();

        // A null id is left unbound, so the INTEGER PRIMARY KEY receives NULL and SQLite assigns
        // the next row id; a set id is inserted under exactly that key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            stmt.bindString(2, terminalId);
        }
        // type is a primitive, so it is always bound, matching the NOT NULL declaration of column
        // 3.
        stmt.bindLong(3, entity.getType());

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(4, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(5, end);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LockTimeEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String terminalId = entity.getTerminalId();
        if (terminalId != null) {
            stmt.bindString(2, terminalId);
        }
        stmt.bindLong(3, entity.getType());

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(4, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(5, end);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong reads the INTEGER key; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LockTimeEntity readEntity(Cursor cursor, int offset) {
        LockTimeEntity entity = new LockTimeEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // terminalId
                cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // start
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // end
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LockTimeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTerminalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setStart(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(LockTimeEntity entity, long rowId) {
        // Writes SQLite's new row id into the entity and returns it as the key. For example, the
        // third insert into a fresh table, with no ids set by hand, gets id 3.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LockTimeEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LockTimeEntity entity) {
        // A null id means the entity was never inserted or read back, so it has no key to update
        // or delete by.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
