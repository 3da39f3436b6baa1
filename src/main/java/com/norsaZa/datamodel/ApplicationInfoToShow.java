/*
 * Holds one launcher app's name, icon, package and picked flag for the picker's rows, and turns
 * the package name into the saved form through toApplicationInfo.
 */
package com.norsaZa.datamodel;

import android.graphics.drawable.Drawable;

/**
 * A row of the app picker: a launcher app and whether it is picked.
 */
public class ApplicationInfoToShow {
    private String name;
    private Drawable icon;
    /**
     * There is no getter; the package is read only through toApplicationInfo.
     */
    private String packageName;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Each call makes a new ApplicationInfo, and copies from the same row compare equal because
     * ApplicationInfo's equality goes by package name.
     */
    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(packageName);
    }
}
