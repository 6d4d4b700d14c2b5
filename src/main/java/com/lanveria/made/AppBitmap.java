package com.lanveria.made;

import android.graphics.Rect;

class AppBitmap {
	static Rect getTextBounds(String text, String fontName, int fontSize, int widthLimit) {
		return new Rect();
	}
}
