// Stand-in for the BeeFramework's image helpers (the framework is not served): each writes a
// scaled JPEG copy of an image beside it, under its own name, and returns the copy's path.
package com.BeeFramework.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	/** A copy whose longer side is at most maxSide pixels, as "zoom_" + the file's name. */
	public static String zoomImage(String path, int maxSide) {
		return scaledCopy(path, maxSide, "zoom_");
	}

	/** The same for a second photo, as "zoom1_" + the file's name, so the two never overwrite. */
	public static String zoomImage1(String path, int maxSide) {
		return scaledCopy(path, maxSide, "zoom1_");
	}

	private static String scaledCopy(String path, int maxSide, String prefix) {
		File source = new File(path);
		File copy = new File(source.getParentFile(), prefix + source.getName());
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return path;
		}
		float scale = Math.min(1f, maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		try {
			FileOutputStream out = new FileOutputStream(copy);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			return path;
		}
		return copy.getPath();
	}
}
