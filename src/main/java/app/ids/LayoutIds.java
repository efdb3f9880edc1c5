/*
 * Provides one fixed layout resource id as a static constant.
 */
package app.ids;

/**
 * Resource id.
 */
public abstract class LayoutIds {

    public static final int layoutId;

    static {
        layoutId = 2130969574;
    }

}
