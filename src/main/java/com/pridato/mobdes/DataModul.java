/*
 * Mutable holder for one construction's part names and pictures. ConstructionsActivity fills only
 * the names and the bitmap before passing it to ModulTemplate.
 */
package com.pridato.mobdes;

import android.graphics.Bitmap;

import com.itextpdf.text.Image;

final class DataModul { // Данные модуля для PDF
	public String windowssill;
	public Image img;
	public String outer_escarpment;
	public String lock;
	public String inner_escarpment;
	public String decorating_balcony;
	public String bottom_plums;
	public String top_plums;
	public String profile;
	public String handle;
	public String urlBmp;
	public Bitmap	bmp;
}
