package com.elvivik.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small static helpers for toasts, the keyboard, bitmaps and media files.
 */
public class AlphaHelper {

	/**
	 * Shows a long toast on the activity's UI thread, so it may be called from any thread.
	 */
	public static void showToast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * A copy of bitmap with rounded corners; null for a null bitmap (a failed image load).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Sizes the ImageView to width, with the height that keeps its image's aspect ratio.
	 */
	public static void getResizeImage(ImageView imageView, int width) {
		Drawable image = imageView.getDrawable();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = width;
		params.height = width * image.getIntrinsicHeight() / image.getIntrinsicWidth();
		imageView.setLayoutParams(params);
	}

	/**
	 * The rotation in degrees recorded in the image's EXIF data; 0 when there is none or the file
	 * cannot be read.
	 */
	public static float getOrientationFromExif(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri) throws FileNotFoundException {
		return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
	}

	public static Bitmap getBitmapFromFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static void deleteImage(Context context, File file) {
		deleteMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
	}

	public static void deleteVideo(Context context, File file) {
		deleteMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
	}

	/**
	 * Deletes the file and its MediaStore row. A row the app may not delete (or that is missing,
	 * under Robolectric) throws SecurityException; the file is deleted all the same.
	 */
	private static void deleteMedia(Context context, Uri table, File file) {
		try {
			context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() });
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		file.delete();
	}

	/**
	 * Tells the media scanner about a new file so it shows in the gallery at once.
	 */
	public static void scanFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
