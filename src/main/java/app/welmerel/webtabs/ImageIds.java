package app.welmerel.webtabs;

public abstract class ImageIds {
    public static int imageA = 2131165369;
    public static int imageB = 2131165393;
}
