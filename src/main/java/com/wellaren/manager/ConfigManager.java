/*
 * Holds the theme object that DataManager parsed; the same object is shared, not copied.
 */
package com.wellaren.manager;

import com.wellaren.data.Theme;

/**
 * The app's configuration from the data file: its theme.
 */
public class ConfigManager {
    public final Theme theme;

    public ConfigManager(Theme theme) {
        this.theme = theme;
    }
}
