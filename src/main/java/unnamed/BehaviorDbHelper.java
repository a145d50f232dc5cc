/*
 * Opens the behavior.db database at version 1 through one shared instance and declares
 * BehaviorTable as its only table. Both upgrade hooks are empty, so this class runs no steps of
 * its own on an upgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class BehaviorDbHelper extends AbstractDBHelper {
    private static BehaviorDbHelper instance;
    private Context context;
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "behavior.db";

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context and return the instance built with the first one.
     */
    public static synchronized BehaviorDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviorDbHelper(context);
        }
        return instance;
    }

    private BehaviorDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    protected DbTable[] getTables() {
        return new DbTable[] { BehaviorTable.getInstance(context) };
    }

    @Override
    protected void preUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    @Override
    protected void postUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
