/*
 * Extends ConfigManager to share its theme field and derive a theme type from it.
 */
package com.wellaren.manager;

import com.wellaren.data.Theme;

/**
 * The theme and its type: DARK for a PrimaryBgColor of "DARK", else LIGHT.
 */
public final class ThemeManager extends ConfigManager {

    public enum ThemeType {
        DARK, LIGHT
    }

    public ThemeManager(Theme theme) {
        super(theme);
    }

    public ThemeType getThemeType() {
        // The match is exact and case-sensitive, so "dark" or null gives LIGHT.
        return "DARK".equals(theme.PrimaryBgColor) ? ThemeType.DARK : ThemeType.LIGHT;
    }
}
