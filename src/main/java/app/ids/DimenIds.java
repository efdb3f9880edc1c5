/*
 * Provides three fixed dimension resource ids as static constants, for code that needs them
 * outside the generated R class.
 */
package app.ids;

/**
 * Resource ids.
 */
public abstract class DimenIds {

    /**
     * 小.
     */
    public static final int spacingSmall;

    /**
     * 中.
     */
    public static final int spacingMedium;

    /**
     * 大.
     */
    public static final int spacingLarge;


    static {
        spacingSmall = 2131165343;
        spacingMedium = 2131165344;
        spacingLarge = 2131165345;
    }

}
