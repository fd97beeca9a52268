/*
 * Loads icon fonts from the assets/fonts folder by index and caches each Typeface by its path, so
 * later views reuse the same object.
 */
package com.soldanor.hogwarts.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private static String[] fonts = {"fa-regular-400.ttf", "fa-solid-900.ttf", "fa-brands-400.ttf"};

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(int fontIndex, Context context) {
        // Indexes 0, 1 and 2 pick the regular, solid and brands fonts; any other index throws
        // ArrayIndexOutOfBoundsException.
        String fontPath = "fonts/" + fonts[fontIndex];
        Typeface tf = fontCache.get(fontPath);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontPath);
            }
            catch (Exception e) {
                // Failures are not cached, so every later call tries the load again.
                return null;
            }
            fontCache.put(fontPath, tf);
        }
        return tf;
    }
}
