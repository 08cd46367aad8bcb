/*
 * Pairs a bitmap with its frame, whose right and bottom hold width and height.
 */
package com.pridato.mobdes;

import android.graphics.Bitmap;
import android.graphics.Rect;

final class Modul {
	Rect rect;
	Bitmap bitmap;
}
