/*
 * Items only accumulate through onlyAddAll, whose change notification makes an attached
 * FlowTagLayout rebuild all of its tags.
 */
package com.zensarel.itrack.flowtaglayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensarel.itrack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags for a FlowTagLayout, one category_items view per item, showing the item's text.
 */
public class sortoutAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final List<T> mDataList = new ArrayList<T>();

	public sortoutAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; a new view is inflated on every call.
		View view = LayoutInflater.from(mContext).inflate(R.layout.category_items, parent, false);
		TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		// String.valueOf shows the item's toString, or "null" for a null item.
		tv_tag.setText(String.valueOf(mDataList.get(position)));
		return view;
	}

	public void onlyAddAll(List<T> datas) {
		// Appends without clearing, so adding the same list twice shows each item twice.
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}
}
