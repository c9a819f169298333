/*
 * Plain holder whose two fields DataManager fills from the data file's Theme object.
 */
package com.wellaren.data;

/**
 * The app's theme from the data file: PrimaryBgColor is "DARK" or "LIGHT", ActionBarBgColor a
 * colour string such as "#1565C0".
 */
public final class Theme {
    public String PrimaryBgColor;
    public String ActionBarBgColor;
}
