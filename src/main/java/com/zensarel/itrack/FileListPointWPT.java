/*
 * Lists the "wpt" files under the app's root path and rescans them whenever the search text
 * changes. Picking a file offers four actions: rename it, load it as waypoints, open it in a
 * viewer activity, or delete it after two confirmations. Loading parses the file on a worker
 * thread and stores the result in the shared marker list on mApp. The handler then runs on the UI
 * thread: on success it sends the show-waypoints broadcast, and in every case it dismisses the
 * progress dialog and closes the activity.
 */
package com.zensarel.itrack;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.zensarel.itrack.utils.FileUtils;

import java.io.File;

@SuppressLint("InflateParams")
public class FileListPointWPT extends BaseActivity implements SearchView.OnQueryTextListener,AdapterView.OnItemClickListener {

	private ListView List_View;
	private FileListAdapter	adapter;
	private ProgressDialog pd;
	private Thread myThread;
	/**
	 * Set from the clicked file in onItemClick and read by the worker thread when parsing starts.
	 */
	private String filename;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 200:
				Intent intent = new Intent();
				intent.setAction(mApp.BROADCAST_MESSAGE_SHOWWAYPOINTWPT);
				sendBroadcast(intent);
				break;
			}
			pd.dismiss();
			finish();
		}
	};
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.filelist_listview);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.action_waypoint));
		
		List_View = (ListView) findViewById(R.id.file_listview);
		
		adapter = new FileListAdapter(this);
		List_View.setAdapter(adapter);
		List_View.setOnItemClickListener(this);
		
		// First scan uses no keyword, so every matching file is listed.
		adapter.scanFiles(mApp.ROOT_PATH,"wpt");
	}
	
	private void RefreshListView(){
		adapter.scanFiles(mApp.ROOT_PATH,"wpt");
	}

	/**
	 * Used by both search callbacks, so the list is rebuilt from disk on every keystroke.
	 */
	private void RefreshListView(String keyword){
		adapter.scanFiles(mApp.ROOT_PATH,"wpt",keyword);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem); 
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setQueryHint(getResources().getString(R.string.str_searchWPThints));
		mSearchView.setOnQueryTextListener(this);
		// This later call overrides the one above, so no submit button is shown; text changes
		// alone drive the filtering.
		mSearchView.setSubmitButtonEnabled(false);
		return true; 
	}
	
	/**
	 * Shows a modal progress dialog, then parses the chosen file off the UI thread. The handler
	 * dismisses the dialog and finishes the activity once parsing ends.
	 */
	private void processThread_getWPTData(String file){
		filename = file;
		pd = ProgressDialog.show(FileListPointWPT.this, 
				this.getResources().getString(R.string.str_readingtitle), 
				this.getResources().getString(R.string.str_readingbody));
		
		myThread = new Thread(){
			@Override
            public void run (){
                try{
               	mApp.mMarkerOptionsArrayList = getMarkerOptionsFromWPTfile(mApp.ROOT_PATH,filename);
               	// Only a successful parse posts 200. If parsing throws, 0 is sent, which only
               	// dismisses the dialog and closes the activity.
               	handler.sendEmptyMessage(200);
                } 
                catch (Exception e){
                e.printStackTrace();
                handler.sendEmptyMessage(0);
                }
        }};
        // A daemon thread does not keep the VM alive if the app exits while a file is still being
        // parsed.
        myThread.setDaemon(true);
        myThread.start();
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {

		RefreshListView(query);
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}
	
	@Override
	public boolean onQueryTextChange(String query) {
		
		RefreshListView(query);
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) { 

		FileListAdapter da = (FileListAdapter) List_View.getAdapter();
		// The position indexes the adapter's list field directly, so that list must stay in the
		// same order as the rows shown.
		final File f = da.list.get(position);
		final String title = f.getName();
		
		filename = f.getName();
		new AlertDialog.Builder(FileListPointWPT.this)
		.setTitle(title)
		.setItems(R.array.poifilelistclick, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The chosen label is compared with entries 0 to 3 of the same array, so the order
				// of that array decides the action: rename, load, view, delete.
				String[] items = getResources().getStringArray(R.array.poifilelistclick);
				if(items[which].equals(getResources().getStringArray(R.array.poifilelistclick)[0])){
					final EditText input = (EditText) getLayoutInflater().inflate(R.layout.input_name, null);
					// Prefills the name without its extension, for example "route.wpt" becomes
					// "route".
					input.setText(f.getName().substring(0,f.getName().lastIndexOf(".")));
					AlertDialog.Builder builder = new AlertDialog.Builder(FileListPointWPT.this);
					builder.setTitle(getResources().getString(R.string.str_inputtrackfilename))
					.setIcon(android.R.drawable.ic_dialog_info).setView(input)
					.setNegativeButton(getResources().getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					});
					builder.setPositiveButton(getResources().getString(R.string.str_yes),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Keeps the extension with its dot, so typing "home" for "route.wpt"
							// renames the file to "home.wpt".
							String exnames = f.getName().substring(f.getName().lastIndexOf("."));
							FileUtils.reNameFile(mApp.ROOT_PATH,f.getName(),input.getText().toString() + exnames);
							// Rescans with no keyword, so any active search filter is dropped from
							// the list.
							RefreshListView();
						}
					});
					builder.show();
				} else if(items[which].equals(getResources().getStringArray(R.array.poifilelistclick)[1])){
					processThread_getWPTData(filename);
				} else if(items[which].equals(getResources().getStringArray(R.array.poifilelistclick)[2])){
					String listfilepath = mApp.ROOT_PATH;
					// Makes sure a separator sits between the directory and the file name, so
					// "dir" plus "a.wpt" becomes "dir/a.wpt".
					if(!"/".equals(listfilepath.substring(listfilepath.length()-1))){
						listfilepath += "/";
					}
					Intent intent = new Intent();
					// Starts the viewer in a new task, and passes the full path and the bare file
					// name as extras.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("FILENAME", listfilepath + f.getName());
		    		intent.putExtra("TITLE", f.getName());
		    		intent.setClass(FileListPointWPT.this, mWebView.class);
		    		startActivity(intent);
				} else if(items[which].equals(getResources().getStringArray(R.array.poifilelistclick)[3])){
					// Deletion needs entry 0 of the yes/no array to be chosen in two dialogs in a
					// row; any other choice just closes the dialog.
					new AlertDialog.Builder(FileListPointWPT.this)
					.setTitle(getResources().getString(R.string.str_deleteyesornot))
					.setItems(R.array.yesorno, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String[] items = getResources().getStringArray(R.array.yesorno);
							if(items[which].equals(getResources().getStringArray(R.array.yesorno)[0])){
								new AlertDialog.Builder(FileListPointWPT.this)
								.setTitle(getResources().getString(R.string.str_deleteyesornotagain))
								.setItems(R.array.yesorno, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String[] items = getResources().getStringArray(R.array.yesorno);
										if(items[which].equals(getResources().getStringArray(R.array.yesorno)[0])){
											f.delete();
											// Rescans after the delete so the removed file leaves
											// the list.
											RefreshListView();
										}
									}
								}).show();
							}
						}
					}).show();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// The negative button only closes the action dialog.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
    
}
