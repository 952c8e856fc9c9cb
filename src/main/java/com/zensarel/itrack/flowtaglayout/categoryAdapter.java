package com.zensarel.itrack.flowtaglayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zensarel.itrack.mApplication;

/**
 * Tags as sortoutAdapter shows them; the tag at mApp.tag_selected_item is shown selected, but only
 * in the layout whose id is mApp.tag_selected_layout.
 */
public class categoryAdapter<T> extends sortoutAdapter<T> {

	private final mApplication mApp;

	public categoryAdapter(Context context, mApplication app) {
		super(context);
		mApp = app;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Comparing the parent id keeps the same position in the other layout from also showing as
		// selected.
		view.setSelected(position == mApp.tag_selected_item && parent.getId() == mApp.tag_selected_layout);
		return view;
	}
}
