package app.model;

/**
 * One measurement of the measure lists: its label, its icon and the value typed for it.
 */
public class MeasureItem {
    private final String name;
    private final int iconRes;
    private String value;

    public MeasureItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
