/*
 * Static null-or-empty tests for strings, hash sets, lists and maps. Each returns true when its
 * argument is null or has no elements, and checks null first so isEmpty is never called on null.
 */
package app.util;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class EmptyChecks {
    public static boolean isNullOrEmptyString(String str) {

        if (null == str || str.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmptySet(HashSet list) {

        if (null == list || list.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmptyList(List list) {

        if (null == list || list.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmptyMap(Map map) {

        if (null == map || map.isEmpty()) {
            return true;
        }
        return false;
    }

}
