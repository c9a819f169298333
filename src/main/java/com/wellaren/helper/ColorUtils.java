/*
 * Picks black or white text to contrast with a background colour.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

    /** White for text on a dark colour, black on a light one (by perceived brightness). */
    public static int getContrastColor(int color) {
        // A weighted sum of the 0–255 channels, so the result is also 0–255: pure blue gives 0.114
        // × 255 ≈ 29, which is below 128, so the text is white.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
