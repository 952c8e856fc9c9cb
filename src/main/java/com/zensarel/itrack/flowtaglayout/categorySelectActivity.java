/*
 * Lets the user set the current POI's category by typing it or by tapping a tag. Two
 * FlowTagLayouts are shown: one filled from the fixed mApp.POI_TAGS array, the other from the
 * database's tag list. A tap stores the position and layout id in shared mApp fields, refreshes
 * both adapters and copies the tag's text into the edit field. Save writes the field into
 * mApp.mPOI.category, sends the category-select broadcast and closes the screen. Back closes it
 * without changing anything.
 */
package com.zensarel.itrack.flowtaglayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensarel.itrack.BaseActivity;
import com.zensarel.itrack.R;
import com.zensarel.itrack.db.mDBProvider;

import java.util.ArrayList;
import java.util.List;

public class categorySelectActivity extends BaseActivity implements View.OnClickListener, OnTagClickListener, OnTagSelectListener {

	private ImageView iv_back;
	private TextView tv_save;
	private EditText et_search;
	
	private categoryAdapter<String> mTagAdapter_default;
	private FlowTagLayout mTagLayout_default;
	private categoryAdapter<String> mTagAdapter_DIY;
	private FlowTagLayout mTagLayout_DIY;

	private mDBProvider mDB;
	private List<String> mData_default = new ArrayList<String>();
	private List<String> mData_DIY = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_select);

		iv_back = (ImageView) findViewById(R.id.iv_categoryselect_btn_back);
		et_search = (EditText) findViewById(R.id.et_categoryselect_input);
		// The field is prefilled only when a non-null, non-empty category already exists, so a new
		// POI opens with an empty field.
		if(mApp.mPOI.category!=null && !mApp.mPOI.category.equals("")){
			et_search.setText(mApp.mPOI.category);
		}
		
		tv_save = (TextView) findViewById(R.id.tv_categoryselect_save);
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		mTagAdapter_default = new categoryAdapter<String>(this, mApp);
		mTagLayout_default = (FlowTagLayout) findViewById(R.id.categoryselect_listview_default);
		mTagLayout_default.setAdapter(mTagAdapter_default);
		mTagLayout_default.setOnTagClickListener(this);
		mTagLayout_default.setOnTagSelectListener(this);

		mTagAdapter_DIY = new categoryAdapter<String>(this, mApp);
		mTagLayout_DIY = (FlowTagLayout) findViewById(R.id.categoryselect_listview_DIY);
		mTagLayout_DIY.setAdapter(mTagAdapter_DIY);
		mTagLayout_DIY.setOnTagClickListener(this);
		mTagLayout_DIY.setOnTagSelectListener(this);

		// Clears the shared selection before any tag is shown, so a position left over from an
		// earlier visit does not carry into this screen.
		mApp.tag_selected_item = -1;
		mApp.tag_selected_layout = -1;

		initDefaultData();
		initDiyData();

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
		if (v.equals(tv_save)) {
			
			// Whatever the field holds is saved, typed or tag-filled, including an empty string;
			// the broadcast is sent only after the category is set.
			mApp.mPOI.category = et_search.getText().toString();
			Intent intent = new Intent();
			intent.setAction(mApp.BROADCAST_MESSAGE_CATEGORYSELECT);

			sendBroadcast(intent);
			finish();
		} else if (v.equals(iv_back)) {
			finish();
		}
	}

	/**
	 * The order of mData_default must match the adapter's order, because onItemClick maps a tapped
	 * position back to text through this list.
	 */
	private void initDefaultData() {
		for (int i = 0; i < mApp.POI_TAGS.length; i++) {
			mData_default.add(mApp.POI_TAGS[i]);
		}
		mTagAdapter_default.onlyAddAll(mData_default);
	}

	private void initDiyData() {

		mDB = new mDBProvider(mApp, mApp.mToDoDB);
		// The field is replaced by the database list, and that same list is handed to the adapter,
		// so onItemClick's positions index it directly.
		mData_DIY = mDB.getTagList();
		mTagAdapter_DIY.onlyAddAll(mData_DIY);
	}

	@Override
	public void onItemClick(FlowTagLayout parent, View view, int position) {

		// For example, tapping the third tag in the custom list stores 2 together with that
		// layout's id.
		mApp.tag_selected_item = position;
		mApp.tag_selected_layout = parent.getId();

		// Both adapters are refreshed because the stored selection may have moved from one layout
		// to the other.
		mTagAdapter_default.notifyDataSetChanged();
		mTagAdapter_DIY.notifyDataSetChanged();
		// Any layout other than the default one is treated as the custom list.
		if (parent.getId() == R.id.categoryselect_listview_default) {			
			et_search.setText(mData_default.get(position));
		}else{
			et_search.setText(mData_DIY.get(position));
		}
		
	}

	@Override
	public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {

		// The switch has no cases, so selection events have no effect here.
		switch (parent.getId()) {
		}
	}
}
