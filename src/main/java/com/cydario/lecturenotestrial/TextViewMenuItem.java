package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text row of the popup menus that PopupWindowTools builds (beside ImageViewMenuItem,
 * ColorViewMenuItem, LinearLayoutMenuItem). A row with textViewMenuItemCompoundButton set stands
 * for a checkable menu item and shows a check box that follows setChecked.
 */
public class TextViewMenuItem extends TextView
{
	private boolean compoundButton = false;

	public TextViewMenuItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewMenuItem);
		// Rows without this attribute ignore setChecked.
		compoundButton = a.getBoolean(R.styleable.TextViewMenuItem_textViewMenuItemCompoundButton, false);
		a.recycle();
	}

	public void setChecked(boolean checked)
	{
		// The box goes on the end side. The other three compound drawables are cleared on every
		// call.
		if (compoundButton)
			setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background, 0);
	}
}
