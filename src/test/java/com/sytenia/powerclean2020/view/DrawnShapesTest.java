package com.sytenia.powerclean2020.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The views that draw their own shape show it when drawn by their parent, with no background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnShapesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void layoutsDrawTheirBubbleAndCircle() {
        assertEquals(Color.WHITE, drawn(new BubbleRelativeLayout(context), 200, 200).getPixel(100, 100));

        WavesBackground waves = new WavesBackground(context);
        waves.setColor(Color.RED);
        assertEquals(Color.RED, drawn(waves, 100, 100).getPixel(50, 50));
    }

    @Test
    public void checkMarkShowsOnlyWhileChecked() {
        assertEquals(0, drawn(new GouView(context), 99, 90).getPixel(66, 45));
        GouView mark = new GouView(context);
        mark.checked = true;
        assertEquals(Color.WHITE, drawn(mark, 99, 90).getPixel(66, 45));
    }

    private Bitmap drawn(View view, int width, int height) {
        FrameLayout parent = new FrameLayout(context);
        parent.addView(view, new FrameLayout.LayoutParams(width, height));
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        return bitmap;
    }
}
