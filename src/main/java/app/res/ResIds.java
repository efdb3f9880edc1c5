/*
 * Exposes R.id.__Not_Exists as a constant that other code can reference.
 */
package app.res;

import jp.co.melneren.rent.app.android.R;

public abstract class ResIds {

	/**
	 * ダミーリソースID
	 */
	public static final int resId = R.id.__Not_Exists;

}
