/*
 * Stores per-package update settings in the update_settings table, one IgnoreRecord per row
 * holding a package name, a setting time and a silent duration. A single instance, created on the
 * first getInstance over the main database helper, is shared by all callers. The base table class
 * calls toContentValues and fromCursor to move records in and out.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.common.persist.dao.AbstractDBHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * DAO to access application update settings.
 * 
 */
public class SettingsDao extends DbTable {

	private ColumnDef[] columns =
			new ColumnDef[]{
					ColumnDef.integer("_id", true),
					ColumnDef.text("package_name"),
					ColumnDef.integer("setting_time", false, true, 0),
					ColumnDef.integer("silent_duration", false, true, 0)
					};

	private static SettingsDao instance;

	/**
	 * Allow only one instance through a singleton pattern.
	 * 
	 * @param context
	 * @return SettingsDao instance
	 */
	public static synchronized SettingsDao getInstance(Context context) {
		// Synchronized, so two threads racing on the first call still get the same instance; the
		// context is used only on that first call.
		if (instance == null) {
			MainDbHelper helper = MainDbHelper.getInstance(context);
			instance = new SettingsDao(helper);
		}
		return instance;
	}

	private SettingsDao(AbstractDBHelper helper) {
		super(helper);
	}

	public IgnoreRecord readRow(Cursor c) {
		IgnoreRecord rec = new IgnoreRecord();
		// Each column is read only if the cursor has it, so a query with fewer columns leaves the
		// missing fields at the record's defaults.
		int index = c.getColumnIndex("package_name");
		if (index != -1) {
			rec.setPackageName(c.getString(index));
		}
		index = c.getColumnIndex("setting_time");
		if (index != -1) {
			rec.setSettingTime(c.getLong(index));
		}
		index = c.getColumnIndex("silent_duration");
		if (index != -1) {
			rec.setSilentDuration(c.getLong(index));
		}
		return rec;
	}

	@Override
	protected ContentValues toContentValues(Object o) {
		return this.toValues((IgnoreRecord) o);
	}

	@Override
	public Object fromCursor(Cursor c) {
		return this.readRow(c);
	}

	protected ContentValues toValues(IgnoreRecord rec) {
		ContentValues v = new ContentValues();
		// The _id column is left out, so it is never written from a record.
		v.put("package_name", rec.getPackageName());
		v.put("setting_time", rec.getSettingTime());
		v.put("silent_duration", rec.getSilentDuration());
		return v;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public String getTableName() {
		return "update_settings";
	}

	@Override
	protected ColumnDef[] getColumns() {
		return columns;
	}

	/**
	 * Load the package names stored in the table.
	 * 
	 * @return Set the package names
	 */
	public Set getPackageNames() {
		Set names = null;
		Cursor cursor = this.queryCursor();
		// A null cursor yields an empty set, and duplicate names collapse into one entry.
		if (cursor != null) {
			int count = cursor.getCount();
			names = new HashSet(count);
			while (cursor.moveToNext()) {
				names.add(cursor.getString(cursor
						.getColumnIndex("package_name")));
			}
			cursor.close();
		} else {
			names = new HashSet(0);
		}
		return names;
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
