package com.valritia.productions.gardenworld.maap.utils.listviewdelete;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows show a delete view after a swipe to the left. A row takes part when its root
 * is a horizontal LinearLayout whose last child is the delete view, laid out GONE: a left swipe on
 * the row makes that child VISIBLE, a right swipe on it or a touch on any other row hides it again.
 * Only one row is open at a time, and a data change closes it, since rows are reused.
 */
public class SwipeListView extends ListView {
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private View mTouchedRow;
	private View mOpenRow;
	private boolean mSwiping;

	private ListAdapter mAdapter;
	/**
	 * Rows are reused views, so after a data change an open delete view would sit on another
	 * item's row.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			hideDelete();
		}

		@Override
		public void onInvalidated() {
			hideDelete();
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Any open row is closed before the new adapter's rows appear.
		hideDelete();
		super.setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// getChildAt counts from the first visible row: position 12 with 10 first visible is
			// child 2.
			mTouchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// A touch on another row or on empty space closes the open row. A touch on the open
			// row keeps it open, so its delete view can be tapped.
			if (mOpenRow != null && mOpenRow != mTouchedRow) {
				hideDelete();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a swipe is recognised, the rest of the gesture is consumed here.
			if (mSwiping) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// A swipe needs a horizontal move past the slop that is larger than the vertical move,
			// on a row with a delete view. With a slop of 16, dx -20 and dy 5 opens the row.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && deleteViewOf(mTouchedRow) != null) {
				mSwiping = true;
				if (dx < 0) {
					showDelete(mTouchedRow);
				} else if (mTouchedRow == mOpenRow) {
					hideDelete();
				}
				// The row and the list get a cancel, so the swipe neither clicks the row nor scrolls.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			// A vertical drag past the slop is a scroll. It closes the open row and still reaches
			// the list.
			if (Math.abs(dy) > mTouchSlop) {
				hideDelete();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The up or cancel that ends a swipe is consumed, because the row and the list already
			// got a cancel.
			if (mSwiping) {
				mSwiping = false;
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Any horizontal LinearLayout with two or more children qualifies. Its last child is treated
	 * as the delete view.
	 */
	private static View deleteViewOf(View row) {
		if (row instanceof LinearLayout && ((LinearLayout) row).getOrientation() == LinearLayout.HORIZONTAL
				&& ((LinearLayout) row).getChildCount() > 1) {
			LinearLayout layout = (LinearLayout) row;
			return layout.getChildAt(layout.getChildCount() - 1);
		}
		return null;
	}

	private void showDelete(View row) {
		if (mOpenRow != row) {
			hideDelete();
		}
		// row has a delete view here, because the only caller checked deleteViewOf(row) first.
		deleteViewOf(row).setVisibility(View.VISIBLE);
		mOpenRow = row;
	}

	private void hideDelete() {
		// With no open row, deleteViewOf gives null and nothing is hidden.
		View delete = deleteViewOf(mOpenRow);
		if (delete != null) {
			delete.setVisibility(View.GONE);
		}
		mOpenRow = null;
	}
}
