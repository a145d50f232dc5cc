/*
 * Keeps splash logo entries in the splash_logo table through the shared main database, with
 * StatsRecord as the row object. A single instance from getInstance serves all callers. Rows are
 * synced by removeStale and saveIfNewer, findUrlForTime picks the logo active at a given moment,
 * and loadAll drains the whole table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.List;

public class SplashLogoDao extends DbTable {

	private ColumnDef[] columns =
			new ColumnDef[]{
					ColumnDef.integer("id", true),
					ColumnDef.text("logo_key", true, true),
					ColumnDef.integer("upload_time"),
					ColumnDef.integer("begin_time"),
					ColumnDef.integer("end_time"),
					ColumnDef.text("logo_url")
	};

	private static SplashLogoDao instance;

	private SplashLogoDao(AbstractDBHelper helper) {
		super(helper);
	}

	public static synchronized SplashLogoDao getInstance(Context context) {
		if (instance == null) {
			MainDbHelper helper = MainDbHelper.getInstance(context);
			instance = new SplashLogoDao(helper);
		}
		return instance;
	}

	/**
	 * Field mapping: logo_key goes to name, upload_time to size, begin_time to lastModified,
	 * end_time to createdTime and logo_url to path; toValues writes the same pairs back, and
	 * columns absent from the cursor are skipped.
	 */
	public StatsRecord readRow(Cursor c) {
		StatsRecord r = new StatsRecord();
		int idx = c.getColumnIndex("logo_key");
		if (idx != -1) {
			r.setName(c.getString(idx));
		}
		idx = c.getColumnIndex("upload_time");
		if (idx != -1) {
			r.setSize(c.getLong(idx));
		}
		idx = c.getColumnIndex("begin_time");
		if (idx != -1) {
			r.setLastModified(c.getLong(idx));
		}
		idx = c.getColumnIndex("end_time");
		if (idx != -1) {
			r.setCreatedTime(c.getLong(idx));
		}
		idx = c.getColumnIndex("logo_url");
		if (idx != -1) {
			r.setPath(c.getString(idx));
		}
		return r;
	}

	@Override
	protected ContentValues toContentValues(Object o) {
		return this.toValues((StatsRecord) o);
	}

	protected ContentValues toValues(StatsRecord rec) {
		ContentValues v = new ContentValues();
		v.put("logo_key", rec.getName());
		v.put("upload_time", rec.getSize());
		v.put("begin_time", rec.getLastModified());
		v.put("end_time", rec.getCreatedTime());
		v.put("logo_url", rec.getPath());
		return v;
	}

	@Override
	protected String getTableName() {
		return "splash_logo";
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	protected ColumnDef[] getColumns() {
		return columns;
	}

	/**
	 * Deletes every row whose logo_key is not among the names in rows, and returns the rows it
	 * removed. For the names a and b the condition reads "logo_key not in ('a','b')"; for no names
	 * "logo_key not in ()", which removes every row.
	 */
	public List removeStale(List rows) {
		String condition = rows.isEmpty() ? "()" : "(";
		for (int i = 0; i < rows.size(); i++) {
			StatsRecord r = (StatsRecord) rows.get(i);
			if (i == rows.size() - 1) {
				condition += quote(r.getName()) + ")";
			} else {
				condition += quote(r.getName()) + ",";
			}
		}
		// The query runs before the delete, so the returned list holds exactly the rows that the
		// same condition then removes.
		List deleted = this.query("logo_key not in " + condition, null, null, null);
		this.deleteWhere("logo_key not in " + condition);
		return deleted;
	}

	@Override
	public Object fromCursor(Cursor c) {
		return this.readRow(c);
	}

	public List loadAll() {
		List r = this.queryAll();
		// The table is emptied after reading, so a second call returns an empty list.
		this.deleteAll();
		return r;
	}

	public String findUrlForTime(long nowInMillis) {
		// Both bounds are inclusive: with now at 1500, a row spanning 1000 to 2000 matches, and so
		// does one ending at 1500; when several rows match, only the first is used.
		StatsRecord r = (StatsRecord) this.queryFirst(nowInMillis + " >= begin_time and " + nowInMillis + " <= end_time");
		if (r != null) {
			return r.getPath();
		} else {
			return null;
		}
	}

	/**
	 * Update the stored record if a row with the same name and an older
	 * upload time exists.
	 * 
	 * @param r
	 * @return true if the stored row was updated
	 */
	public boolean saveIfNewer(StatsRecord r) {
		// The stored upload time must be strictly older, so stored 100 and new 100 leave the row
		// untouched; when the key is missing nothing is inserted and false is returned.
		Object row = this.queryFirst("logo_key = " + quote(r.getName()) + " and " + r.getSize() + " > upload_time");
		boolean dirty = true;
		if (row == null) {
			dirty = false;
		} else {
			Logger.info("update splash logo row=" + this.update(r, "logo_key = " + quote(r.getName())));
		}
		return dirty;
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any quote inside it; a null
	 * value becomes the text null through String.valueOf.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
