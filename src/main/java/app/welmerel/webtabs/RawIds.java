/*
 * Holds three mutable static integer ids: rawA, rawB and rawC.
 */
package app.welmerel.webtabs;

public abstract class RawIds {
    public static int rawA = 2131558401;
    public static int rawB = 2131558402;
    public static int rawC = 2131558403;
}
