/*
 * Measures text before the engine draws it, breaking each line greedily at the longest run of
 * characters that fits.
 */
package com.lanveria.made;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

class AppBitmap {
	/**
	 * The size of the text in the named font at fontSize pixels, each line broken into lines no
	 * wider than widthLimit (no breaking when widthLimit is 0 or less): the widest line by the
	 * height of all lines.
	 */
	static Rect getTextBounds(String text, String fontName, int fontSize, int widthLimit) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize);
		int widest = 0, lines = 0;
		// A limit of -1 keeps trailing empty strings, so "a\n" counts as two lines, and an empty
		// line still counts one.
		for (String line : text.split("\n", -1)) {
			int start = 0;
			do {
				// At least one character a line, so that one wider than the limit still moves on.
				int end = Math.min(start + 1, line.length());
				// Grows the run one character at a time while one more still fits; with a 100 px
				// limit and 30 px letters, "abcd" breaks into "abc" at 90 px and "d".
				while (end < line.length() && (widthLimit <= 0 || paint.measureText(line, start, end + 1) <= widthLimit)) {
					end++;
				}
				widest = Math.max(widest, (int) Math.ceil(paint.measureText(line, start, end)));
				start = end;
				lines++;
			} while (start < line.length());
		}
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Each line is one font height, descent minus ascent, ascent being negative.
		return new Rect(0, 0, widest, lines * (metrics.descent - metrics.ascent));
	}
}
