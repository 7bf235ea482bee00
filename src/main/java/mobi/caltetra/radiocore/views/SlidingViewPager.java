/*
 * Both touch paths test the flag first. When sliding is off, intercept and touch handling return
 * false without reaching ViewPager, so the pager neither takes nor uses the gesture.
 * setCurrentItem is not overridden and still changes pages.
 */
package mobi.caltetra.radiocore.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes while sliding is off.
 */
public class SlidingViewPager extends ViewPager {
	private boolean isSliding = true;

	public SlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsSliding(boolean isSliding) {
		this.isSliding = isSliding;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isSliding && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isSliding && super.onTouchEvent(ev);
	}
}
