/*
 * Shows a transparent guide dialog that loops an animation of a finger sliding across a list item
 * and turning its switch on. The description text is picked from guideType and reason. The
 * constructor registers a receiver for the system close-dialogs broadcast, and dismiss unregisters
 * it. Attaching to the window starts the looping chain. Detaching cancels it and clears the field
 * so the end listener does not restart it. Back or the OK button plays a one-shot exit animation
 * and then dismisses.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

public class NotificationGuideDialog extends AlertDialog {
    /**
     * Read only in onCreate: guideType 2 with reason 6 or 7 replaces the description, and every
     * other pair keeps the layout's own text.
     */
    private int guideType = 0;
    private int reason = 0;
    /**
     * Used to register and later unregister the close receiver, so both calls go through the same
     * context.
     */
    private Context context;
    /**
     * The looping chain; the end listener restarts only the set that this field still points at,
     * so clearing the field stops the loop.
     */
    private AnimatorSet animations;
    /**
     * These view fields stay null until bindViews runs in onCreate.
     */
    private View clickCheckView;
    private View insideItemView;
    private View checkView;
    private View checkRoundView;
    private View mainLayout;
    private ImageView fingerImage;
    private View okButton;
    /**
     * Set once the exit animation begins, so a second back press or click cannot start another
     * exit.
     */
    private boolean closing;
    private final CloseReceiver receiver;

    public NotificationGuideDialog(Context context, int guideType, int reason) {
        super(context, R.style.Transparent);
        // The window background is transparent, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.guideType = guideType;
        this.reason = reason;
        this.context = context;
        this.closing = false;
        this.receiver = new CloseReceiver();
        // With a null context nothing is registered, and dismiss checks the context the same way
        // before unregistering.
        if(context != null) {
            context.registerReceiver(this.receiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    }

    /**
     * Must run after setContentView, because findViewById only searches the content that has been
     * set; playGuideAnimation reads every field bound here.
     */
    private void bindViews() {
        this.fingerImage = (ImageView) findViewById(R.id.iv_finger);
        this.clickCheckView = findViewById(R.id.iv_click_check);
        this.insideItemView = findViewById(R.id.item_inside);
        this.checkView = findViewById(R.id.check);
        this.checkRoundView = findViewById(R.id.check_round);
        this.mainLayout = findViewById(R.id.dialog_main_layout);
        this.okButton = findViewById(R.id.ok_button);
    }

    /**
     * One loop runs four stages in order: item fade-in 500 ms, finger slide 1000 ms, switch flip
     * 300 ms, then a 700 ms hold followed by two 500 ms fades, about 3500 ms in all.
     */
    private void playGuideAnimation() {
        this.animations = new AnimatorSet();
        ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(this.insideItemView, "alpha", new float[]{0.0f, 1.0f}).setDuration(500);
        fadeInAnim.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                // The item is shown at the start of its own fade, because the reset at the end of
                // each loop sets it GONE.
                insideItemView.setVisibility(View.VISIBLE);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Finger travel is half the screen width minus 50 dp, using integer division; for example
        // a 1080 px screen at density 3 gives 540 - 150 = 390 px.
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(this.fingerImage, "translationX", new float[]{0.0f, (float) ((ScreenUtils.getScreenWidth(getContext()) / 2) - DisplayUtils.dpToPx(getContext(), 50))}).setDuration(1000);
        AnimatorSet checkAnim = new AnimatorSet();
        // The ripple grows 56 times in 300 ms while the knob slides 16 dp, which is 32 px at
        // density 2.
        ObjectAnimator checkScaleXAnim = ObjectAnimator.ofFloat(this.clickCheckView, "scaleX", new float[]{1.0f, 56.0f}).setDuration(300);
        ObjectAnimator checkScaleYAnim = ObjectAnimator.ofFloat(this.clickCheckView, "scaleY", new float[]{1.0f, 56.0f}).setDuration(300);
        ObjectAnimator checkRoundMoveAnim = ObjectAnimator.ofFloat(this.checkRoundView, "translationX", new float[]{0.0f, (float) DisplayUtils.dpToPx(this.context, 16)}).setDuration(300);
        checkAnim.play(checkScaleXAnim).with(checkScaleYAnim).with(checkRoundMoveAnim);
        checkAnim.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                clickCheckView.setVisibility(View.GONE);
                // At the end the switch shows its on drawable, and both the ripple and the knob
                // are hidden.
                checkView.setBackgroundResource(R.drawable.setting_on);
                checkRoundView.setVisibility(View.GONE);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                // No earlier stage shows the ripple here, so it is made visible when the
                // switch stage starts.
                clickCheckView.setVisibility(View.VISIBLE);
                // The track drawable and the visible knob stand in for the switch while the knob
                // slides.
                checkView.setBackgroundResource(R.drawable.check_backgtound);
                checkRoundView.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet hideGuideAnim = new AnimatorSet();
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(this.insideItemView, "alpha", new float[]{1.0f, 0.0f}).setDuration(500);
        ObjectAnimator fingerAnim = ObjectAnimator.ofFloat(this.fingerImage, "alpha", new float[]{1.0f, 0.0f}).setDuration(500);
        // The 700 ms delay keeps the switched-on state on screen before anything fades.
        hideGuideAnim.setStartDelay(700);
        // The finger fades out first, then the item, one after the other.
        hideGuideAnim.play(fingerAnim).before(fadeOutAnim);
        hideGuideAnim.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
            }
        });
        // These three calls chain the stages strictly one after another: fade-in, slide, switch,
        // hide.
        this.animations.play(fadeInAnim).before(slideAnim);
        this.animations.play(slideAnim).before(checkAnim);
        this.animations.play(checkAnim).before(hideGuideAnim);
        // Reset every view and loop the guide animation
        this.animations.addListener(new Animator.AnimatorListener() {

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // Puts back every property the stages changed, so the next loop starts from the
                // same state as the first.
                fingerImage.clearAnimation();
                insideItemView.clearAnimation();
                clickCheckView.clearAnimation();
                fingerImage.setAlpha(1.0f);
                fingerImage.setTranslationX(0.0f);
                insideItemView.setAlpha(1.0f);
                checkView.setBackgroundResource(R.drawable.setting_off);
                insideItemView.setVisibility(View.GONE);
                clickCheckView.setVisibility(View.GONE);
                fingerImage.setVisibility(View.VISIBLE);
                // AnimatorSet also calls onAnimationEnd after a cancel, so this identity check is
                // what stops the loop once onDetachedFromWindow has cleared the field.
                if(animations == animation) {
                    animations.start();
                }
            }
        });
        this.animations.start();
    }

    /**
     * Closes the dialog, then removes the close receiver that the constructor registered.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(this.receiver != null && this.context != null) {
            this.context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * When the system close-dialogs broadcast arrives, the dialog is dismissed at once, with no
     * exit animation; the isShowing check skips a dialog that is already closed.
     */
    class CloseReceiver extends BroadcastReceiver {

        private CloseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * playGuideAnimation uses the views bound in onCreate, so it is started once the dialog's
     * window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        playGuideAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        // The field is cleared before cancel, because cancel triggers the end listener, which must
        // see that the field no longer matches.
        AnimatorSet guide = this.animations;
        this.animations = null;
        if(guide != null) {
            guide.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does not dismiss directly; the exit animation dismisses
        // when it finishes.
        if(isShowing() && !this.closing) {
            // Removing the OK listener makes clicks during the exit do nothing.
            this.okButton.setOnClickListener(null);
            this.closing = true;
            AnimatorSet exitAnim = new AnimatorSet();
            // The pivot sits at the right edge and the vertical centre, so the shrink and the
            // -22.5 degree turn fold the layout toward the right.
            this.mainLayout.setPivotX((float) this.mainLayout.getWidth());
            this.mainLayout.setPivotY((float) (this.mainLayout.getHeight() / 2));
            AnimatorSet exitRotateAnim = new AnimatorSet();
            AnimatorSet scaleUpAnim = new AnimatorSet();
            ObjectAnimator scaleUpAnimX = ObjectAnimator.ofFloat(this.mainLayout, "scaleX", new float[]{1.0f, 1.05f}).setDuration(200);
            ObjectAnimator scaleUpAnimY = ObjectAnimator.ofFloat(this.mainLayout, "scaleY", new float[]{1.0f, 1.05f}).setDuration(200);
            scaleUpAnim.play(scaleUpAnimX).with(scaleUpAnimY);
            ObjectAnimator rotateAnimX = ObjectAnimator.ofFloat(this.mainLayout, "scaleX", new float[]{1.05f, 0.0f}).setDuration(500);
            ObjectAnimator scaleDownAnimX = rotateAnimX;
            ObjectAnimator rotateAnimY = ObjectAnimator.ofFloat(this.mainLayout, "scaleY", new float[]{1.05f, 0.0f}).setDuration(500);
            ObjectAnimator scaleDownAnimY = rotateAnimY;
            ObjectAnimator rotateAnimA = ObjectAnimator.ofFloat(this.mainLayout, "rotation", new float[]{0.0f, -22.5f}).setDuration(500);
            ObjectAnimator rotateAnimator = rotateAnimA;
            // The layout grows to 1.05 in 200 ms, then shrinks to zero while it turns for 500 ms,
            // 700 ms in all, which matches the OK fade and the color fade.
            exitRotateAnim.play(scaleDownAnimX).with(scaleDownAnimY).with(rotateAnimator).after(scaleUpAnim);
            ObjectAnimator okAlphaAnim = ObjectAnimator.ofFloat(this.okButton, "alpha", new float[]{1.0f, 0.0f}).setDuration(700);
            ObjectAnimator clickLayoutColorAnim = ObjectAnimator.ofInt(findViewById(R.id.click_layout), "backgroundColor", new int[]{-433902531, getContext().getResources().getColor(R.color.transparent)});
            // ArgbEvaluator blends each color channel separately; without it ofInt would step the
            // packed int as one number and show unrelated colors.
            clickLayoutColorAnim.setEvaluator(new ArgbEvaluator());
            clickLayoutColorAnim.setDuration(700);
            exitAnim.play(exitRotateAnim).with(okAlphaAnim).with(clickLayoutColorAnim);
            // The interpolator is set on the whole set, so every child animation speeds up toward
            // its end.
            exitAnim.setInterpolator(new AccelerateInterpolator());
            exitAnim.addListener(new Animator.AnimatorListener() {

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationStart(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationRepeat(Animator animation) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    // Guards against a close broadcast having already dismissed the dialog while
                    // the exit was running.
                    if(isShowing()) {
                        dismiss();
                    }
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationCancel(Animator animation) {
                }
            });
            exitAnim.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_pc_guid_notification);
        TextView desTextView = (TextView) findViewById(R.id.txt_des);
        // Only guideType 2 is handled here; any other type, or reason other than 6 or 7, leaves
        // the layout's default text.
        switch(this.guideType) {
            case 2:
                if(this.reason == 6) {
                    desTextView.setText(this.context.getResources().getString(R.string.clean_notification_authorization_prompt));
                    break;
                }

                if(this.reason == 7) {
                    desTextView.setText(this.context.getResources().getString(R.string.txt_authority_smartlock_notification));
                    break;
                }
                break;
            default:
                break;
        }

        // OK goes through onBackPressed, so the button and the back key share one exit path and
        // one closing guard.
        findViewById(R.id.ok_button).setOnClickListener(new android.view.View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if(isShowing()) {
                    onBackPressed();
                }
            }
        });
        bindViews();
    }
}
