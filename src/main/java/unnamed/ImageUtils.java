/*
 * Bitmap helpers for decoding a file scaled down toward a target width, reading an image's Exif
 * capture time, and rotating a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     * Reads only the bounds first, then decodes with a sample size when the image is wider than
     * wantWidth. It returns null for an empty path or on any failure, including out-of-memory.
     */
    public static Bitmap getBitmapByWidth(String filePath, int wantWidth,int size) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int originHeight = options.outHeight;
                int originWidth = options.outWidth;
                if (originWidth > wantWidth) {
                    // The sample size is one above the width ratio plus the extra size; for
                    // example, 4000 wide with want 1000 and size 0 gives 4 + 1 + 0 = 5.
                    options.inSampleSize = originWidth / wantWidth + 1 + size;
                    options.outWidth = wantWidth;
                    options.outHeight = originHeight / options.inSampleSize;
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return bitmap;
    }

    /**
     * Returns the Exif date-time as epoch milliseconds, read in the device's default time zone, or
     * 0 when the tag is missing or the file or string cannot be read.
     */
    public static long getStrTime(String imagePath) {
        long time = 0l;
        try {
            // Exif 日期格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            //获取Exif的信息
            ExifInterface exifInterface = new ExifInterface(imagePath);
            //获取当前图片的拍摄时间
            String timeStr =  exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if(timeStr !=null){
                Date date = sdf.parse(timeStr);
                time=date.getTime();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static Bitmap rotateImage(Bitmap bitmap,float degrees){
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new filtered bitmap of the rotated image; the input bitmap is left as it is.
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return rotateBitmap;
    }
}
