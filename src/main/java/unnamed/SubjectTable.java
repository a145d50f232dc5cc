/*
 * Describes the subjects table to DbTable through its name, its four column definitions and schema
 * version 1, and keeps one shared instance that is built from the first helper it is given.
 */
package unnamed;

/**
 * The subjects table of appstore.db. Its records are plain ContentValues rows.
 */
public class SubjectTable extends DbTable {
    private static SubjectTable instance;

    private final ColumnDef[] columns = new ColumnDef[] {
            ColumnDef.integer("_id", true),
            ColumnDef.integer("subject_id"),
            ColumnDef.text("title"),
            ColumnDef.text("icon_url")
    };

    private SubjectTable(MainDbHelper helper) {
        super(helper);
    }

    /**
     * Synchronized so that two threads cannot each build an instance. The helper is used only on
     * the first call; every later call returns the existing instance, whatever helper it passes.
     */
    public static synchronized SubjectTable getInstance(MainDbHelper helper) {
        if (instance == null) {
            instance = new SubjectTable(helper);
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "subjects";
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
