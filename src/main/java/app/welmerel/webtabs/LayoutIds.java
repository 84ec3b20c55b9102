/*
 * Holds mutable static integer layout ids that are passed to LayoutInflater.inflate. Because the
 * fields are not final, any code can reassign them, and a fragment inflates whatever value the
 * field holds when its onCreateView runs.
 */
package app.welmerel.webtabs;

public abstract class LayoutIds {
    public static int mainLayout = 2131427356;
    public static int webPageLayout = 2131427357;
    public static int layoutC = 2131427358;
    public static int layoutD = 2131427359;
    public static int layoutE = 2131427360;
    public static int layoutF = 2131427361;
    public static int layoutG = 2131427362;
    public static int layoutH = 2131427363;
    public static int layoutI = 2131427366;
    public static int layoutJ = 2131427367;
    public static int layoutK = 2131427372;
    public static int layoutL = 2131427388;

    /**
     * Inflated by WebTabFragment, McqTabFragment and HomeTabFragment respectively.
     */
    public static int webTabLayout = 2131427389;
    public static int mcqTabLayout = 2131427390;
    public static int homeTabLayout = 2131427391;

    public static int paymentLayout = 2131427392;
    public static int layoutQ = 2131427393;
    public static int layoutR = 2131427394;
    public static int layoutS = 2131427395;
    public static int layoutT = 2131427396;
    public static int layoutU = 2131427397;
    public static int layoutV = 2131427468;
    public static int layoutW = 2131427469;
    public static int layoutX = 2131427471;
}
