/*
 * HomeKeyAwareToast variant that shows layout_transparent_float with the Transparent window
 * animation style and no window flags. makeText inflates the layout and stores it, with the
 * duration, on the superclass fields.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ViewContainer;

public class TransparentToast extends HomeKeyAwareToast{
    @Override
    protected void init(Context context) {
        super.init(context);
        layoutParams.windowAnimations = R.style.Transparent;

        // With no flags the window can take focus, so its container gets key events.
        layoutParams.flags = 0;
    }

    public TransparentToast(Context context) {
        super(context);
    }

    public static TransparentToast makeText(Context context, CharSequence text,
                                     long durationMillis) {

        final TransparentToast toast = new TransparentToast(context);

        ViewContainer container = (ViewContainer) LayoutInflater.from(context)
                .inflate(R.layout.layout_transparent_float, null);
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    Logger.e("TransparentFloatView","KEYCODE_BACK");
                }
                // Returning false leaves every key unconsumed, including back after it is logged.
                return false;
            }
        });

        toast.view = container;
        toast.durationMs = durationMillis;
        return toast;
    }

}
