/*
 * Lists saved points of interest under four tabs (normal, usual, alert, history) and filters them
 * with the action bar search box. Every refresh loads rows from mDBProvider into
 * mApp.mFavoursArray, copies them into the items list the adapter is bound to, and notifies the
 * adapter. The current tab is kept in mPage and the query in searchKeyword. Broadcasts registered
 * in onCreate and removed in onDestroy let other screens close this one, open the editor, reload
 * the list, or apply a sort-out selection.
 */
package com.zensarel.itrack;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zensarel.itrack.db.PoiClass;
import com.zensarel.itrack.db.mDBProvider;
import com.zensarel.itrack.flowtaglayout.sortoutSelectActivity;

import java.util.ArrayList;

public class FavoursList extends BaseActivity implements SearchView.OnQueryTextListener,View.OnClickListener{
	private mDBProvider mDB;
	
	private ImageView iv_back,iv_showinmap;
	private TextView tv_normal,tv_usual,tv_alert,tv_history;
	private ListView listview = null;
	private FavoursListAdapter adapter = null;
	/**
	 * The same list instance is kept for the adapter's lifetime. Refreshes clear it and refill it
	 * rather than replace it, so notifyDataSetChanged sees the new rows.
	 */
	private ArrayList<PoiClass> items = new ArrayList<PoiClass>();
	private int mPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favours_listview);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.action_favours));
		mDB = new mDBProvider(mApp, mApp.mToDoDB);
		
		// The shared keyword is reset on entry, so the sort-out path does not reuse a stale
		// filter.
		mApp.search_keywords = "";

		iv_back = (ImageView)findViewById(R.id.iv_favours_btn_back);
		iv_showinmap = (ImageView)findViewById(R.id.iv_favours_btn_showinmap);
		tv_normal = (TextView)findViewById(R.id.tv_favours_btn_normal);
		tv_usual = (TextView)findViewById(R.id.tv_favours_btn_usual);
		tv_alert = (TextView)findViewById(R.id.tv_favours_btn_alert);
		tv_history = (TextView)findViewById(R.id.tv_favours_btn_history);
		
		iv_back.setOnClickListener(this);
		iv_showinmap.setOnClickListener(this);
		tv_normal.setOnClickListener(this);
		tv_usual.setOnClickListener(this);
		tv_alert.setOnClickListener(this);
		tv_history.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.lv_listview);
		
		// The first load runs through the String overload with searchKeyword still null, because
		// no query has been typed yet.
		setPage(mDBProvider.PAGE_NORMAL);
		registerMyReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterIntentReceivers();
	}
	
	//菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_favours, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// setSubmitButtonEnabled is called twice; the later call leaves the submit button
		// disabled, so results come mainly from onQueryTextChange.
		SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setQueryHint(getResources().getString(R.string.str_searchPOIhints));
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(false);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.action_sortout:
				Intent intent = new Intent();
				intent.setClass(this, sortoutSelectActivity.class);
				startActivity(intent);
				break;
		}
		// Every item, including sort-out, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	//菜单

	//数据
	private void RefreshListView(int page){
		// The page-only refresh clears the shared keyword and ignores the search box. It is used
		// for the refresh broadcast after a save or delete.
		mApp.search_keywords="";
		mApp.mFavoursArray = mDB.getPOIArrayList(page);
		items.clear();
		items.addAll(mApp.mFavoursArray);
		// The adapter is created once, on the first refresh, and bound to items. Later refreshes
		// only notify it.
		if (adapter == null) {
			adapter = new FavoursListAdapter(this, mDB, mApp,items);
			listview.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void RefreshListView(String searchkey){
		// Filters within the current tab, mPage, by the given key, so switching tabs keeps the
		// current query.
		mApp.mFavoursArray = mDB.getPOIArrayList(mPage,searchkey);
		items.clear();
		items.addAll(mApp.mFavoursArray);
		if (adapter == null) {
			adapter = new FavoursListAdapter(this, mDB, mApp,items);
			listview.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void setPage(int Page){
		setPage(Page,true);
	}
	
	/**
	 * With refresh false, only the tab colours and mPage change. The sort-out receiver uses this
	 * and then loads the list itself with its own keyword.
	 */
	private void setPage(int Page,Boolean refresh){
		mPage = Page;
		
		if (refresh){
			RefreshListView(searchKeyword);
		}
		
		// The selected tab turns blue and the other three gray. PAGE_NORMAL and any unlisted value
		// fall to the default branch.
		switch (mPage){
			case mDBProvider.PAGE_USUAL: tv_normal.setTextColor(Color.GRAY);
					tv_usual.setTextColor(Color.BLUE);
					tv_alert.setTextColor(Color.GRAY);
					tv_history.setTextColor(Color.GRAY);
					break;
			
			case mDBProvider.PAGE_ALERT: tv_normal.setTextColor(Color.GRAY);
					tv_usual.setTextColor(Color.GRAY);
					tv_alert.setTextColor(Color.BLUE);
					tv_history.setTextColor(Color.GRAY);
					break;
			case mDBProvider.PAGE_HISTORY: tv_normal.setTextColor(Color.GRAY);
					tv_usual.setTextColor(Color.GRAY);
					tv_alert.setTextColor(Color.GRAY);
					tv_history.setTextColor(Color.BLUE);
					break;
			default:	tv_normal.setTextColor(Color.BLUE);
					tv_usual.setTextColor(Color.GRAY);
					tv_alert.setTextColor(Color.GRAY);
					tv_history.setTextColor(Color.GRAY);
					break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(tv_normal)){
			setPage(mDBProvider.PAGE_NORMAL);

		}else if(v.equals(tv_usual)){
			setPage(mDBProvider.PAGE_USUAL);

		}else if(v.equals(tv_alert)){
			setPage(mDBProvider.PAGE_ALERT);
		}else if(v.equals(tv_history)){
			setPage(mDBProvider.PAGE_HISTORY);

		}else if(v.equals(iv_back)){
			finish();
			
		}else if(v.equals(iv_showinmap)){
			Intent intent = new Intent();
			// The map screen is asked through a broadcast to show the points, and this list then
			// closes.
			intent.setAction(mApp.BROADCAST_MESSAGE_SHOWINMAP);
			sendBroadcast(intent);
			finish();
		}
	}
	
	//接收消息定义和动作
	private void registerMyReceiver() {
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(mApp.BROADCAST_MESSAGE_RELOCATE);
		intentToReceiveFilter.addAction(mApp.BROADCAST_MESSAGE_EDITFAVOUR);
		intentToReceiveFilter.addAction(mApp.BROADCAST_MESSAGE_REFRESH_LISTVIEW);
		intentToReceiveFilter.addAction(mApp.BROADCAST_MESSAGE_SORTOUTSELECT);
		registerReceiver(myBroadcastReceiver, intentToReceiveFilter);
	}
	
	private void unregisterIntentReceivers() {
		unregisterReceiver(myBroadcastReceiver);
	}
	
	private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String event = intent.getAction();
			// An editor request starts FavoursEditActivity, which works on whatever mApp.mPOI
			// holds when it opens.
			if (mApp.BROADCAST_MESSAGE_RELOCATE.equals(event)) {
				finish();
				
			} else if (mApp.BROADCAST_MESSAGE_EDITFAVOUR.equals(event)) {
				Intent intent1 = new Intent();
				intent1.setClass(FavoursList.this, FavoursEditActivity.class);
				startActivity(intent1);
				
			} else if (mApp.BROADCAST_MESSAGE_REFRESH_LISTVIEW.equals(event)) {
				RefreshListView(mPage);
				
			} else if (mApp.BROADCAST_MESSAGE_SORTOUTSELECT.equals(event)) {
				// The tab is reset to normal without a query, then the list is filtered by
				// mApp.search_keywords rather than the text in the search box.
				setPage(mDBProvider.PAGE_NORMAL,false);
				RefreshListView(mApp.search_keywords);
			}
		}
	}; 
	
	//SearchView事件定义
	private String searchKeyword;

	@Override
	public boolean onQueryTextSubmit(String query) {
		searchKeyword = query;
		RefreshListView(searchKeyword);
		// Returning false lets SearchView carry out its default submit handling after the list has
		// been filtered.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The list is queried again on every keystroke, including when the text is cleared to
		// empty.
		searchKeyword = newText;
		RefreshListView(searchKeyword);
		return false;
	}
}
