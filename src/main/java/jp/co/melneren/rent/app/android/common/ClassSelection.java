/*
 * Holds one chosen car class in a public field, null until set.
 */
package jp.co.melneren.rent.app.android.common;

import jp.co.melneren.rent.app.android.db.models.Classes;

public class ClassSelection {
    public Classes carClass;
}
