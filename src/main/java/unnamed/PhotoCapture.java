package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.text.format.DateFormat;
import android.view.WindowManager;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.locker.service.LockService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class PhotoCapture implements Camera.PictureCallback {
	private Context context;
	private Intent intent;

	public static String lastFileName = "";

	public PhotoCapture(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	private Bitmap rotateBitmap(Bitmap original, float rotation) {
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation, original.getWidth(), original.getHeight());

		Bitmap rotatedBitmap = null;
		try {
			rotatedBitmap = Bitmap.createBitmap(original, 0, 0,
					original.getWidth(), original.getHeight(), matrix, false);
		} catch (OutOfMemoryError e) {
		}

		return rotatedBitmap;
	}

	private void saveImage(byte[] data, Camera camera) {
		String app = "";
		if (intent.getStringExtra(LockService.EXTRA_TARGET_PACKAGE) != null)
			app = intent.getStringExtra(LockService.EXTRA_TARGET_PACKAGE);
		else if (intent.getStringExtra(LockService.EXTRA_PACKAGE_NAME) != null)
			app = intent.getStringExtra(LockService.EXTRA_PACKAGE_NAME);

		String time = DateFormat
				.format("yyyy-MM-dd=hh:mm:ss a",
						Calendar.getInstance(Locale.ENGLISH)).toString();
		String name = time + "=" + app + ".jpeg";
		lastFileName = name;

		String path = "/data/data/com.sytenia.powerclean2020/files/ImageCache/";
		File sdDir = new File(path);
		sdDir.mkdir();
		path = sdDir.getPath() + File.separator + name;

		Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap rotatedBitmap = rotateBitmap(original, 270f);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int displayHeight = 112;
		float factor = 2;
		rotatedBitmap = cropBitmapUp(rotatedBitmap, windowManager
				.getDefaultDisplay().getWidth() * factor, (windowManager
				.getDefaultDisplay().getHeight()
				- displayHeight - 20) * factor);
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(path);
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);

			fos.flush();
			fos.close();

			LockService.setHasNewImage(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (camera != null)
			camera.release();
	}

	public static Bitmap cropBitmapUp(Bitmap bitmap, float newWidth,
			float newHeight) {
		float originalRatio = (float) bitmap.getHeight() / bitmap.getWidth();
		float newRatio = newHeight / newWidth;
		Bitmap cropBitmap = null;

		if (originalRatio > newRatio) {
			int actualHeight = (int) ((bitmap.getWidth() / newWidth) * newHeight);
			int startY = bitmap.getHeight() - actualHeight;

			cropBitmap = Bitmap.createBitmap(bitmap, 0, startY,
					bitmap.getWidth(), actualHeight);
		} else {
			float actualWidth = (bitmap.getHeight() / newHeight) * newWidth;
			int startX = (int) ((bitmap.getWidth() - actualWidth) / 2);
			int startY = 0;
			cropBitmap = Bitmap.createBitmap(bitmap, startX, startY,
					(int) actualWidth, bitmap.getHeight() - startY);
		}

		return cropBitmap;
	}

	public static Drawable getAppIconD(Context context, String pName) {
		Drawable icon = null;
		if (pName != null && !pName.equals("")) {
			PackageManager pm = context.getPackageManager();

			try {
				ApplicationInfo info = pm.getApplicationInfo(pName,
						PackageManager.GET_META_DATA);
				icon = pm.getApplicationIcon(info);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return icon;
	}

	public static String getAppName(Context context, String pName) {
		String appName = "";
		if (pName != null && !pName.equals("")) {

			if (pName.equals("com.lionmobi.system.bluetooth")) {
				appName = context
						.getString(R.string.applist_switches_bluetooth);
			} else if (pName.equals("com.lionmobi.system.wifi")) {
				appName = context.getString(R.string.wifi);
			} else {
				PackageManager pm = context.getPackageManager();
				try {
					ApplicationInfo info = pm.getApplicationInfo(pName,
							PackageManager.GET_META_DATA);
					appName = pm.getApplicationLabel(info).toString();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

			}
		}

		return appName;
	}

	public static String returnFileName() {
		return lastFileName;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onPictureTaken(final byte[] data, final Camera camera) {

		if (data != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					saveImage(data, camera);
				}
			}).start();
		}
	}
}
