/*
 * Declares an abstract class with no fields or methods, so subclasses inherit nothing from it.
 */
package jp.co.melneren.rent.app.android.logic;

public abstract class LogicBase  {
}
