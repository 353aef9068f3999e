package com.raltevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager whose swiping can be switched off by a TouchInterceptor. With no interceptor set it
 * behaves like a plain ViewPager.
 */
public class CustomViewPager extends ViewPager {

    @FunctionalInterface
    public interface TouchInterceptor {
        boolean allowTouch();
    }

    // The interface of the handler that is called to allow ontouchevent call
    // when true, the event will pass, otherwise, not
    public TouchInterceptor touchInterceptor;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception is refused as well as onTouchEvent, so the pager cannot take over a drag
        // that starts on a child view either.
        if (touchInterceptor == null || touchInterceptor.allowTouch())
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Swiping between pages only works while the handler allows it
        if (touchInterceptor == null || touchInterceptor.allowTouch())
            return super.onTouchEvent(event);
        else
            return false;
    }

    public void setOnTouchEventHandler(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }
}
