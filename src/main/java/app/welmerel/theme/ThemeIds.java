/*
 * Holds a single mutable static integer, themeId, as a global value.
 */
package app.welmerel.theme;

public abstract class ThemeIds {
    public static int themeId = 2131886129;
}
