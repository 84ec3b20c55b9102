/*
 * Holds one mutable static integer id, styleA, as a global value.
 */
package app.welmerel.webtabs;

public abstract class StyleIds {
    public static int styleA = 2131951631;
}
