/*
 * Maps WhiteListEntity objects to and from rows of the WHITE_LIST_ENTITY table for greenDAO, keyed
 * by the text identity column. The static createTable and dropTable run the DDL. The two
 * bindValues overloads fill insert and update statements, and readKey and the readEntity methods
 * read a cursor row starting at a given offset. The Properties ordinals, the DDL column order, the
 * bind indexes (ordinal plus one) and the cursor offsets must stay in step; changing one alone
 * moves values into the wrong column.
 */
package com.melnonex.smartlocking.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnonex.smarklocking.db.WhiteListEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "WHITE_LIST_ENTITY"; primary key IDENTITY (TEXT). */
public class WhiteListEntityDao extends AbstractDao<WhiteListEntity, String> {

    public static final String TABLENAME = "WHITE_LIST_ENTITY";

    /** Columns of the table, in column order (the ordinal is the column index). */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark identity as the primary key; its cursor column is
         * offset+0 and its bind index is 1.
         */
        public static final Property Identity = new Property(0, String.class, "identity", true, "IDENTITY");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Icon = new Property(2, String.class, "icon", false, "ICON");
    }

    public WhiteListEntityDao(DaoConfig config) {
        super(config);
    }

    public WhiteListEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WHITE_LIST_ENTITY\" (" +
                "\"IDENTITY\" TEXT PRIMARY KEY NOT NULL ," + // 0: identity
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" TEXT);"); // 2: icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WHITE_LIST_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WhiteListEntity entity) {
        // Clearing first matters because a reused statement would otherwise keep the previous
        // entity's value wherever this entity's field is null; after clearing, a null field stays
        // unbound and is stored as SQL NULL.
        stmt.clearBindings();

        String identity = entity.getIdentity();
        if (identity != null) {
            stmt.bindString(1, identity);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; the two must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WhiteListEntity entity) {
        stmt.clearBindings();

        String identity = entity.getIdentity();
        if (identity != null) {
            stmt.bindString(1, identity);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row; offset lets the row start after other columns in
        // a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WhiteListEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order identity, name, icon; a NULL column becomes a
        // null field.
        WhiteListEntity entity = new WhiteListEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // identity
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // icon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WhiteListEntity entity, int offset) {
        // Fills an existing entity in place from the row instead of creating a new one.
        entity.setIdentity(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(WhiteListEntity entity, long rowId) {
        return entity.getIdentity();
    }

    @Override
    public String getKey(WhiteListEntity entity) {
        if (entity != null) {
            return entity.getIdentity();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WhiteListEntity entity) {
        // Expects a non-null entity; one without an identity counts as having no key.
        return entity.getIdentity() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
