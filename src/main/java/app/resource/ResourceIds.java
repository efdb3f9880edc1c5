/*
 * Holds one integer resource identifier, set in a static initializer.
 */
package app.resource;

public abstract class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131428726;
    }

}
