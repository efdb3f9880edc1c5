/*
 * Dialog layout with no behaviour of its own; it inherits everything from DialogBase.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;

public class DialogEdit extends DialogBase {

	public DialogEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
