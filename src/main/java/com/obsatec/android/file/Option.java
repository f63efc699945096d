package com.obsatec.android.file;

/**
 * One row of the file browser: its name, the string id of its kind (folder, parent, file), its
 * absolute path and its icon. Rows sort by name, ignoring case.
 */
public class Option implements Comparable<Option> {
    private final String name;
    private final int typeResId;
    private final String path;
    private final int iconResId;

    public Option(String name, int typeResId, String path, int iconResId) {
        this.name = name;
        this.typeResId = typeResId;
        this.path = path;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getTypeResId() {
        return typeResId;
    }

    public String getPath() {
        return path;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int compareTo(Option other) {
        return name.compareToIgnoreCase(other.name);
    }
}
