/*
 * Two bitmap helpers: bitmapCombine returns a copy padded with a solid-colour border, and blur
 * runs a RenderScript Gaussian blur over a bitmap and returns a crop of the result.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapUtils {

	public static Bitmap bitmapCombine(Bitmap bitmap, int x, int y, int color) {
		if (bitmap == null) {
			return null;
		}
		int createWidth, createHeight;
		createWidth = bitmap.getWidth();
		createHeight = bitmap.getHeight();
		// Example: a 100x50 bitmap with x=10, y=5 gives a 120x60 canvas.
		createWidth = createWidth + 2 * x;
		createHeight = createHeight + 2 * y;
		Bitmap bmpWithBorder = Bitmap.createBitmap(createWidth, createHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpWithBorder);
		Paint paint = new Paint();
		paint.setColor(color);
		Rect rect = new Rect(0, 0, createWidth, createHeight);
		canvas.drawRect(rect, paint);
		// The offset reduces to (x, y) because createWidth minus the width minus 2x is zero, so
		// the source sits exactly x in and y down.
		canvas.drawBitmap(bitmap, (createWidth - bitmap.getWidth() - 2 * x) / 2
				+ x, (createHeight - bitmap.getHeight() - 2 * y) / 2 + y, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bmpWithBorder;
	}

	/**
	 * Needs API 17 for ScriptIntrinsicBlur.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Bitmap blur(Context context, Bitmap bitmap) {
		// A factor of 1 keeps the source size, so the scaled bitmap is a same-size copy.
		int samplingRadio = 1;
		int sampledWidth = Math.round(bitmap.getWidth() * samplingRadio);
		int sampledHeight = Math.round(bitmap.getHeight() * samplingRadio);

		Bitmap sampledBitmap = Bitmap.createScaledBitmap(bitmap, sampledWidth,
				sampledHeight, false);

		Bitmap sampledBitmap2 = Bitmap.createBitmap(sampledWidth, sampledHeight,
				Bitmap.Config.ARGB_8888);

		// 该类用于处理RS中的计算所需要的上下文
		RenderScript rs = RenderScript.create(context);

		ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));

		// 该类定义了RS中的存储空间类型，输入、输出都在该类中实现
		Allocation allocIn = Allocation.createFromBitmap(rs, sampledBitmap);
		Allocation allocOut = Allocation.createFromBitmap(rs, sampledBitmap2);

		// blurRadius (0..25]
		float blurRadius = 10;

		intrinsicBlur.setRadius(blurRadius);
		intrinsicBlur.setInput(allocIn);
		intrinsicBlur.forEach(allocOut);

		// Copies the output back before the allocations and RenderScript context are destroyed.
		allocOut.copyTo(sampledBitmap2);
		allocIn.destroy();
		allocOut.destroy();
		intrinsicBlur.destroy();
		rs.destroy();

		// Keeps the right 70% of the width at full height; for a 1000-pixel-wide image that is x
		// from 300, width 700.
		Bitmap sampledBitmap3 = Bitmap.createBitmap(sampledBitmap2,
				sampledWidth * 3 / 10, 0, sampledWidth * 7 / 10,
				sampledHeight);
		return sampledBitmap3;
	}
}
