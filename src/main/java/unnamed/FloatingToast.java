package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class FloatingToast {
    protected final Runnable hideRunnable;
    protected final WindowManager.LayoutParams layoutParams;
    private final Handler handler;
    protected final Runnable showRunnable;
    public int durationMs;
    public int gravity;
    public View view;
    private int offsetX;
    private int offsetY;
    private float horizontalMargin;
    private float verticalMargin;
    private View shownView;
    private WindowManager windowManager;

    public FloatingToast(Context context) {
        this.handler = new Handler();
        this.durationMs = 2000;
        this.gravity = Gravity.TOP;
        this.layoutParams = new WindowManager.LayoutParams();
        this.showRunnable = new Runnable() {
            @Override
            public void run() {
                FloatingToast.this.handleShow();
            }
        };
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                FloatingToast.this.handleHide();
            }
        };
        this.init(context);
    }

    protected void handleHide() {
        if (this.shownView != null) {
            if (this.shownView.getParent() != null) {
                this.windowManager.removeView(this.shownView);
            }
            this.shownView = null;
        }
    }

    protected void handleShow() {
        if (this.shownView != this.view) {
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.handleHide();
            this.shownView = this.view;
            int gravity = this.gravity;
            this.layoutParams.gravity = gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                this.layoutParams.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                this.layoutParams.verticalWeight = 1.0f;
            }
            this.layoutParams.x = this.offsetX;
            this.layoutParams.y = this.offsetY;
            this.layoutParams.verticalMargin = this.verticalMargin;
            this.layoutParams.horizontalMargin = this.horizontalMargin;
            if (this.shownView.getParent() != null) {
                this.windowManager.removeView(this.shownView);
            }
            this.windowManager.addView(this.shownView, this.layoutParams);
        }
    }

    public void hide() {
        this.handler.post(this.hideRunnable);
    }

    protected void init(Context context) {
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        this.layoutParams.setTitle("Toast");
        this.windowManager = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    }

    public void show() {
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.post(this.showRunnable);
        if (this.durationMs > 0) {
            this.handler.postDelayed(this.hideRunnable, (long) this.durationMs);
        }
    }
}
