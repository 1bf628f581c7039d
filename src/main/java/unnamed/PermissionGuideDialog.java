/*
 * Shows a transparent guide dialog that loops an animation of a finger scrolling a list, tapping
 * an item, and turning on the switch inside that item. The description text is picked from
 * guideType and reason. The constructor registers a receiver for the system close-dialogs
 * broadcast; dismiss cancels the loop and unregisters that receiver. onAttachedToWindow builds and
 * starts a chain of seven stages, whose listeners switch views on and off and change backgrounds
 * between steps. The chain's end listener puts every view back and restarts the chain unless it
 * was cancelled. Back or OK plays a one-shot exit animation and then dismisses.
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

public class PermissionGuideDialog extends AlertDialog {
    /**
     * Read only in onCreate to pick the description; pairs that no branch matches keep the
     * layout's own text.
     */
    private int guideType = 0;
    private int reason = 0;
    /**
     * Used to register and unregister the close receiver and to convert dp values to pixels for
     * the guide.
     */
    private Context context;
    /**
     * The looping chain; dismiss cancels it, and the end listener's cancelled flag then keeps it
     * from restarting.
     */
    private AnimatorSet animations;
    /**
     * Gets the highlight drawable after the scroll stage, and the reset removes it again.
     */
    private View itemView;
    /**
     * The tap mark that grows in set3; it is hidden before and after that stage.
     */
    private View clickView;
    private View clickCheckView;
    /**
     * Scrolled up in set1 and faded out in set4; the reset makes it visible again at full alpha.
     */
    private View listView;
    /**
     * The screen shown after the tap; it fades in during set4 and fades out in set7.
     */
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

    public PermissionGuideDialog(Context context, int guideType, int reason) {
        super(context, R.style.Transparent);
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
     * Must run after setContentView in onCreate; playGuideAnimation reads all of these fields.
     */
    private void bindViews() {
        this.fingerImage = (ImageView) findViewById(R.id.iv_finger);
        this.itemView = findViewById(R.id.my_item);
        this.clickView = findViewById(R.id.iv_click);
        this.clickCheckView = findViewById(R.id.iv_click_check);
        this.listView = findViewById(R.id.list);
        this.insideItemView = findViewById(R.id.item_inside);
        this.checkView = findViewById(R.id.check);
        this.checkRoundView = findViewById(R.id.check_round);
        this.mainLayout = findViewById(R.id.dialog_main_layout);
        this.okButton = findViewById(R.id.ok_button);
    }

    /**
     * Stage times are set1 1000, set2 1000, set3 500, set4 500, set5 1000, set6 300, and set7 with
     * a 700 ms delay plus two 500 ms fades, about 5500 ms per loop.
     */
    private void playGuideAnimation() {
        this.animations = new AnimatorSet();
        // The finger's translation when the chain is built is taken as the start point; each stage
        // computes from it, and the reset returns the finger to it.
        float startX = this.fingerImage.getTranslationX();
        float startY = this.fingerImage.getTranslationY();
        // Scroll distance is 164 dp; at density 3 that is 492 px.
        int height = DisplayUtils.dpToPx(this.context, 164);
        AnimatorSet set1 = new AnimatorSet();
        // The list and the finger move up by the same distance at the same time, so the finger
        // seems to drag the list.
        ObjectAnimator move1 = ObjectAnimator.ofFloat(this.listView, "translationY", new float[]{0.0f, (float) (-height)}).setDuration(1000);
        ImageView liftFinger = this.fingerImage;
        String liftProperty = "translationY";
        float liftFromY = startY;
        float liftBaseY = startY;
        int liftDistance = height;
        ObjectAnimator move2 = ObjectAnimator.ofFloat(liftFinger, liftProperty, new float[]{liftFromY, liftBaseY - ((float) liftDistance)}).setDuration(1000);
        set1.play(move1).with(move2);
        // Captured for the reset listener, which puts the finger back to this Y.
        final float originY = startY;
        set1.addListener(new Animator.AnimatorListener() {

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // Once the scroll ends, the item is highlighted to show the finger's target.
                itemView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.item_guide_dialog_select));
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
            }
        });
        AnimatorSet set2 = new AnimatorSet();
        ImageView slideXFinger = this.fingerImage;
        String slideXProperty = "translationX";
        float slideFromX = startX;
        float slideBaseX = startX;
        float leftOffset = (float) DisplayUtils.dpToPx(this.context, 62);
        // From its lifted position the finger moves left 62 dp and down 77 dp; with start (0, 0)
        // at density 2 it goes from (0, -328) to (-124, -174).
        ObjectAnimator move3 = ObjectAnimator.ofFloat(slideXFinger, slideXProperty, new float[]{slideFromX, slideBaseX - leftOffset}).setDuration(1000);
        ImageView slideYFinger = this.fingerImage;
        String slideYProperty = "translationY";
        float slideFromY = originY - ((float) height);
        float slideBaseY = originY - ((float) height);
        float downOffset = (float) DisplayUtils.dpToPx(this.context, 77);
        ObjectAnimator move4 = ObjectAnimator.ofFloat(slideYFinger, slideYProperty, new float[]{slideFromY, slideBaseY + downOffset}).setDuration(1000);
        set2.play(move3).with(move4);
        set2.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // The click mark appears where the finger stopped, ready for set3 to grow it.
                clickView.setVisibility(View.VISIBLE);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
            }
        });
        AnimatorSet set3 = new AnimatorSet();
        // The tap mark grows 200 times in 500 ms and is hidden again when set3 ends.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this.clickView, "scaleX", new float[]{1.0f, 200.0f}).setDuration(500);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this.clickView, "scaleY", new float[]{1.0f, 200.0f}).setDuration(500);
        set3.play(scaleXAnim).with(scaleYAnim);
        set3.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                clickView.setVisibility(View.GONE);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
            }
        });
        AnimatorSet set4 = new AnimatorSet();
        // The list fades out while the inside item fades in, both in 500 ms.
        ObjectAnimator listAlphaAnim = ObjectAnimator.ofFloat(this.listView, "alpha", new float[]{1.0f, 0.0f}).setDuration(500);
        ObjectAnimator insideItemAlphaAnim = ObjectAnimator.ofFloat(this.insideItemView, "alpha", new float[]{0.0f, 1.0f}).setDuration(500);
        set4.play(listAlphaAnim).with(insideItemAlphaAnim);
        set4.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE hides the faded list but keeps its place in the layout.
                listView.setVisibility(View.INVISIBLE);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                // Made visible as its fade-in starts, because the reset sets it GONE.
                insideItemView.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet set5 = new AnimatorSet();
        // The finger goes back to startX and rises 56 dp from where set2 left it; continuing the
        // example, Y goes from -174 to -286 px.
        ObjectAnimator slideXAnim = ObjectAnimator.ofFloat(this.fingerImage, "translationX", new float[]{slideBaseX - leftOffset, startX}).setDuration(1000);
        ObjectAnimator slideYAnim = ObjectAnimator.ofFloat(this.fingerImage, "translationY", new float[]{slideBaseY + downOffset, (slideBaseY + downOffset) - DisplayUtils.dpToPx(this.context, 56)}).setDuration(1000);
        set5.play(slideXAnim).with(slideYAnim);
        set5.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // The ripple is shown where the finger stops, ready for set6 to grow it.
                clickCheckView.setVisibility(View.VISIBLE);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
            }
        });
        AnimatorSet set6 = new AnimatorSet();
        // The ripple grows 56 times in 300 ms while the knob slides 16 dp to the right.
        ObjectAnimator checkScaleXAnim = ObjectAnimator.ofFloat(this.clickCheckView, "scaleX", new float[]{1.0f, 56.0f}).setDuration(300);
        ObjectAnimator checkScaleYAnim = ObjectAnimator.ofFloat(this.clickCheckView, "scaleY", new float[]{1.0f, 56.0f}).setDuration(300);
        ObjectAnimator slideRoundXAnim = ObjectAnimator.ofFloat(this.checkRoundView, "translationX", new float[]{0.0f, (float) DisplayUtils.dpToPx(this.context, 16)}).setDuration(300);
        set6.play(checkScaleXAnim).with(checkScaleYAnim).with(slideRoundXAnim);
        set6.addListener(new Animator.AnimatorListener() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                clickCheckView.setVisibility(View.GONE);
                // At the end the switch shows its on drawable, and the ripple and knob are hidden.
                checkView.setBackgroundResource(R.drawable.setting_on);
                checkRoundView.setVisibility(View.GONE);
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                // The track drawable and the visible knob stand in for the switch while the knob
                // slides.
                checkView.setBackgroundResource(R.drawable.check_backgtound);
                checkRoundView.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet set7 = new AnimatorSet();
        ObjectAnimator insideItemAlphaAnim2 = ObjectAnimator.ofFloat(this.insideItemView, "alpha", new float[]{1.0f, 0.0f}).setDuration(500);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(this.fingerImage, "alpha", new float[]{1.0f, 0.0f}).setDuration(500);
        // The 700 ms delay keeps the switched-on state on screen; then the finger fades out,
        // followed by the inside item.
        set7.setStartDelay(700);
        set7.play(animAlpha).before(insideItemAlphaAnim2);
        set7.addListener(new Animator.AnimatorListener() {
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
        // Each play().before() links two neighbouring stages, so set1 through set7 run strictly in
        // order.
        this.animations.play(set1).before(set2);
        this.animations.play(set2).before(set3);
        this.animations.play(set3).before(set4);
        this.animations.play(set4).before(set5);
        this.animations.play(set5).before(set6);
        this.animations.play(set6).before(set7);
        final float originX = startX;
        // Reset every view and loop the guide animation
        this.animations.addListener(new Animator.AnimatorListener() {

            // Set by onAnimationCancel, which AnimatorSet calls before onAnimationEnd, so the
            // restart check below already sees it; nothing resets it, so once cancelled this set
            // never restarts.
            private boolean cancelled;

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationRepeat(Animator animation) {
            }

            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // Puts back every property the stages changed, so each loop starts from the same
                // state.
                listView.clearAnimation();
                fingerImage.clearAnimation();
                insideItemView.clearAnimation();
                clickView.clearAnimation();
                clickCheckView.clearAnimation();
                listView.setTranslationX(listView.getTranslationX());
                listView.setTranslationY(listView.getTranslationY());
                // The finger returns to the translation captured when the chain was built.
                fingerImage.setTranslationX(originX);
                fingerImage.setTranslationY(originY);
                // Removes the highlight that set1's end listener added.
                itemView.setBackgroundDrawable(null);
                fingerImage.setAlpha(1.0f);
                listView.setAlpha(1.0f);
                insideItemView.setAlpha(1.0f);
                checkView.setBackgroundResource(R.drawable.setting_off);
                listView.setVisibility(View.VISIBLE);
                insideItemView.setVisibility(View.GONE);
                clickCheckView.setVisibility(View.GONE);
                clickView.setVisibility(View.GONE);
                fingerImage.setVisibility(View.VISIBLE);
                // Restarting from inside the end callback begins the next loop immediately, with
                // no pause, unless the chain was cancelled.
                if(!cancelled) {
                    animations.start();
                }
            }

        });
        this.animations.start();
    }

    /**
     * Closes the dialog, then cancels the loop, which sets the listener's cancelled flag before
     * its end callback runs, and finally removes the close receiver.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(this.animations != null) {
            this.animations.cancel();
        }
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
     * playGuideAnimation needs the views bound in onCreate and reads the finger's translation, so
     * it is started once the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        playGuideAnimation();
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
            // packed int as one number.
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
        setContentView(R.layout.dialog_setting_pc_guid_new);
        TextView desTextView = (TextView) findViewById(R.id.txt_des);
        // guideType 1 handles reasons 2, 3, 1 and 7; type 2 handles 6 and 7; type 3 handles 5, 4,
        // 8, 9 and 10. Any other pair falls through and leaves the layout's default text.
        switch(this.guideType) {
            case 1:
                if(this.reason == 2) {
                    desTextView.setText(this.context.getResources().getString(R.string.txt_authority_powerboost));
                    break;
                }
                if(this.reason == 3) {
                    desTextView.setText(this.context.getResources().getString(R.string.txt_authority_systemcache));
                    break;
                } else {
                    if(this.reason == 1) {
                        desTextView.setText(this.context.getResources().getString(R.string.txt_authority_gameboost));
                        break;
                    }

                    if(this.reason == 7) {
                        desTextView.setText(this.context.getResources().getString(R.string.enable_galaxy_clean_accessibility1));
                        break;
                    }
                }
                break;
            case 2:
                if(this.reason == 6) {
                    desTextView.setText(this.context.getResources().getString(R.string.clean_notification_authorization_prompt));
                    break;
                }

                if(this.reason == 7) {
                    desTextView.setText(this.context.getResources().getString(R.string.txt_authority_smartlock_notification));
                }
                break;
            case 3:
                if(this.reason == 5) {
                    desTextView.setText(this.context.getResources().getString(R.string.txt_authority_appmaneger_freq));
                    break;
                }
                if(this.reason == 4) {
                    desTextView.setText(this.context.getResources().getString(R.string.txt_authority_applock));
                    break;
                }

                if(this.reason == 8) {
                    desTextView.setText(this.context.getResources().getString(R.string.enable_galaxy_clean_usage1));
                    break;
                }

                if(this.reason == 9) {
                    desTextView.setText(this.context.getResources().getString(R.string.enable_galaxy_clean_usage2));
                    break;
                }

                if(this.reason == 10) {
                    desTextView.setText(this.context.getResources().getString(R.string.charge_monitor_setting_permission));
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
        // Runs after setContentView, because findViewById only searches the content that has been
        // set.
        bindViews();
    }
}
