/*
 * Plays a four-second rocket launch: a rocket image climbs from off-screen bottom-left to the
 * centre, jitters there, then exits past the top-right. Behind it, a child view paints a disc that
 * shifts from red to orange to green, with white streaks drifting down-left. startRocketAnimal
 * drives it all from a ValueAnimator whose evaluator serves as a per-frame callback. That callback
 * moves the image, updates the shared bodyColor and particle list, and invalidates the sky view
 * that draws them. onMeasure must have run first to supply width and height.
 */
package com.sytenia.powerclean2020.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

public class RocketView extends FrameLayout {
	
	protected float density;
	protected Paint paint;
	protected Context context;
	protected float width;
	protected float height;
	
	private int bubbleCount = 20;
	//条纹的长度比例
	private float flameWidthRatio = 0.2f;
	//条纹的基础宽度比例
	private float streakWidthRatio = 0.005f;
	//粒子向左下角移动的速度因子
	private float particleSpeed = 0.02f;
	//火箭抖动幅度因子
	private float wobbleFactor = 0.02f;
	
	private RocketSkyView sky;
	private ImageView rocketImage;
	
	private float peakRatio = 0.1f;//火箭入场阶段所占的时间比
	private float fadeWindow = 0.05f;//火箭离场阶段所占的时间比
	private int bodyColor = 0xfff04f4f;
	
	private List<RocketParticle> particles;

	public RocketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
		sky = new RocketSkyView(context);
		rocketImage = new ImageView(context);
		rocketImage.setImageResource(R.drawable.bigrocket);
		
		particles = new ArrayList<RocketParticle>();
		for (int i = 0; i < bubbleCount; i++) {
			particles.add(new RocketParticle());
		}
		
		this.addView(sky);
		this.addView(rocketImage);
	}
	
	/**
	 * Mixes color1 toward resultColor by activeRatio on each RGB channel, with alpha forced
	 * opaque; a ratio of 1 or more returns resultColor unchanged. Example: ratio 0.5 on red
	 * channels 0xf0 and 0xff gives 240 - (240-255)*0.5 = 247.5, truncated to 247.
	 */
	private int blendColor(int color1, int resultColor, double activeRatio)
	{
		if(activeRatio < 1)
		{
			int r1 = (color1 >> 16) & 0xff;
			int g1 = (color1 >> 8) & 0xff;
			int b1 = color1 & 0xff;
			int r2 = (resultColor >> 16) & 0xff;
			int g2 = (resultColor >> 8) & 0xff;
			int b2 = resultColor & 0xff;
			resultColor = Color.argb(0xff,
					(int)(r1 - (r1-r2) * activeRatio), 
					(int)(g1 - (g1-g2) * activeRatio), 
					(int)(b1 - (b1-b2) * activeRatio));
		}
		return resultColor;
	}
	
	private void init(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		// addView in the constructor gave the image its layout params; halving both sides and
		// parking it at (-width/2, height) keeps it off-screen below-left until the first frame.
		ViewGroup.LayoutParams params = rocketImage.getLayoutParams();
		params.height = (int) (this.height/2.0f);
		params.width = (int) (this.width/2.0f);
		rocketImage.setX(-this.width/2);
		rocketImage.setY(this.height);
	}
	
	public void startRocketAnimal(final Animator.AnimatorListener listener)
	{
		// No property is animated: the dummy value and an evaluator returning null make evaluate a
		// per-frame hook receiving the progress fraction arg0, while the listener gets start and
		// end events.
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setDuration(4000);
		valueAnimator.setObjectValues("");
		valueAnimator.addListener(listener);
		valueAnimator.setEvaluator(new TypeEvaluator<Object>()
		{
			@Override
			public Object evaluate(float arg0, Object arg1, Object arg2)
			{
				// Random jitter within plus or minus 1% of the width, added to both X and Y so the
				// rocket shakes along a diagonal.
				float offsetX = (float) ((Math.random() - 0.5) * width * wobbleFactor);
				if (arg0 < peakRatio)
				{
					if(peakRatio > fadeWindow)
					{
						// With peakRatio 0.1 and fadeWindow 0.05, red blends to orange only over
						// fractions 0.05 to 0.1; at 0.075 the ratio is (0.075 - 0.1 + 0.05) * 20 =
						// 0.5, a halfway mix.
						if(arg0 > peakRatio - fadeWindow)
						{
							bodyColor = blendColor(0xfff04f4f, 0xffffa71a, (arg0 - peakRatio + 0.05f) * 20.0f);
						}
						else
						{
							bodyColor = 0xfff04f4f;
						}
					}
					else
					{
						bodyColor = blendColor(0xfff04f4f, 0xffffa71a, arg0/peakRatio);
					}
					
					// At arg0 = peakRatio, movePct is 0.75, so X = -width/2 + 0.75*width = width/4
					// and Y = height/4, the same hold position the middle phase uses, so there is
					// no jump.
					float movePct = (0.75f * arg0)/peakRatio;
					rocketImage.setX(-width/2 +  width * movePct + offsetX);
					rocketImage.setY(height - movePct * height + offsetX);
					
					for (int i = 0; i < particles.size(); i++) {
						RocketParticle particle = particles.get(i);
						particle.updatePosition();
						sky.invalidate();
						
						if (particle.x < -0.1 || particle.y > 1.1){
							particle.resetPosition();
						}	
					}
				}
				else if(arg0 < 1.0f - fadeWindow)	//中间保持不变，直到开始离场
				{
					bodyColor = 0xffffa71a;
					rocketImage.setX(width/4 + offsetX);
					rocketImage.setY(height/4 + offsetX);
					
					for (int i = 0; i < particles.size(); i++) {
						RocketParticle particle = particles.get(i);
						particle.updatePosition();
						sky.invalidate();

						if (particle.x < -0.1 || particle.y > 1.1){
							particle.resetPosition();
						}	
					}
				}
				else
				{
					//离场阶段，起始位置为：x:width/4，y:height/4
					//结束位置为：x:width，y:-height/2
					if(1.0f - fadeWindow < 0.95f)	//离场阶段较长时颜色只在开头一段渐变，需要分别处理
					{
						if(arg0 < 1.0f - fadeWindow + 0.05f)
						{
							bodyColor = blendColor(0xffffa71a, 0xff00c858, (arg0 - 1.0f + fadeWindow) * 20.0f);
						}
						else
						{
							bodyColor = 0xff00c858;
						}
					}
					else
					{
						bodyColor = blendColor(0xffffa71a, 0xff00c858, (arg0 - 1.0f + fadeWindow)/fadeWindow);
					}
					
					// t = (arg0 - 1 + fadeWindow)/fadeWindow runs from 0 to 1 over the exit, so
					// movePct goes from 0.25 to -0.5, X from width/4 to width and Y from height/4
					// to -height/2.
					float movePct = 0.25f - (arg0 - 1.0f + fadeWindow) / fadeWindow * 3.0f / 4.0f;
					rocketImage.setX(width/2 -  width * movePct);
					rocketImage.setY(height*movePct);
					
					for (int i = 0; i < particles.size(); i++) {
						RocketParticle particle = particles.get(i);
						particle.updatePosition();
						sky.invalidate();
					}
				}
				return null;
			}
		});
		valueAnimator.start();
	}
	
	/**
	 * x starts in [0,1) and y in (-1,0], so each particle spawns above the view; drawing scales
	 * both by twice the view size.
	 */
	class RocketParticle{
		int kind = 1;
		
		double x = 0.0;
		double y = 0.0;
		
		//移动速度
		double speed = 0.0;
		
		public RocketParticle(){
			resetPosition();
		}
		
		public void resetPosition() {
			// Math.random() is below 1, so the cast yields 1, 2 or 3, selecting one of three
			// stroke widths.
			kind = (int) (Math.random() * 3 + 1); //1 - 3
			x = Math.random();
			y = -Math.random();
			speed = (Math.random() + 0.5f) * particleSpeed;
		}
		
		public void updatePosition() {
			x -= speed;
			y += speed;
		}		
	}
	
	class RocketSkyView extends View{

		public RocketSkyView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			paint.setColor(bodyColor);
			canvas.drawCircle(width/2, height/2, width/2, paint);
			
			paint.setColor(Color.WHITE);
			float offset = width*flameWidthRatio;	
			for (int i = 0; i < particles.size(); i++) {			
				RocketParticle particle = particles.get(i);
				
				switch(particle.kind) {
				case 1:
					paint.setStrokeWidth(width * streakWidthRatio);
					break;
				case 2:
					paint.setStrokeWidth(width * streakWidthRatio * 2);
					break;
				case 3:
					paint.setStrokeWidth(width * streakWidthRatio * 3);
					break;
				}			
				
				float startX = (float) (particle.x * 2 * width);
				float startY = (float) (particle.y * 2 * height);
				// Each streak extends up-right by 20% of the width, trailing opposite its
				// down-left motion.
				canvas.drawLine(startX, startY, startX+offset, startY-offset, paint);
			}
		}		
	}
}
