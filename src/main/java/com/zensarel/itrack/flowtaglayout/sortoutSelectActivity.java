/*
 * Shows categories, provinces and cities from the database as three tag layouts for choosing a
 * search term. A tap on any tag stores that tag's text in mApp.search_keywords, sends the sort-out
 * broadcast and closes the screen. The back button closes it without sending anything.
 */
package com.zensarel.itrack.flowtaglayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zensarel.itrack.BaseActivity;
import com.zensarel.itrack.R;
import com.zensarel.itrack.db.mDBProvider;

import java.util.ArrayList;
import java.util.List;

public class sortoutSelectActivity extends BaseActivity implements View.OnClickListener, OnTagClickListener{

	private ImageView iv_back;
		
	private sortoutAdapter<String> mAdapter_category;
	private FlowTagLayout mCategory;	
	private sortoutAdapter<String> mAdapter_province;
	private FlowTagLayout mProvince;
	private sortoutAdapter<String> mAdapter_city;
	private FlowTagLayout mCity;	

	private mDBProvider mDB;
	private List<String> mData_category = new ArrayList<String>();
	private List<String> mData_province = new ArrayList<String>();
	private List<String> mData_city = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sortout_select);

		// The provider is created before initData runs, because initData queries it.
		mDB = new mDBProvider(mApp, mApp.mToDoDB);
		iv_back = (ImageView) findViewById(R.id.iv_sortoutselect_btn_back);		
		iv_back.setOnClickListener(this);
		
		mAdapter_category = new sortoutAdapter<String>(this);
		mCategory = (FlowTagLayout) findViewById(R.id.sortoutselect_listview_category);
		mCategory.setAdapter(mAdapter_category);
		mCategory.setOnTagClickListener(this);
		
		mAdapter_province = new sortoutAdapter<String>(this);
		mProvince = (FlowTagLayout) findViewById(R.id.sortoutselect_listview_province);
		mProvince.setAdapter(mAdapter_province);
		mProvince.setOnTagClickListener(this);
		
		mAdapter_city = new sortoutAdapter<String>(this);
		mCity = (FlowTagLayout) findViewById(R.id.sortoutselect_listview_city);
		mCity.setAdapter(mAdapter_city);
		mCity.setOnTagClickListener(this);
		
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_back)) {
			finish();
		}
	}

	private void initData() {
		
		// Each list is kept in a field so that onItemClick can turn a tapped position back into
		// the text shown at that position.
		mData_category = mDB.getTagList(true);
		mData_province = mDB.getProvinceList();
		mData_city = mDB.getCityList();
		
		mAdapter_category.onlyAddAll(mData_category);
		mAdapter_province.onlyAddAll(mData_province);
		mAdapter_city.onlyAddAll(mData_city);
	}

	@Override
	public void onItemClick(FlowTagLayout parent, View view, int position) {
		
		// Cleared first, so a tap from a layout id not matched below still broadcasts, but with an
		// empty keyword. For example, tapping the first province stores mData_province.get(0).
		mApp.search_keywords="";
		switch (parent.getId()) {
		case R.id.sortoutselect_listview_category:
			mApp.search_keywords = mData_category.get(position);			
			break;
		case R.id.sortoutselect_listview_province:			
			mApp.search_keywords = mData_province.get(position);
			break;
		case R.id.sortoutselect_listview_city:
			mApp.search_keywords = mData_city.get(position);
			break;
		default:
			break;
		}
		// The broadcast is sent after every tap, before the screen finishes.
		Intent intent = new Intent();
		intent.setAction(mApp.BROADCAST_MESSAGE_SORTOUTSELECT);
		sendBroadcast(intent);
		
		finish();
		
	}

}
