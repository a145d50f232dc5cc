/*
 * Maps package names to market app ids in the app_ids table of the main database, through one
 * instance shared by the process. toContentValues turns a NameTime into a row and fromCursor turns
 * a row back, with the app id carried in the timestamp slot. update changes one column of the rows
 * that a raw where clause picks.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.priravan.common.persist.dao.AbstractDBHelper;

/**
 * The market's app id of each package, as NameTime rows: name is the package name, timestamp the
 * app id (column aid).
 */
public class AppIdDatabase extends DbTable {
    private static AppIdDatabase instance;

    /**
     * Through ColumnDef.toSql, _id becomes the autoincrement primary key and package_name becomes
     * UNIQUE NOT NULL, so a package can have at most one row.
     */
    private final ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integer("_id", true),
            ColumnDef.text("package_name", true, true),
            ColumnDef.integer("aid")
    };

    private AppIdDatabase(AbstractDBHelper helper) {
        super(helper);
    }

    public static synchronized AppIdDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppIdDatabase(MainDbHelper.getInstance(context));
        }
        return instance;
    }

    public NameTime query(String where) {
        return (NameTime) queryFirst(where);
    }

    public void update(String column, long value, String where) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        // The where text is passed as is with no selection arguments, so it must hold its values
        // literally; a null where updates every row.
        getDatabase().update(getTableName(), v, where, null);
    }

    @Override
    protected ContentValues toContentValues(Object record) {
        NameTime nt = (NameTime) record;
        ContentValues v = new ContentValues();
        v.put("package_name", nt.getName());
        v.put("aid", nt.getTimestamp());
        return v;
    }

    @Override
    public Object fromCursor(Cursor c) {
        NameTime nt = new NameTime();
        nt.setName(c.getString(c.getColumnIndex("package_name")));
        nt.setTimestamp(c.getLong(c.getColumnIndex("aid")));
        return nt;
    }

    @Override
    protected String getTableName() {
        return "app_ids";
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
