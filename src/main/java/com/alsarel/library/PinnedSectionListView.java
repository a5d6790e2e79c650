package com.alsarel.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the row of the current section (the nearest pinned row at or above the
 * first visible one) drawn over its top. Only drawn: touches go to the rows underneath.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapter that says which view types are section rows to pin.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mPinnedAdapter;
	private View mPinnedView;
	private Object mPinnedItem;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		mPinnedView = null;
		mPinnedItem = null;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedAdapter == null) {
			return;
		}
		// Positions past the adapter's rows are footers.
		int position = Math.min(getFirstVisiblePosition(), mPinnedAdapter.getCount() - 1);
		while (position >= 0 && !mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(position))) {
			position--;
		}
		if (position < 0) {
			return;
		}
		// The row is bound again only when another item becomes the pinned one.
		Object item = mPinnedAdapter.getItem(position);
		if (mPinnedView == null || item != mPinnedItem) {
			mPinnedView = mPinnedAdapter.getView(position, mPinnedView, this);
			mPinnedItem = item;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
