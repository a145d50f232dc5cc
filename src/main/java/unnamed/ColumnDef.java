package unnamed;

/**
 * One column of a DbTable. The key flag makes an integer column the autoincrement primary key and
 * a text column unique.
 */
public class ColumnDef {
    private final String  name;
    private final String  type;
    private final boolean key;
    private final boolean notNull;
    private final Integer defaultValue;

    private ColumnDef(String name, String type, boolean key, boolean notNull, Integer defaultValue) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.notNull = notNull;
        this.defaultValue = defaultValue;
    }

    public static ColumnDef integer(String name) {
        return integer(name, false);
    }

    public static ColumnDef integer(String name, boolean key) {
        return new ColumnDef(name, "INTEGER", key, false, null);
    }

    public static ColumnDef integer(String name, boolean key, boolean notNull, int defaultValue) {
        return new ColumnDef(name, "INTEGER", key, notNull, Integer.valueOf(defaultValue));
    }

    public static ColumnDef text(String name) {
        return text(name, false, false);
    }

    public static ColumnDef text(String name, boolean key, boolean notNull) {
        return new ColumnDef(name, "TEXT", key, notNull, null);
    }

    /**
     * The column's part of CREATE TABLE, e.g. "setting_time INTEGER NOT NULL DEFAULT 0".
     */
    public String toSql() {
        StringBuilder sql = new StringBuilder(name).append(' ').append(type);
        if (key) {
            sql.append("INTEGER".equals(type) ? " PRIMARY KEY AUTOINCREMENT" : " UNIQUE");
        }
        if (notNull) {
            sql.append(" NOT NULL");
        }
        if (defaultValue != null) {
            sql.append(" DEFAULT ").append(defaultValue);
        }
        return sql.toString();
    }
}
