/*
 * Holds three mutable static integer ids: stringA, stringB and stringC.
 */
package app.welmerel.webtabs;

public abstract class StringIds {
    public static int stringA = 2131886140;
    public static int stringB = 2131886281;
    public static int stringC = 2131886282;
}
