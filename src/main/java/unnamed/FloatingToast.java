package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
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
        this.gravity = 48;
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
            this.layoutParams.flags = 168;
            this.handleHide();
            this.shownView = this.view;
            int gravity = this.gravity;
            this.layoutParams.gravity = gravity;
            if ((gravity & 7) == 7) {
                this.layoutParams.horizontalWeight = 1.0f;
            }
            if ((gravity & 112) == 112) {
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
        this.layoutParams.height = -2;
        this.layoutParams.width = -1;
        this.layoutParams.format = -3;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.layoutParams.type = 2005;
        } else {
            this.layoutParams.type = 2002;
        }
        this.layoutParams.setTitle("Toast");
        this.windowManager = ((WindowManager) context.getApplicationContext().getSystemService("window"));
    }

    public void show() {
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.post(this.showRunnable);
        if (this.durationMs > 0) {
            this.handler.postDelayed(this.hideRunnable, (long) this.durationMs);
        }
    }
}
