/*
 * Measures the gap between successive display frames by re-posting itself to the Choreographer on
 * every frame. The previous frame time is kept in a field and compared against a 16.6 ms frame
 * budget.
 */
package com.priradex.pelian.priradex_land;

import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

/**
 * @Description: android60Hz
 */
public class UIFrameCallback implements Choreographer.FrameCallback{

    private static final String TAG = "UIFrameCallback";


    long  lastFrameTimeNanos = 0;

    long  currentFrameTimeNanos = 0;



    @Override
    public void doFrame(long frameTimeNanos) {
        // On the first frame, last equals current, so the first interval is zero.
        if(lastFrameTimeNanos==0){
            lastFrameTimeNanos = frameTimeNanos;
        }


        currentFrameTimeNanos = frameTimeNanos;

        // Converts the nanosecond delta to whole milliseconds, truncating, so a 16.9 ms gap
        // becomes 16.
        float time = TimeUnit.MILLISECONDS.convert(currentFrameTimeNanos-lastFrameTimeNanos, TimeUnit.NANOSECONDS);

        if(time>16.6f){//一帧的时间



        }else if(time==16.6f){


        }else{


        }


        //设置lastFrameTimeNanos=当前帧的时间
        lastFrameTimeNanos = frameTimeNanos;


        Choreographer.getInstance().postFrameCallback(this);


    }


}
