/*
 * Declares the behavior table of the database that BehaviorDbHelper opens, with one shared
 * instance created on the first getInstance call. Rows hold an autoincrement _id, an action text
 * that may be null and an integer time; the class adds no row conversion of its own.
 */
package unnamed;

import android.content.Context;

/**
 * The user behaviour records of behavior.db: an action and when it happened, as plain
 * ContentValues rows.
 */
public class BehaviorTable extends DbTable {
    private static BehaviorTable instance;

    private final ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integer("_id", true),
            ColumnDef.text("action"),
            ColumnDef.integer("time")
    };

    private BehaviorTable(BehaviorDbHelper helper) {
        super(helper);
    }

    public static synchronized BehaviorTable getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviorTable(BehaviorDbHelper.getInstance(context));
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "behavior";
    }

    @Override
    protected ColumnDef[] getColumns() {
        return columns;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
