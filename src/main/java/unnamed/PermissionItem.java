package unnamed;

/**
 * One permission an app asks for, shown as its group's label over its own label.
 */
public class PermissionItem {
    private String name;
    private String groupLabel;
    private String label;
    private int    protectionLevel;

    public String getTitle() {
        return groupLabel;
    }

    public String getContent() {
        return label;
    }

    public void setName(String value) {
        name = value;
    }

    public void setGroupLabel(String value) {
        groupLabel = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public void setProtectionLevel(int value) {
        protectionLevel = value;
    }
}
