/*
 * Adds a sort key and an index label to BaseModel for alphabetic grouping.
 */
package unnamed;

public abstract  class IndexedItem extends BaseModel {
    protected long   sortKey;
    protected String indexLetter;

    public String getIndexLetter() {
        return indexLetter;
    }

    /**
     * Null or blank names, and names not starting with an ASCII letter, get "#". Otherwise the
     * whole trimmed name is upper-cased, so "  maps " yields "MAPS" and "3d" yields "#".
     */
    public void setIndexByName(String name) {
        String temName = name == null ? null : name.trim();
        if (temName == null || "".equals(temName)) {
            indexLetter = "#";
        } else {
            char ch = temName.charAt(0);
            boolean upper = ch <= 'Z' && ch >= 'A';
            boolean lower = ch <= 'z' && ch >= 'a';
            if (upper || lower) {
                indexLetter = temName.toUpperCase();
            } else {
                indexLetter = "#";
            }
        }
    }

    public long getSortKey() {
        return sortKey;
    }

    public void setSortKey(long param) {
        sortKey = param;
    }

}
