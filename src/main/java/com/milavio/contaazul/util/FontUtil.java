package com.milavio.contaazul.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app typeface to a screen and keeps it for the adapters.
 */
public class FontUtil {

	public static Typeface APP_TF;

	/**
	 * Walks the tree depth-first and sets the typeface on every TextView it finds.
	 */
	public static void setAppFont(Activity activity, View root, Typeface tf) {
		// Stored first, so APP_TF is set even when root is neither a TextView nor a ViewGroup.
		APP_TF = tf;
		if (root instanceof TextView) {
			((TextView) root).setTypeface(tf);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				setAppFont(activity, group.getChildAt(i), tf);
		}
	}
}
