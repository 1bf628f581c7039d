package com.sytenia.powerclean2020.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.sytenia.powerclean2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkProgressBarTest {

    @Test
    public void inflatesFromTheMemoryBoostLayoutAndKeepsProgressWithinItsMaximum() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.activity_memboost, null);
        JunkProgressBar bar = (JunkProgressBar) root.findViewById(R.id.memory_used_progress);

        assertEquals(100, bar.getMaxProgress());
        bar.setProgress(40);
        bar.setProgress(150);
        assertEquals(40, bar.getProgress());

        bar.layout(0, 0, 400, 20);
        Bitmap bitmap = Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertEquals(context.getResources().getColor(R.color.divide_model_color), bitmap.getPixel(399, 10));
    }
}
