package unnamed;

/**
 * One category of the category list: id, name, icon and the names of its sub types, shown as the
 * item's info lines.
 */
public class CategoryInfo {
    private int      id;
    private String   name;
    private String   iconUrl;
    private String[] types;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String value) {
        iconUrl = value;
    }

    public String[] getInfoTexts() {
        return types;
    }

    public void setTypes(String[] value) {
        types = value;
    }
}
