/*
 * Places the given views in one horizontal row inside a scroll view. They are sized only after a
 * layout pass, when the slider's own size is known, and the slider then scrolls to a chosen child.
 * initViews registers a one-shot layout listener that asks the SizeCallback for each child's size
 * and stores the scroll offset. It then requests another layout, so onLayout applies the scroll
 * once the new sizes are in place.
 */
package com.dalvoria.phr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal slider of the main screen: the menu and the app view side by side in one row. The
 * sizes come from a SizeCallback once the slider is laid out, and the slider then scrolls to the
 * child asked for.
 */
public class FacebookSlideView extends HorizontalScrollView {

	/**
	 * Called once the slider is laid out: onGlobalLayout first, then getViewSize for each child
	 * with the slider's width and height; dims[0] and dims[1] give the child's width and height.
	 */
	public interface SizeCallback {
		void onGlobalLayout();

		void getViewSize(int idx, int w, int h, int[] dims);
	}

	LinearLayout row;
	OnGlobalLayoutListener pendingLayout;
	/**
	 * Pending scroll offset in pixels; -1 means no scroll is waiting.
	 */
	int scrollToX = -1;

	public FacebookSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// A HorizontalScrollView takes a single child, so every slide goes into this one row.
		addView(row);
	}

	/**
	 * Puts the children in the row and sizes them at the next layout. It may be called again with
	 * the same children: they are taken out of the row and put back.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx,
			final SizeCallback sizeCallback) {
		row.removeAllViews();
		for (View child : children) {
			row.addView(child);
		}
		if (pendingLayout != null) {
			// Drops a listener left by an earlier call that has not fired yet, so stale children
			// are never sized.
			getViewTreeObserver().removeOnGlobalLayoutListener(pendingLayout);
		}
		pendingLayout = new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				pendingLayout = null;
				sizeCallback.onGlobalLayout();
				int[] dims = new int[2];
				int x = 0;
				for (int i = 0; i < children.length; i++) {
					sizeCallback.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
					children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
					// x sums the widths of the children before the target; for example, with
					// widths 300 and 480 and index 1, x is 300.
					if (i < scrollToViewIdx) {
						x += dims[0];
					}
				}
				// The new sizes take effect at the next layout, so the scroll waits for it.
				scrollToX = x;
				requestLayout();
			}
		};
		getViewTreeObserver().addOnGlobalLayoutListener(pendingLayout);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollToX >= 0) {
			scrollTo(scrollToX, 0);
			scrollToX = -1;
		}
	}
}
