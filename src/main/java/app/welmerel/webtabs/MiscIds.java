/*
 * Holds one mutable static integer id, miscA, as a global value.
 */
package app.welmerel.webtabs;

public abstract class MiscIds {
    public static int miscA = 2131623936;
}
