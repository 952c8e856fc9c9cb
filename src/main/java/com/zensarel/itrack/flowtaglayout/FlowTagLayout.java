/*
 * Its children come only from reloadData, which setAdapter calls once and the adapter's observer
 * calls on each change. onMeasure and onLayout walk the children with the same wrapping rule, the
 * first to size the layout and the second to place the tags, so a change to the rule must be made
 * in both.
 */
package com.zensarel.itrack.flowtaglayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out its adapter's tag views left to right in rows that wrap at its width, and builds them
 * again whenever the adapter changes. A tap reports the tag to both listeners.
 */
public class FlowTagLayout extends ViewGroup {

	private ListAdapter mAdapter;
	private OnTagClickListener mOnTagClickListener;
	private OnTagSelectListener mOnTagSelectListener;

	/**
	 * Registered only on the current adapter; setAdapter moves it, so an earlier adapter's changes
	 * stop rebuilding this layout.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadData();
		}
	};

	public FlowTagLayout(Context context) {
		super(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		reloadData();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		mOnTagSelectListener = listener;
	}

	private void reloadData() {
		// Every rebuild starts with no children, so tag views are never reused and getView always
		// receives null.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Copied into a final local so each click handler keeps its own index.
			final int position = i;
			View view = mAdapter.getView(i, null, this);
			addView(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onItemClick(FlowTagLayout.this, v, position);
					}
					// One tag is selected at a time: the tapped one.
					if (mOnTagSelectListener != null) {
						List<Integer> selected = new ArrayList<Integer>();
						selected.add(position);
						mOnTagSelectListener.onItemSelect(FlowTagLayout.this, selected);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width available to tags inside the padding.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// A tag that would cross maxWidth starts a new row unless it is first in its row, so a
			// tag wider than the layout sits alone. With maxWidth 300 and widths 120, 120, 120, x
			// goes 120, then 240, then 240 + 120 = 360 > 300, so the third tag wraps to x = 120
			// and width ends at 240.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			// The widest row so far becomes the measured content width.
			width = Math.max(width, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Height is the earlier rows' heights plus the last row's, each row as tall as its tallest
		// tag; resolveSize then applies the parent's limits.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right edge for tags in this view's own coordinates, inside the padding.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Mirrors the wrap rule in onMeasure, shifted by the left padding.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
