package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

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
    protected ContentValues toContentValues(Object record) {
        return (ContentValues) record;
    }

    @Override
    public Object fromCursor(Cursor c) {
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, row);
        return row;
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
