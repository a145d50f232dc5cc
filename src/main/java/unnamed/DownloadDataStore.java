/*
 * Stores DownloadTask objects as rows of one SQLite table, through a single shared helper.
 * toValues and readTask map a task to a row and back, and both must change together. The write
 * methods either replace whole rows, using the unique aid column as the conflict key, or update
 * only the chosen columns of the rows matching an aid or a where clause. save loads the stored
 * rows into the caller's list and map.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The downloads table (downloads.db): one row per DownloadTask, keyed by its app id (aid). The
 * source column holds "sourceId;pendingSegment" as the state updates write it. Methods taking a
 * boolean write the progress columns only when it is true; the where clauses callers pass are
 * used as given.
 */
public class DownloadDataStore extends SQLiteOpenHelper {
    private static final String TABLE = "downloads";
    /**
     * One helper per process, built on the application context, so every caller shares one
     * database connection.
     */
    private static DownloadDataStore instance;

    private DownloadDataStore(Context context) {
        super(context, "downloads.db", null, 1);
    }

    public static synchronized DownloadDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDataStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE aid column lets the REPLACE and IGNORE inserts below detect an existing task.
        // The progress columns default to 0, 0 and -1 for rows written without progress.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid INTEGER UNIQUE,"
                + " package_name TEXT, app_name TEXT, version_name TEXT, version_code INTEGER,"
                + " file_size INTEGER, download_state INTEGER, apk_path TEXT, icon_url TEXT, file_name TEXT,"
                + " url TEXT, url_string TEXT, segment_count INTEGER, segmented INTEGER, segment_size INTEGER,"
                + " alternate_url TEXT, source TEXT, extra_info TEXT, total_size INTEGER,"
                + " progress INTEGER DEFAULT 0, page_offset INTEGER DEFAULT 0, segment_index INTEGER DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored download and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private static ContentValues toValues(DownloadTask task, boolean withProgress) {
        ContentValues v = new ContentValues();
        v.put("aid", task.getId());
        v.put("package_name", task.getPackageName());
        v.put("app_name", task.getAppName());
        v.put("version_name", task.getVersionName());
        v.put("version_code", task.getVersionCode());
        v.put("file_size", task.getFileSize());
        v.put("download_state", task.getStatus());
        // apk_path takes getChecksum and icon_url takes getFilePath; readTask reads them back into
        // setChecksum and setFilePath, so the two mappings must stay paired.
        v.put("apk_path", task.getChecksum());
        v.put("icon_url", task.getFilePath());
        v.put("file_name", task.getFileName());
        v.put("url", task.getUrl());
        v.put("url_string", task.getUrlString());
        v.put("segment_count", task.getSegmentCount());
        v.put("segmented", task.isSegmented() ? 1 : 0);
        v.put("segment_size", task.getSegmentSize());
        v.put("alternate_url", task.getAlternateUrl());
        // E.g. source id "7" with pending segment 2 is stored as "7;2"; a null source id becomes
        // "null;2".
        v.put("source", task.getSourceId() + ";" + task.getPendingSegment());
        v.put("extra_info", task.getExtraInfo());
        v.put("total_size", task.getTotalSize());
        if (withProgress) {
            putProgress(v, task);
        }
        return v;
    }

    private static void putProgress(ContentValues v, DownloadTask task) {
        v.put("progress", task.getProgress());
        v.put("page_offset", task.getPageOffset());
        v.put("segment_index", task.getSegmentIndex());
    }

    private static DownloadTask readTask(Cursor c) {
        DownloadTask task = new DownloadTask();
        task.setId(c.getLong(c.getColumnIndex("aid")));
        task.setPackageName(c.getString(c.getColumnIndex("package_name")));
        task.setAppName(c.getString(c.getColumnIndex("app_name")));
        task.setVersionName(c.getString(c.getColumnIndex("version_name")));
        task.setPackageVersionCode(c.getInt(c.getColumnIndex("version_code")));
        task.setFileSize(c.getInt(c.getColumnIndex("file_size")));
        // The status field is assigned directly rather than through a setter.
        task.status = c.getInt(c.getColumnIndex("download_state"));
        task.setChecksum(c.getString(c.getColumnIndex("apk_path")));
        task.setFilePath(c.getString(c.getColumnIndex("icon_url")));
        task.setFileName(c.getString(c.getColumnIndex("file_name")));
        task.setUrl(c.getString(c.getColumnIndex("url")));
        task.setUrlString(c.getString(c.getColumnIndex("url_string")));
        task.setSegmentCount(c.getInt(c.getColumnIndex("segment_count")));
        task.setSegmented(c.getInt(c.getColumnIndex("segmented")) == 1);
        task.setSegmentSize(c.getInt(c.getColumnIndex("segment_size")));
        task.setAlternateUrl(c.getString(c.getColumnIndex("alternate_url")));
        String source = c.getString(c.getColumnIndex("source"));
        // Splitting at the last ';' keeps a source id that contains ';' whole, e.g. "a;b;3" gives
        // source "a;b" and segment 3. A null source leaves both fields untouched, and a
        // non-numeric segment makes parseInt throw.
        int split = source == null ? -1 : source.lastIndexOf(';');
        if (split != -1) {
            String sourceId = source.substring(0, split);
            // A task without a source was written as "null;n".
            task.setSourceId("null".equals(sourceId) ? null : sourceId);
            task.setPendingSegment(Integer.parseInt(source.substring(split + 1)));
        }
        task.setExtraInfo(c.getString(c.getColumnIndex("extra_info")));
        task.setTotalSize(c.getLong(c.getColumnIndex("total_size")));
        task.setProgress(c.getInt(c.getColumnIndex("progress")));
        task.setPageOffset(c.getInt(c.getColumnIndex("page_offset")));
        task.setSegmentIndex(c.getInt(c.getColumnIndex("segment_index")));
        return task;
    }

    private static String[] aid(DownloadTask task) {
        return new String[] { String.valueOf(task.getId()) };
    }

    public List query(String where, String[] whereArgs, String groupBy, String orderBy, int limit) {
        Cursor c = getReadableDatabase().query(TABLE, null, where, whereArgs, groupBy, null, orderBy,
                limit > 0 ? String.valueOf(limit) : null);
        List tasks = new ArrayList(c.getCount());
        try {
            while (c.moveToNext()) {
                tasks.add(readTask(c));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
        return tasks;
    }

    /**
     * Fills tasks and byId (keyed by the app id) with the stored rows that match where (all rows
     * for null).
     */
    public void save(List tasks, Map byId, String where) {
        // Rows come in _id order, which is the order they were written. The caller's list and map
        // are added to, not cleared.
        for (Object o : query(where, null, null, "_id", 0)) {
            DownloadTask task = (DownloadTask) o;
            tasks.add(task);
            byId.put(Long.valueOf(task.getId()), task);
        }
    }

    /**
     * Adds or replaces the task's row; returns the row id, -1 on failure.
     */
    public long insert(DownloadTask task) {
        // REPLACE deletes the old row for this aid and inserts a new one, so the task gets a new
        // _id and moves to the end of the order save uses.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(task, true),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int insertTask(DownloadTask task, boolean withProgress) {
        // Because REPLACE inserts a fresh row, a call with withProgress false resets progress,
        // page_offset and segment_index to their defaults. Returns 1 on success and 0 on failure.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(task, withProgress),
                SQLiteDatabase.CONFLICT_REPLACE) == -1L ? 0 : 1;
    }

    /**
     * Inserts only a task that has no row yet.
     */
    public int insertTaskCheck(DownloadTask task) {
        // IGNORE makes the insert return -1 when the aid already exists, which becomes 0 here.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(task, true),
                SQLiteDatabase.CONFLICT_IGNORE) == -1L ? 0 : 1;
    }

    public int updateTask(DownloadTask task, boolean withProgress) {
        // Unlike insertTask, an update without progress keeps the stored progress columns.
        return getWritableDatabase().update(TABLE, toValues(task, withProgress), "aid = ?", aid(task));
    }

    public int update(DownloadTask task, boolean withProgress) {
        return updateTask(task, withProgress);
    }

    /**
     * Writes the progress and the state.
     */
    public int updateTaskCheck(DownloadTask task) {
        // Same as updateTaskState with withProgress true.
        return updateTaskState(task, true);
    }

    public int updateTaskState(DownloadTask task, boolean withProgress) {
        ContentValues v = new ContentValues();
        v.put("download_state", task.getStatus());
        if (withProgress) {
            putProgress(v, task);
        }
        return getWritableDatabase().update(TABLE, v, "aid = ?", aid(task));
    }

    /**
     * Sets columns[i] to values[i] in the rows matching where.
     */
    public int update(String where, String[] columns, Object[] values) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            // Values are stored as text; a null value sets the column to NULL.
            v.put(columns[i], values[i] == null ? null : String.valueOf(values[i]));
        }
        return getWritableDatabase().update(TABLE, v, where, null);
    }

    /**
     * Sets column to value in the rows whose keyColumn is args[0], an id or an array of ids. An
     * args[1] (one text, or one per id) goes to the source column. Returns the rows changed.
     */
    public long update(String column, int value, String keyColumn, Object[] args) {
        Object ids = args[0];
        // Works with primitive arrays too, through java.lang.reflect.Array. E.g. args {new
        // long[]{3, 5}, new String[]{"7;0", "8;1"}} runs two updates. When ids is an array,
        // args[1] must have at least as many elements.
        boolean many = ids.getClass().isArray();
        int count = many ? Array.getLength(ids) : 1;
        long rows = 0;
        for (int i = 0; i < count; i++) {
            ContentValues v = new ContentValues();
            v.put(column, value);
            if (args.length > 1) {
                // The source text is written as it is given, so it should follow the
                // "sourceId;pendingSegment" form that readTask parses.
                v.put("source", String.valueOf(many ? Array.get(args[1], i) : args[1]));
            }
            rows += getWritableDatabase().update(TABLE, v, keyColumn + " = ?",
                    new String[] { String.valueOf(many ? Array.get(ids, i) : ids) });
        }
        return rows;
    }

    public int updateColumn(String column, Object value, String keyColumn, Object[] args) {
        ContentValues v = new ContentValues();
        // String.valueOf stores a null value as the text "null". Only args[0] is used as the key.
        v.put(column, String.valueOf(value));
        return getWritableDatabase().update(TABLE, v, keyColumn + " = ?",
                new String[] { String.valueOf(args[0]) });
    }

    public void updateState(String column, int value, String where) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        getWritableDatabase().update(TABLE, v, where, null);
    }

    public int deleteByAid(String keyColumn, Long id) {
        // Returns how many rows were deleted, 0 when none match.
        return getWritableDatabase().delete(TABLE, keyColumn + " = ?", new String[] { String.valueOf(id) });
    }

    public void deleteAllByAid(String keyColumn, ArrayList ids) {
        for (Object id : ids) {
            // Every element must be a Long; any other type throws ClassCastException.
            deleteByAid(keyColumn, (Long) id);
        }
    }
}
