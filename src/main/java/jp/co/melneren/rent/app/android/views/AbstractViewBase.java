/*
 * Abstract base class with no members; it declares no state or behavior.
 */
package jp.co.melneren.rent.app.android.views;

public abstract class AbstractViewBase {
}
