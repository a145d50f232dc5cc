/*
 * Keeps the installed_apps table as a single shared instance on MainDbHelper's database.
 * toContentValues turns an InstalledApp into a row and readApp turns a row back. The bulk helpers
 * loop these over lists or value arrays, one database call per element.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.List;

/**
 * The installed user apps as InstalledAppCache last saw them: package, name, version and, in
 * column aid, the size field (the app id of the download the package was installed from).
 */
public class AppDatabase extends DbTable {
    private static AppDatabase instance;

    private final ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integer("_id", true),
            ColumnDef.text("package_name", true, true),
            ColumnDef.text("app_name"),
            ColumnDef.integer("aid"),
            ColumnDef.integer("version_code"),
            ColumnDef.text("version_name"),
            ColumnDef.integer("last_modified")
    };

    private AppDatabase(AbstractDBHelper helper) {
        super(helper);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(MainDbHelper.getInstance(context));
        }
        return instance;
    }

    public Cursor openCursor() {
        return queryCursor();
    }

    /**
     * Columns left out of the cursor keep the app's defaults.
     */
    public InstalledApp readApp(Cursor c) {
        InstalledApp app = new InstalledApp();
        // getColumnIndex gives -1 for a column the cursor lacks, so a narrowed projection such as
        // queryOne's still reads.
        int i = c.getColumnIndex("package_name");
        if (i != -1) {
            app.setPackageName(c.getString(i));
        }
        i = c.getColumnIndex("app_name");
        if (i != -1) {
            app.setAppName(c.getString(i));
        }
        i = c.getColumnIndex("aid");
        if (i != -1) {
            app.setSize(c.getLong(i));
        }
        i = c.getColumnIndex("version_code");
        if (i != -1) {
            app.setVersionCode(c.getInt(i));
        }
        i = c.getColumnIndex("version_name");
        if (i != -1) {
            app.setVersionName(c.getString(i));
        }
        i = c.getColumnIndex("last_modified");
        if (i != -1) {
            app.setLastModified(c.getLong(i));
        }
        return app;
    }

    /**
     * The first row matching where, read with only the given columns, or null.
     */
    public InstalledApp queryOne(String[] projection, String where) {
        // The limit "1" fetches at most one row.
        Cursor c = getDatabase().query(getTableName(), projection, where, null, null, null, null, "1");
        try {
            return c.moveToFirst() ? readApp(c) : null;
        } finally {
            c.close();
        }
    }

    public void deleteWhere(String column, Object[] values) {
        for (Object value : values) {
            // Issues one delete per value, each bound as text through String.valueOf; an empty
            // array deletes nothing.
            getDatabase().delete(getTableName(), column + " = ?", new String[] { String.valueOf(value) });
        }
    }

    public int updateWhere(InstalledApp app, String column, String value) {
        return (int) updateRow(app, column, value);
    }

    /**
     * Deletes each app's row by package name; returns how many rows went.
     */
    public int deleteRows(List apps) {
        int count = 0;
        // Each element must be an InstalledApp; the sum is the rows each delete reported.
        for (Object app : apps) {
            count += getDatabase().delete(getTableName(), "package_name = ?",
                    new String[] { ((InstalledApp) app).getPackageName() });
        }
        return count;
    }

    public int insertRows(List apps) {
        int count = 0;
        for (Object app : apps) {
            // Only inserts whose result is not -1 count toward the total.
            if (insert(app) != -1L) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected ContentValues toContentValues(Object record) {
        InstalledApp app = (InstalledApp) record;
        ContentValues v = new ContentValues();
        v.put("package_name", app.getPackageName());
        v.put("app_name", app.getAppName());
        // The aid column holds getSize, the same field readApp fills from it.
        v.put("aid", app.getSize());
        v.put("version_code", app.getVersionCode());
        v.put("version_name", app.getVersionName());
        v.put("last_modified", app.getLastModified());
        return v;
    }

    @Override
    public Object fromCursor(Cursor c) {
        return readApp(c);
    }

    @Override
    protected String getTableName() {
        return "installed_apps";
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
