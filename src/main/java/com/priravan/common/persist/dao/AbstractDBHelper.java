/*
 * Builds and migrates a SQLite schema from the table list a subclass supplies. On first creation
 * every table is created. On any version change each table is either upgraded or created,
 * depending on the version it declares, and the work is wrapped in the subclass's preUpgrade and
 * postUpgrade hooks. Downgrades go through the same path.
 */
package com.priravan.common.persist.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.DbTable;

public abstract class AbstractDBHelper extends SQLiteOpenHelper {

    /**
     * Holds the array fetched by the latest onCreate or onUpgrade; it is fetched again on each of
     * those calls.
     */
    private DbTable[] tables;

    public AbstractDBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        tables = this.getTables();
        if (null != tables) {
            for (DbTable table : tables) {
                table.create(db);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        tables = this.getTables();
        if (null != tables) {
            preUpgrade(db, oldVersion, newVersion);
            for (DbTable table : tables) {
                int tmp = table.getVersion();
                if (oldVersion < newVersion) {
                    // A table whose version is at or below oldVersion already exists, so it is
                    // migrated. One introduced after oldVersion but by newVersion is created
                    // fresh, and one newer than newVersion is skipped. With old 2 and new 4, a
                    // version 1 table upgrades, a version 3 table is created and a version 5 table
                    // is left alone.
                    if (oldVersion >= tmp) {
                        table.upgrade(db, oldVersion, newVersion);
                    } else if (newVersion >= tmp) {
                        table.create(db);
                    }
                } else {
                    // When oldVersion is not below newVersion, as on a downgrade, every table gets
                    // upgrade whatever its declared version.
                    table.upgrade(db, oldVersion, newVersion);
                }
            }
            postUpgrade(db, oldVersion, newVersion);
        }
    }

    protected abstract void preUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion);

    protected abstract DbTable[] getTables();

    protected abstract void postUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion);

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
