package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compares pictures by a gray hash of a small thumbnail: 8 x 8 cells, each the cell's mean gray
 * level as one digit 0-9. The definition (sharpness) is the variance of the Laplacian.
 */
public class ImageSimilarityUtil {
    private static final int THUMB_SIZE = 256;
    private static final int COMPRESS_SIZE = 64;

    public Bitmap decodeThumbBitmapForFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return decode(path, options);
        } catch (Throwable e) {
            return null;
        }
    }

    private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public Bitmap compressBitmap(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, COMPRESS_SIZE, COMPRESS_SIZE, true);
    }

    public int[] getGrayArry(Bitmap bitmap) {
        int[] gray = getGrayPixels(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] result = new int[64];
        for (int cell = 0; cell < 64; cell++) {
            int x0 = (cell % 8) * w / 8, x1 = Math.max(x0 + 1, (cell % 8 + 1) * w / 8);
            int y0 = (cell / 8) * h / 8, y1 = Math.max(y0 + 1, (cell / 8 + 1) * h / 8);
            long sum = 0;
            int n = 0;
            for (int y = y0; y < y1 && y < h; y++) {
                for (int x = x0; x < x1 && x < w; x++) {
                    sum += gray[y * w + x];
                    n++;
                }
            }
            result[cell] = n == 0 ? 0 : (int) (sum / n) * 10 / 256;
        }
        return result;
    }

    public double getDefinition(Bitmap bitmap) {
        int[] gray = getGrayPixels(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        double sum = 0, sumSq = 0;
        int n = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int lap = gray[i - 1] + gray[i + 1] + gray[i - w] + gray[i + w] - 4 * gray[i];
                sum += lap;
                sumSq += (double) lap * lap;
                n++;
            }
        }
        if (n == 0) {
            return 0;
        }
        double mean = sum / n;
        return sumSq / n - mean * mean;
    }

    /**
     * Similar when few cells differ by more than one level. Pictures taken closer together may
     * differ in a few more cells (the camera moved a little between shots).
     */
    public boolean isSimilar(int[] a, int[] b, long timeDiff) {
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        int differ = 0;
        for (int i = 0; i < a.length; i++) {
            if (Math.abs(a[i] - b[i]) > 1) {
                differ++;
            }
        }
        long seconds = Math.abs(timeDiff) / 1000;
        int limit = seconds <= 30 ? 8 : 5;
        return differ <= limit;
    }

    private int[] getGrayPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
        }
        return pixels;
    }
}
