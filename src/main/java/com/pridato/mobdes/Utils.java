package com.pridato.mobdes;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	/**
	 * The .png files in folder. Throws IOException when the folder can't be listed.
	 */
	public static List<File> getBitmapFileList(Context context, String folder) throws IOException {
		File[] files = new File(folder).listFiles();
		if (files == null)
			throw new IOException("Не удалось прочитать каталог " + folder);
		List<File> result = new ArrayList<File>();
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".png"))
				result.add(file);
		}
		return result;
	}
}
