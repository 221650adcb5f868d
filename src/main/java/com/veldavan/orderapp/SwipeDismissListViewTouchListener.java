/*
 * Lets the user swipe a ListView row sideways to dismiss it. ACTION_DOWN finds the row under the
 * finger and starts a VelocityTracker, but only if canDismiss allows that position. ACTION_MOVE
 * turns into a swipe once horizontal travel passes the touch slop and exceeds vertical travel, and
 * from then on the row follows the finger. ACTION_UP decides whether to dismiss, calls reset() and
 * then calls onDismiss. The scroll listener from makeScrollListener shares the mPaused flag, so
 * swipes cannot start during a touch scroll.
 */
package com.veldavan.orderapp;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a ListView row sideways to dismiss it: past a third of the list's width, or flung
 * sideways, the row is handed to onDismiss if canDismiss allows it. Set it as the list's touch
 * listener and makeScrollListener() as its scroll listener.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * canDismiss is asked only at ACTION_DOWN. onDismiss always receives a one-element array
	 * holding the touched position.
	 */
	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView mListView;
	private DismissCallbacks mCallbacks;
	private int mSlop;
	private int mMinFlingVelocity;
	private boolean mPaused;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = ListView.INVALID_POSITION;
	private View mDownView;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// A fling counts only at 16 times the platform's minimum fling velocity, so slow drags
		// that end short of the distance threshold are not dismissed.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mListView = listView;
		mCallbacks = callbacks;
	}

	public void setEnabled(boolean enabled) {
		mPaused = !enabled;
	}

	/** Turns swipe detection off while the list is being scrolled by touch. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only touch scrolling pauses swiping; an idle or flinging list re-enables it.
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Every DOWN returns false, so the list still gets the event and keeps its own
				// click and scroll handling until a swipe is recognised.
				if (mPaused)
					return false;
				mDownX = event.getX();
				mDownY = event.getY();
				mDownPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
				if (mDownPosition == ListView.INVALID_POSITION || !mCallbacks.canDismiss(mDownPosition))
					return false;
				// getChildAt takes an index among the visible children, so the adapter position is
				// offset by the first visible position. With position 12 and first visible 10, the
				// child is at index 2.
				mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
				if (mDownView == null)
					return false;
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
				return false;

			case MotionEvent.ACTION_MOVE:
				// A null tracker means DOWN found no dismissable row, so the gesture is ignored.
				if (mVelocityTracker == null || mPaused)
					break;
				mVelocityTracker.addMovement(event);
				float deltaX = event.getX() - mDownX;
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > Math.abs(event.getY() - mDownY)) {
					mSwiping = true;
					// Asks the list's parents to stop intercepting the gesture, so they cannot
					// take it over as a scroll once the row is being dragged.
					mListView.requestDisallowInterceptTouchEvent(true);
					// let the list drop its own press / click handling of this gesture
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					// The row moves by the raw horizontal offset from the down point, in either
					// direction.
					mDownView.setTranslationX(deltaX);
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (mVelocityTracker == null)
					break;
				mVelocityTracker.addMovement(event);
				// Units of 1000 give velocity in pixels per second, the same unit as
				// mMinFlingVelocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				float upDeltaX = event.getX() - mDownX;
				float velocityX = mVelocityTracker.getXVelocity();
				// A drag past a third of the width dismisses even without a recognised swipe: with
				// a width of 900, any release beyond 300 px does. A fling dismisses only while
				// swiping, and only when it moves the same way as the offset: a positive velocity
				// with a negative offset gives a negative product and is rejected.
				boolean dismiss = Math.abs(upDeltaX) > mListView.getWidth() / 3f
						|| (mSwiping && Math.abs(velocityX) >= mMinFlingVelocity && velocityX * upDeltaX > 0);
				// These values are copied first because reset() clears mSwiping and mDownPosition.
				boolean swiped = mSwiping;
				int position = mDownPosition;
				// The row is moved back to translation 0 before onDismiss runs, so the callback
				// sees it in place.
				reset();
				if (dismiss)
					mCallbacks.onDismiss(mListView, new int[] { position });
				// Consuming the UP after a swipe or dismissal keeps the list from treating the
				// release as a click. UP does not check mPaused, so a gesture tracked since DOWN
				// is still judged on release.
				return swiped || dismiss;

			case MotionEvent.ACTION_CANCEL:
				reset();
				break;
		}
		return false;
	}

	/**
	 * Restores the row and recycles the tracker. Later MOVE and UP events then see a null tracker
	 * and do nothing until the next valid DOWN.
	 */
	private void reset() {
		if (mDownView != null)
			mDownView.setTranslationX(0);
		if (mVelocityTracker != null)
			mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownView = null;
		mDownPosition = ListView.INVALID_POSITION;
		mSwiping = false;
	}
}
