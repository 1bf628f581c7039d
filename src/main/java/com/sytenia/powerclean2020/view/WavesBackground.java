/*
 * A RelativeLayout that paints one circle behind its children, centred in the view with a radius
 * of half the width. setColor swaps the fill colour and invalidates the view so the circle is
 * redrawn.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WavesBackground extends RelativeLayout
{

	private Paint paint ;        
		public WavesBackground( Context context )
		{
			this( context, null ) ;
		}
		
	public WavesBackground( Context context, AttributeSet attrs )
	{
		super( context, attrs ) ;
		initPaint() ;
	}
	
	private void initPaint(  )
	{
		paint = new Paint() ;
		paint.setAntiAlias( true ) ;    
		// The alpha is zero, so nothing shows until setColor supplies a visible colour.
		paint.setColor( 0x00ffffff ) ;
		// A layout skips onDraw unless told otherwise, and the circle is drawn there.
		setWillNotDraw( false ) ;
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas ) ;
		int w = getWidth() ;
		int h = getHeight() ;
		// For a 200x100 view, the circle sits at (100,50) with radius 100, so the view's top and
		// bottom edges clip it.
		canvas.drawCircle( w/2, h/2, w/2, paint ) ;
	}

	public void setColor( int color )
	{
		paint.setColor( color ) ;
		invalidate() ;
	}

}
