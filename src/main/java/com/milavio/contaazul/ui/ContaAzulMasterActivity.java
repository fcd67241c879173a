/*
 * Gives every screen that extends it an action bar title drawn in the app font. setTitle wraps the
 * text in a SpannableString whose span, covering it from 0 to its full length, loads the
 * ApplicationData.APP_FONT typeface into both the measuring and the drawing paint. It then passes
 * that text to the Sherlock action bar rather than to the window title.
 */
package com.milavio.contaazul.ui;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.actionbarsherlock.app.SherlockActivity;
import com.milavio.contaazul.util.ApplicationData;

public class ContaAzulMasterActivity extends SherlockActivity {
	@Override

	public void setTitle(CharSequence title) {
	    String str = String.valueOf(title);
	    SpannableString s = new SpannableString(str);
	    MetricAffectingSpan span = new MetricAffectingSpan() {
	        @Override
	        public void updateMeasureState(TextPaint p) {
	            p.setTypeface(Typeface.createFromAsset(
	            	ContaAzulMasterActivity.this.getAssets(), ApplicationData.APP_FONT));
	        }

	        @Override
	        public void updateDrawState(TextPaint tp) {
	            tp.setTypeface(Typeface.createFromAsset(
	            	ContaAzulMasterActivity.this.getAssets(), ApplicationData.APP_FONT));
	        }

	    };

	    s.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    getSupportActionBar().setTitle(s);
	}

}
