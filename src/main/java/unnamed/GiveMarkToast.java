/*
 * Floating toast that shows give_mark_layout at the bottom of the screen. It closes when its
 * delete icon is tapped or when the back key reaches its container. makeText builds the toast,
 * wires both close paths to hide(), then sets view, duration and gravity on the FloatingToast
 * fields.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ViewContainer;

public class GiveMarkToast extends FloatingToast{
    @Override
    protected void init(Context context) {
        super.init(context);
        layoutParams.windowAnimations = R.style.lock_dialog_style;

        // Clearing all flags leaves FLAG_NOT_FOCUSABLE unset, so the window can take focus and
        // receive the back key handled below.
        layoutParams.flags = 0;
    }

    public GiveMarkToast(Context context) {
        super(context);
    }

    public static GiveMarkToast makeText(Context context, CharSequence text,
                                     int durationMillis) {

        final GiveMarkToast toast = new GiveMarkToast(context);

        // The layout root must be a ViewContainer, since both the cast and setKeyEventHandler rely
        // on it.
        ViewContainer container = (ViewContainer) LayoutInflater.from(context)
                .inflate(R.layout.give_mark_layout, null);
        ImageView close = (ImageView) container.findViewById(R.id.img_delete);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(toast != null) {
                        toast.hide();
                    }
                } catch (Exception e) {
                }
            }
        });
        container.setKeyEventHandler(new ViewContainer.KeyEventListener(){

            @Override
            public void onKeyEvent(KeyEvent event) {
                if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                    try {
                        if(toast != null) {
                            toast.hide();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        toast.view = container;
        toast.durationMs = durationMillis;
        toast.gravity = Gravity.BOTTOM;
        return toast;
    }

}
