/*
 * Opens appstore.db at version 1 through a lazily created shared instance and declares its five
 * tables. The upgrade hooks only log their names.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

public class MainDbHelper extends AbstractDBHelper {
    private static final String DB_NAME = "appstore.db";
    private static final int DB_VERSION = 1;
    private static MainDbHelper instance;
    private Context context;

    /**
     * The context from the first call is kept for the life of the instance and passed to the table
     * factories below.
     */
    public static MainDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new MainDbHelper(context);
        return instance;
    }

    private MainDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    protected DbTable[] getTables() {
        // SubjectTable is built from this helper itself, while the other four tables get the
        // stored context.
        return new DbTable[] { SubjectTable.getInstance(this),
                AppIdDatabase.getInstance(this.context), AppDatabase.getInstance(this.context),
                SplashLogoDao.getInstance(this.context), SettingsDao.getInstance(this.context) };
    }

    @Override
    protected void preUpgrade(SQLiteDatabase database,
            int oldVersion, int newVersion) {
        Logger.info("onPreUpgrade");
    }

    @Override
    protected void postUpgrade(SQLiteDatabase database,
            int oldVersion, int newVersion) {
        Logger.info("onPostUpgrade");
    }
}
