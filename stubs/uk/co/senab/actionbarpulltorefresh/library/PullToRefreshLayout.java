// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: a downward drag of more than a sixth of its height,
// started while its first child is scrolled to the top, starts one refresh, which lasts until setRefreshComplete().
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	OnRefreshListener listener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Watches every touch before the children get it (the list asks its parents not to intercept
	 * once it scrolls, so onInterceptTouchEvent would miss the rest of the drag).
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = !refreshing && listener != null && !child.canScrollVertically(-1);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling && ev.getY() - startY > getHeight() / 6) {
			pulling = false;
			refreshing = true;
			listener.onRefreshStarted(child);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setRefreshComplete() {
		refreshing = false;
	}
}
