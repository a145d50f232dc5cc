package unnamed;

/**
 * One entry of an app's introduction: title, text, icon link and a style (0 plain, else
 * highlighted).
 */
public class IntroInfo {
    private String title;
    private String description;
    private String link;
    private int    type;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getIconUrl() {
        return link;
    }

    public void setLink(String value) {
        link = value;
    }

    public int getStyle() {
        return type;
    }

    public void setType(int value) {
        type = value;
    }

    public void setTitle(String value) {
        title = value;
    }
}
