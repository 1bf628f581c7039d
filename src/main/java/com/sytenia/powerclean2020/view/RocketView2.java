/*
 * Runs the same rocket launch as an open-ended, thread-driven sequence. rocketIn starts a worker
 * that raises a shared progress from 0 to 0.75 (entry), holds until rocketOut sets leaving, then
 * continues to 1.5 (exit), posting jitter messages that RocketMessageHandler turns into image
 * positions. A second worker from startBackgroundAnimation advances the particles every 20 ms and
 * redraws the sky view. When the exit ends, it clears backgroundRunning, the background loop stops
 * and sends message 0, and only then does the listener's AnimationEnd run, so both workers must be
 * started for the end callback to arrive. stopAll halts both loops.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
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

public class RocketView2 extends FrameLayout {
	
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
	
	private RocketSkyView2 sky;
	private ImageView rocketImage;
	
	private float slowFactor = 0.1f;
	private float delta = 0.05f;
	private long launchDelayMs = 500;
	private long launchDurationMs = 800;
	/**
	 * Volatile because workers write these fields while the main thread reads them when drawing or
	 * positioning.
	 */
	private volatile int bodyColor = 0xfff04f4f;
	private volatile boolean stopped = false;
	private volatile boolean backgroundRunning;
	
	private List<RocketParticle2> particles;
	private RocketMessageHandler handler;
	private volatile float progress = 0;
	private volatile boolean leaving = false;
	
	RocketAnimationListener listener;
	
	public RocketView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
		sky = new RocketSkyView2(context);
		rocketImage = new ImageView(context);
		rocketImage.setImageResource(R.drawable.bigrocket);
		
		particles = new ArrayList<RocketParticle2>();
		for (int i = 0; i < bubbleCount; i++) {
			particles.add(new RocketParticle2());
		}
		
		this.addView(sky);
		this.addView(rocketImage);
		
		// A Handler built without a looper argument binds to the constructing thread's looper, so
		// worker messages are handled on the thread allowed to touch views.
		handler = new RocketMessageHandler();
	}
	
	private int blendColor(int color1, int resultColor, double activeRatio) {
		if(activeRatio < 1) {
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
	
	public void finish(){
		// Drops queued position updates and any pending end message; the worker threads keep
		// running until stopAll or their own loops end.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		ViewGroup.LayoutParams params = rocketImage.getLayoutParams();
		params.height = (int) (this.height/2.0f);
		params.width = (int) (this.width/2.0f);
		rocketImage.setX(-this.width/2);
		rocketImage.setY(this.height);
	}
	
	public void rocketIn() {
		progress = 0;
		leaving = false;
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					bodyColor = 0xfff04f4f;
					// The position reset is posted because views can only be moved on the
					// handler's thread; the sleep below gives it and the redraw time before
					// launch.
					handler.post(new Runnable() {
						@Override
						public void run() {
							rocketImage.setX(-width / 2);
							rocketImage.setY(getHeight());
						}
					});
					sky.postInvalidate();
					Thread.sleep(launchDelayMs);
					
					// 800 / 20 gives 40 steps, so each adds 0.75 / 40 = 0.01875 and entry takes
					// about 40 ticks of at least 20 ms each.
					float statep = 0.75f / (launchDurationMs / 20);
					
					//入场阶段
					while (progress <= (0.75) && !stopped) {
						Thread.sleep(20);
						
						float offset = (float) ((Math.random() - 0.5) * width * wobbleFactor);
						progress += statep;
						// The ratio reaches 1 at progress 0.75; past that, blendColor returns
						// orange unchanged.
						bodyColor = blendColor(0xfff04f4f, 0xffffa71a, progress * 4/3);
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = offset;
						handler.sendMessage(msg);
					}
					
					// The flag is cleared in rocketIn, so calling rocketOut before entry finishes
					// still takes effect.
					
					//等待离场信号
					while(!leaving && !stopped) {
						Thread.sleep(20);
						
						float offset = (float) ((Math.random() - 0.5) * width * wobbleFactor);
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = offset;
						handler.sendMessage(msg);
					}
					
					//离场阶段
					while(progress <= 1.5 && !stopped) {
						Thread.sleep(20);
						
						float offset = (float) ((Math.random() - 0.5) * width * wobbleFactor);
						progress += statep;
						// Re-bases progress so the orange-to-green blend starts at 0 at progress
						// 0.75 and completes at 1.5.
						bodyColor = blendColor(0xffffa71a, 0xff00c858, (progress-0.75) * 4/3);
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = offset;
						handler.sendMessage(msg);

					}		
					
					// Ending the background loop is what fires the end callback, through message 0
					// sent from that thread.
					stopBackgroundAnimation();
				} catch (Exception e) {
					// Any failure, including an interrupted sleep, sets stopped, which ends both
					// worker loops.
					stopped = true;
				}
			}
			
		}).start();
	}
	
	public void rocketOut(){
		leaving = true;
	}
	
	public void setAnimationListener(RocketAnimationListener listener){
		this.listener = listener;
	}

	public void startBackgroundAnimation()
	{
		backgroundRunning = true;
		bodyColor = 0xfff04f4f;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (backgroundRunning && !stopped) {
						Thread.sleep(20);
						for (int i = 0; i < particles.size(); i++) {
							RocketParticle2 particle = particles.get(i);
							particle.updatePosition();
							sky.postInvalidate();
						}
					}
					// Sent once the loop exits, whether the exit sequence finished or stopAll was
					// called; the handler then notifies the listener.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	public void stopAll(){
		stopped = true;
	}
	
	public void stopBackgroundAnimation(){
		backgroundRunning = false;
	}
	
	//火箭飞翔完成监听接口.
	public interface RocketAnimationListener
	{
        public abstract void AnimationEnd();
	}
	
	class RocketParticle2{
		int kind = 1;
		
		double x = 0.0;
		double y = 0.0;
		
		//移动速度
		double speed = 0.0;
		
		public RocketParticle2(){
			resetPosition();
		}
		
		public void resetPosition() {
			kind = (int) (Math.random() * 3 + 1); //1 - 3
			x = Math.random();
			y = -Math.random();
			speed = (Math.random() + 0.5f) * particleSpeed;
		}
		
		public void updatePosition() {
			x -= speed;
			y += speed;
			// Respawning here means the background loop needs no bounds check of its own.
			if (x < -0.1 || y > 1.1){
				resetPosition();
			}
		}		
	}
	
	class RocketSkyView2 extends View{

		public RocketSkyView2(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			paint.setColor(bodyColor);
			canvas.drawCircle(width/2, height/2, width/2, paint);
			
			paint.setColor(Color.WHITE);
			float offset = width * flameWidthRatio;	
			for (int i = 0; i < particles.size(); i++) {			
				RocketParticle2 particle = particles.get(i);
				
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
				canvas.drawLine(startX, startY, startX+offset, startY-offset, paint);
			}
		}		
	}
	
	class RocketMessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case 101:
				// msg.obj holds the boxed Float the worker stored.
				float offset = (Float) msg.obj;
				// Progress 0 puts the image at (-width/2, height), 0.75 at (width/4, height/4) and
				// 1.5 at (width, -height/2); the jitter is added to both axes.
				rocketImage.setX(width / 2 - width * (1 - progress) + offset);
				rocketImage.setY((height * (1 - progress)) + offset);
				break;
			case 0:
				if(listener != null) {
					listener.AnimationEnd();
				}
				break;
			}
		}
	}
}
