/*
 * Holds two mutable static integer ids, largeIcon and smallIcon.
 */
package app.welmerel.webtabs;

public abstract class ImageIds {
    public static int largeIcon = 2131165369;
    public static int smallIcon = 2131165393;
}
