/*
 * A ListView that stops handling touches once the user drags sideways. detectScrollDirection
 * classifies the gesture after the finger moves past the paging touch slop and records the result
 * in the public touchState. Vertical drags are passed on to ListView scrolling, while a sideways
 * drag makes onTouchEvent return false. Outside code can read or reset touchState.
 */
package com.sytenia.powerclean2020.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import android.support.v4.view.ViewConfigurationCompat;

public class ChargingListView extends ListView {

    private float downX, downY;			// 手指按下时的X、Y坐标
    private int touchSlop;				// 移动大于touchSlop认为是正在拖动
    public int touchState 				= 0;//0,默认值；1，横向拖动状态; 2，纵向拖动状态
    private boolean verticalScroll		= false;//竖直方向滑动

    public ChargingListView(Context context) {
        super(context);

        initTouchSlop();
    }

    public ChargingListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTouchSlop();
    }

    public ChargingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initTouchSlop();
    }

    /*
     * 设置touchSlop的值
     */
    private void initTouchSlop(){
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    private void detectScrollDirection(float xm, float ym) {
        // xDiff keeps its sign, so only rightward movement counts as sideways, while yDiff is
        // absolute. If both pass the slop in one move, the vertical check runs second and wins.
        // With slop 16, (+20, 5) gives 1, (−20, 5) stays 0 and (+20, 30) gives 2.
        int xDiff = (int)(xm  - downX);
        int yDiff = (int) Math.abs(ym - downY);

        if(xDiff > touchSlop){
            touchState = 1;
            downX = xm;
            downY = ym;
            verticalScroll = false;
        }

        if(yDiff > touchSlop){
            touchState = 2;
            downX = xm;
            downY = ym;
            verticalScroll = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        boolean result = false;
        float x = ev.getX();
        float y = ev.getY();

        // Once touchState is 1 this whole block is skipped, so every later event returns false and
        // nothing here resets the state; only code writing the public field returns it to 0.
        if(touchState != 1){
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchState = 0;
                    downX = x;
                    downY = y;
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    if (touchState == 0) {
                        detectScrollDirection(x, y);
                    } else if(touchState == 1){
                        return result;
                    }else if(touchState == 2){
                        // Vertical drags go straight to ListView scrolling.
                        return super.onTouchEvent(ev);
                    }
                }
                break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    touchState = 0;
                }
                break;
            }

            // Every event not returned early is passed to ListView, including down, up, cancel and
            // moves that are still unclassified.
            if(!result){
                result = super.onTouchEvent(ev);
            }
        }

        return result;
    }

}
