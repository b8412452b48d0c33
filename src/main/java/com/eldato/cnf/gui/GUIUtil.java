package com.eldato.cnf.gui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class GUIUtil {

	/**
	 * Bold and italic together end as BOLD_ITALIC from the last call; underline is added to the
	 * existing paint flags.
	 */
	public static void setupFont(final TextView real, final boolean bold, final boolean italic, final boolean underline) {
		if (bold) real.setTypeface(real.getTypeface(), Typeface.BOLD);
		if (italic) real.setTypeface(real.getTypeface(), Typeface.ITALIC);
		if (bold && italic) real.setTypeface(real.getTypeface(), Typeface.BOLD_ITALIC);
		if (underline) real.setPaintFlags(real.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

}
