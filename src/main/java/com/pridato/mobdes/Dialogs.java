/*
 * Static factories that build AlertDialogs without showing them. The shorter overloads pass empty
 * text and a null icon, which the main methods treat as values to leave unset.
 */
package com.pridato.mobdes;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public class Dialogs {
	public static AlertDialog alertDialog(Context context, String title,
			String message, Drawable icon) {
		AlertDialog result = new AlertDialog.Builder(context).create();
		// An empty title or message is skipped rather than set. A null one throws
		// NullPointerException, because length() is called on it.
		if (title.length() > 0)
			result.setTitle(title);
		if (message.length() > 0)
			result.setMessage(message);
		if (icon != null)
			result.setIcon(icon);
		return result;
	}

	public static AlertDialog alertDialog(Context context, String title,
			String message) {
		return alertDialog(context, title, message, null);
	}

	public static AlertDialog alertDialog(Context context, String title) {
		return alertDialog(context, title, "", null);
	}

	public static AlertDialog alertInputDialog(Context context, String title,
			String defaultInput) {
		AlertDialog result = new AlertDialog.Builder(context).create();
		if (title.length() > 0)
			result.setTitle(title);
		return result;
	}

	public static AlertDialog alertInputDialog(Context context, String title) {
		return alertInputDialog(context, title, "");
	}
}
