/*
 * Draws a 3x3 unlock-style pattern into a square PNG and stores it in app-private storage,
 * returning the file path or null. translatorTo turns each digit character into a cell number from
 * 1 to 9. getRestPoint picks the cells the pattern skips, which are drawn as small gray dots. The
 * chosen cells are then drawn as green circles joined in order and numbered by their position in
 * the sequence. saveToSDcard writes the bitmap to a "patterns" folder under the files directory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sytenia.powerclean2020.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PatternImageExporter {
    /**
     * viewWidth is used for both width and height, and each grid cell is a third of it.
     */
    public static String createImageForEmail(Context ctx, char[] patternList, int viewWidth) {
        List<Integer> pattern = translatorTo(patternList);
        String name = "";
        int width = viewWidth;
        int[] allpixels = new int[viewWidth * viewWidth];
        for (int i = 0; i < allpixels.length; i++) {
            allpixels[i] = R.color.purple_blue_bkgr;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(40);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint pt = new Paint();
        pt.setColor(ctx.getResources().getColor(R.color.safe_green_color));
        pt.setStrokeWidth(10);

        Paint altPt = new Paint();
        altPt.setColor(Color.LTGRAY);

        int sIc = 0;
        int vX = 0;
        int vY = 0;
        int[] sCoord={0,0};
        List<Integer> restPoint = getRestPoint(pattern);
        for (int i : restPoint) {
            // Cell centre with integer division: for cell 5 and width 300, (4 % 3) * 300 / 3 + 50
            // = 150 and (4 / 3) * 100 + 50 = 150, so the dot lands in the middle.
            vX = ((i - 1) % 3) * width / 3 + width / 3 / 2;
            vY = ((i - 1) / 3) * width / 3 + width / 3 / 2;
            canvas.drawCircle(vX, vY, 20, altPt);
        }
        sIc = 1;
        for (int i : pattern) {
            int x = ((i - 1) % 3) * width / 3 + width / 3 / 2;
            int y = ((i - 1) / 3) * width / 3 + width / 3 / 2;
            // sIc starts at 1 and counts the points drawn so far, so a connecting line from the
            // previous centre in sCoord is drawn only from the second point on.
            if (sIc > 1){
                canvas.drawLine(sCoord[0],sCoord[1], x,y, pt);
            }
            canvas.drawCircle(x, y, 40, pt);
            sCoord[0]=x;
            sCoord[1]=y;

            sIc++;
        }
        sIc=1;
        // A second pass draws the numbers after all circles and lines so no later stroke covers
        // them.
        for (int i : pattern) {

            int x = ((i - 1) % 3) * width / 3+width / 3 / 2;
            int y = ((i - 1) / 3) * width / 3 + width / 3 / 2;
            // Shifting the baseline down by a third of the text height roughly centres the digit
            // vertically in its circle.
            canvas.drawText(String.valueOf(sIc),x,y+(mPaint.descent()-mPaint.ascent())/3,mPaint);
            sIc++;
            name += "-"+x+","+y+"-";

        }

        canvas.save();
        canvas.restore();
        // The current time in milliseconds becomes the file name.
        return saveToSDcard(ctx, bitmap, String.valueOf(System.currentTimeMillis()));
    }

    public static String getFilesDir(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns the cells 1 to 9 missing from gesture, in ascending order; an empty gesture yields
     * all nine, and repeated cells change nothing.
     */
    public static List<Integer> getRestPoint(List<Integer> gesture) {

        List<Integer> restPoint = new ArrayList<>();
        // pattern points are numbered 1..9
        for (int i = 1; i <= 9; i++) {
            if (!gesture.contains(i)) {
                restPoint.add(i);

            }
        }
        return restPoint;
    }

    public static String saveToSDcard(Context ctx, Bitmap bitmap, String gestureName) {
        String dir = null;
            try {
                ctx.openFileOutput("files", Context.MODE_PRIVATE).close();
                File patternsFile=new File(getFilesDir(ctx)+"/patterns/");
                if (!patternsFile.exists()){
                    // mkdir creates only the last folder level, which is enough because the files
                    // directory already exists.
                    patternsFile.mkdir();
                }
                File patterns=new File(getFilesDir(ctx)+"/patterns/", "ZZ"+gestureName + ".png");
                FileOutputStream out = null;
                try {
                    patterns.createNewFile ();
                    out = new FileOutputStream(patterns);
                    // PNG is lossless, so the quality value of 90 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (out != null) {
                        // An IOException thrown by this close is caught by the outer catch, so the
                        // method returns null.
                        out.close();
                    }
                }
                // The path is returned only when the write succeeds. Otherwise null is returned.
                dir= patterns.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                dir = null;
            }

        return dir;
    }
    /**
     * Each character must be a decimal digit: '0' becomes 1 and '8' becomes 9, a non-digit throws
     * NumberFormatException, and an empty array gives an empty list.
     */
    public static List<Integer> translatorTo(char[] str) {
        List<Integer> result = new ArrayList<>();
        for (char s : str) {
            result.add(Integer.parseInt(String.valueOf(s)) + 1);
        }
        return result;
    }
}
