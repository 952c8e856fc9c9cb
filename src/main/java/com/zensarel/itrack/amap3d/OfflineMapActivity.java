/*
 * Builds both lists once in onCreate from an OfflineMapManager, which also sends its download
 * reports back to this activity through onDownload. A tap on a city row goes through onChildClick
 * to the manager. Each report redraws the province list, and a finished download also rebuilds the
 * downloaded list. provinceList is fetched once, and the adapter and onChildClick index it by the
 * same group and child positions, so the two must stay in step. The manager is released in
 * onDestroy.
 */
package com.zensarel.itrack.amap3d;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.zensarel.itrack.BaseActivity;
import com.zensarel.itrack.R;
import com.zensarel.itrack.utils.DataFormatUtils;

import java.util.ArrayList;

/**
 * Offline maps: the manager's cities by province (a tap downloads one, its row shows the state and
 * progress the manager reports), and below them the downloaded cities.
 */
public class OfflineMapActivity extends BaseActivity implements OfflineMapDownloadListener,
		ExpandableListView.OnChildClickListener, View.OnClickListener {

	private ImageView iv_back;
	/**
	 * Created with this activity as both its context and its download listener, so every report
	 * arrives at onDownload.
	 */
	private OfflineMapManager amapManager;
	private ArrayList<OfflineMapProvince> provinceList;
	private ProvinceAdapter mAdapter;
	private ArrayAdapter<String> mDownloadedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offlinemap_activity);

		iv_back = (ImageView) findViewById(R.id.back_image_view);
		iv_back.setOnClickListener(this);

		amapManager = new OfflineMapManager(this, this);
		// Fetched once and never replaced; both the rows and the tap handler index this list.
		provinceList = amapManager.getOfflineMapProvinceList();

		mAdapter = new ProvinceAdapter();
		ExpandableListView provinceView = (ExpandableListView) findViewById(R.id.province_download_list);
		provinceView.setAdapter(mAdapter);
		provinceView.setOnChildClickListener(this);

		mDownloadedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.downloaded_map_list)).setAdapter(mDownloadedAdapter);
		// Fills the downloaded list before any download report arrives.
		refreshDownloaded();
	}

	@Override
	protected void onDestroy() {
		// Releases the manager created in onCreate; nothing uses it after this.
		amapManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_back)) {
			finish();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		try {
			// The group and child positions index provinceList exactly as ProvinceAdapter lays it
			// out, so the city name sent to the manager is the tapped row's.
			amapManager.downloadByCityName(provinceList.get(groupPosition).getCityList().get(childPosition).getCity());
		} catch (AMapException e) {
			// A refused download only shows the exception's message as a toast; no list changes.
			mApp.mToast.showToast(this, e.getMessage());
		}
		// Returning true marks the tap as handled by this listener.
		return true;
	}

	@Override
	public void onDownload(int status, int completeCode, String name) {
		// Any report redraws the visible city rows, which read state and progress again through
		// statusText.
		mAdapter.notifyDataSetChanged();
		// Only a finished download changes the downloaded list, so other states skip the rebuild.
		if (status == OfflineMapStatus.SUCCESS) {
			refreshDownloaded();
		}
	}

	private void refreshDownloaded() {
		// Clears first so repeated calls do not append duplicate rows.
		mDownloadedAdapter.clear();
		for (OfflineMapCity city : amapManager.getDownloadOfflineMapCityList()) {
			mDownloadedAdapter.add(city.getCity() + "  " + sizeText(city));
		}
	}

	private static String sizeText(OfflineMapCity city) {
		// Bytes to megabytes with one decimal: 15728640 / 1048576 = 15.0, shown as "15.0M".
		return DataFormatUtils.nf1.format(city.getSize() / 1048576.0) + "M";
	}

	private static String statusText(OfflineMapCity city) {
		// Any state other than the three below shows an empty status.
		switch (city.getState()) {
		case OfflineMapStatus.WAITING:
			return "等待中";
		case OfflineMapStatus.LOADING:
			return "下载中 " + city.getcompleteCode() + "%";
		case OfflineMapStatus.SUCCESS:
			return "已下载";
		default:
			return "";
		}
	}

	private class ProvinceAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return provinceList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return provinceList.get(groupPosition).getCityList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return provinceList.get(groupPosition).getCityList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, which stay valid because provinceList is never reordered here.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no recycled view is offered; the text is set on every call
				// because a recycled row still shows its earlier province.
				convertView = getLayoutInflater().inflate(R.layout.offlinemap_group, parent, false);
			}
			((TextView) convertView.findViewById(R.id.group_text)).setText(provinceList.get(groupPosition).getProvinceName());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.offlinemap_child, parent, false);
			}
			OfflineMapCity city = provinceList.get(groupPosition).getCityList().get(childPosition);
			((TextView) convertView.findViewById(R.id.name)).setText(city.getCity());
			((TextView) convertView.findViewById(R.id.name_size)).setText(sizeText(city));
			((TextView) convertView.findViewById(R.id.download_progress_status)).setText(statusText(city));
			return convertView;
		}
	}
}
