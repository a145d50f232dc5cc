package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of an AbstractDBHelper's database. Subclasses name the table and its columns and map
 * their records to and from rows; the where clauses callers pass are used as given.
 */
public abstract class DbTable {
    private final AbstractDBHelper helper;

    protected DbTable(AbstractDBHelper helper) {
        this.helper = helper;
    }

    protected abstract String getTableName();

    protected abstract ColumnDef[] getColumns();

    /**
     * The database version in which this table first appears.
     */
    public abstract int getVersion();

    /**
     * Records are plain ContentValues rows unless a table maps its own type.
     */
    protected ContentValues toContentValues(Object record) {
        return (ContentValues) record;
    }

    public Object fromCursor(Cursor c) {
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, row);
        return row;
    }

    /**
     * A table with no migration of its own is only made sure to exist.
     */
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        create(db);
    }

    protected SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        ColumnDef[] columns = getColumns();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i].toSql());
        }
        db.execSQL(sql.append(')').toString());
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insert(Object record) {
        return getDatabase().insert(getTableName(), null, toContentValues(record));
    }

    public int update(Object record, String where) {
        return getDatabase().update(getTableName(), toContentValues(record), where, null);
    }

    /**
     * Updates the rows whose column holds value; returns how many changed.
     */
    public long updateRow(Object record, String column, String value) {
        return getDatabase().update(getTableName(), toContentValues(record), column + " = ?", new String[] { value });
    }

    public int deleteWhere(String where) {
        return getDatabase().delete(getTableName(), where, null);
    }

    public void deleteAll() {
        getDatabase().delete(getTableName(), null, null);
    }

    public Cursor queryCursor() {
        return getDatabase().query(getTableName(), null, null, null, null, null, null);
    }

    public List query(String where, String[] whereArgs, String groupBy, String orderBy) {
        return read(getDatabase().query(getTableName(), null, where, whereArgs, groupBy, null, orderBy));
    }

    private List read(Cursor c) {
        List rows = new ArrayList(c.getCount());
        try {
            while (c.moveToNext()) {
                rows.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return rows;
    }

    public List queryAll() {
        return query(null, null, null, null);
    }

    /**
     * The first matching record, or null.
     */
    public Object queryFirst(String where) {
        List rows = read(getDatabase().query(getTableName(), null, where, null, null, null, null, "1"));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
