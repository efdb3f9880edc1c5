/*
 * Empty abstract class with no members, so it adds nothing to any subclass.
 */
package jp.co.melneren.rent.app.android.logic;

public abstract class BusinessBaseStub {
}
