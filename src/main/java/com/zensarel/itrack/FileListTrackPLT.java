/*
 * Shows the PLT track files under the app's root folder in a searchable list and lets the user act
 * on one. A tap offers rename, loading the track as a line or as points, opening it in a web view,
 * or deletion after two confirmations. A long press offers point selections by speed, altitude or
 * time. Each load stores its arguments in fields, shows a progress dialog and starts a daemon
 * thread that writes the parsed result into a list on mApp. The thread then posts a code to the
 * handler, which broadcasts the matching show action, dismisses the dialog and closes this
 * activity, so the data is already on mApp when the broadcast goes out.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.zensarel.itrack.utils.FileUtils;

import java.io.File;

/**
 * The lint suppression covers the EditText views inflated with a null parent for the input
 * dialogs.
 */
@SuppressLint("InflateParams")
public class FileListTrackPLT extends BaseActivity implements
		SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * The rows come from the adapter's file list, and the click handlers read the adapter back
	 * through this view to find the chosen file.
	 */
	private ListView List_View;
	/**
	 * A single dialog is shared by all loads: each load replaces it, and the handler dismisses
	 * whichever one was shown last.
	 */
	private ProgressDialog pd;
	/**
	 * Set on the UI thread just before the worker starts and read only inside the worker threads,
	 * together with isSpd and tm.
	 */
	private double value;
	private Thread myDataThread;
	/**
	 * Set both by a click on a row and by each load method, so it always names the row the user
	 * last picked.
	 */
	private String filename;
	private Boolean isSpd;
	private String tm;
	/**
	 * Holds the scanned files in its list field in row order, so a row position indexes the file
	 * directly.
	 */
	private FileListAdapter adapter;
	// Tells the map which loaded data to show, then closes the progress dialog and this list
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created during construction on the main thread, so it runs there and may
		// touch the dialog and the activity.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100 means line data, 200 means point data, and 300 or 400 means selected points. Any
			// other code, such as the 500 a failed load sends, broadcasts nothing but still falls
			// through to close the dialog and the list.
			switch (msg.what) {
			case 100:
				Intent intent = new Intent();
				intent.setAction(mApp.BROADCAST_MESSAGE_SHOWTRACKPLT);
				FileListTrackPLT.this.sendBroadcast(intent);
				break;
			case 200:
				Intent intent2 = new Intent();
				intent2.setAction(mApp.BROADCAST_MESSAGE_SHOWTRACKPOINT);
				FileListTrackPLT.this.sendBroadcast(intent2);
				break;
			case 300:
			case 400:
				Intent intent3 = new Intent();
				intent3.setAction(mApp.BROADCAST_MESSAGE_SHOWMAXPOINTS);
				FileListTrackPLT.this.sendBroadcast(intent3);
				break;
			}
			// Relies on one of the load methods having set pd before the worker posted its
			// message.
			pd.dismiss();
			FileListTrackPLT.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist_listview);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.action_track));

		this.List_View = ((ListView) findViewById(R.id.file_listview));
		this.adapter = new FileListAdapter(this);
		this.List_View.setAdapter(adapter);
		this.List_View.setOnItemClickListener(this);
		this.List_View.setLongClickable(true);
		this.List_View.setOnItemLongClickListener(this);
		// Fills the list once at start with files matching the PLT extension in the root folder.
		adapter.scanFiles(mApp.ROOT_PATH,"PLT");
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
		System.gc();
	}

	/**
	 * Rescans with no search text, so after a rename or delete the full list comes back and any
	 * current filter is dropped.
	 */
	private void RefreshListView() {
		this.adapter.scanFiles(mApp.ROOT_PATH, "plt");
	}

	/**
	 * Rescans and keeps only the files that match the search text.
	 */
	private void RefreshListView(String s) {
		this.adapter.scanFiles(mApp.ROOT_PATH, "plt", s);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView mSearchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView
				.setQueryHint(getResources().getString(R.string.str_searchPLThints));
		mSearchView.setOnQueryTextListener(this);
		// The later call is the one that holds, so the search button stays hidden and the list
		// filters through onQueryTextChange as the user types.
		mSearchView.setSubmitButtonEnabled(false);
		return true;
	}

	/**
	 * Loads the track as a line into mApp.mOziArrayList and reports code 100.
	 */
	private void processThread_getTrackLineData(String s) {
		filename = s;
		pd = ProgressDialog.show(FileListTrackPLT.this,
				getResources().getString(R.string.str_readingtitle),
				getResources().getString(R.string.str_readingbody));
		// The thread reads the filename field and not the parameter; the field is written before
		// start(), so the worker sees the new value.
		myDataThread = new Thread() {
			public void run() {
				try {
					mApp.mOziArrayList = getOziUtilsFromPLTfile(mApp.ROOT_PATH,
							filename);
					handler.sendEmptyMessage(100);

				} catch (Exception e) {
					e.printStackTrace();
					// On any exception the 500 code still closes the dialog and the activity, but
					// no broadcast is sent.
					handler.sendEmptyMessage(500);
				}
			}
		};
		// As a daemon, the worker does not keep the process alive if everything else has ended.
		myDataThread.setDaemon(true);
		myDataThread.start();
	}

	/**
	 * Loads the track as separate points into mApp.mMarkerOptionsArrayList and reports code 200.
	 */
	private void processThread_getTrackPointData(String s) {
		filename = s;
		pd = ProgressDialog.show(FileListTrackPLT.this,
				getResources().getString(R.string.str_readingtitle),
				getResources().getString(R.string.str_readingbody));
		myDataThread = new Thread() {
			public void run() {
				try {
					mApp.mMarkerOptionsArrayList = getMarkerOptionsFromPLTfile(
							mApp.ROOT_PATH, filename);
					handler.sendEmptyMessage(200);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(500);
				}
			}
		};
		myDataThread.setDaemon(true);
		myDataThread.start();
	}

	/**
	 * Selects points by a number and a flag. The long-press menu passes value 0 for its first two
	 * choices, or the typed speed or altitude, with isSpd true for speed and false for altitude.
	 */
	private void processThread_getMAXpointData(String s, double d,
			Boolean speedpoint) {
		filename = s;
		value = d;
		isSpd = speedpoint;
		pd = ProgressDialog.show(FileListTrackPLT.this,
				getResources().getString(R.string.str_readingtitle),
				getResources().getString(R.string.str_readingbody));
		myDataThread = new Thread() {
			public void run() {
				try {
					mApp.mMarkerOptionsArrayList = getMAXpointDataFromPLTfile(
							mApp.ROOT_PATH, filename, value, isSpd);
					handler.sendEmptyMessage(300);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(500);
				}

			}
		};
		myDataThread.setDaemon(true);
		myDataThread.start();
	}

	/**
	 * Selects points by the typed time text, which is passed as is. The result goes to the same
	 * marker list and reuses code 300, so the map gets the same broadcast as for max points.
	 */
	private void processThread_getTimePointData(String s, String time) {
		filename = s;
		tm = time;
		pd = ProgressDialog.show(FileListTrackPLT.this,
				getResources().getString(R.string.str_readingtitle),
				getResources().getString(R.string.str_readingbody));
		myDataThread = new Thread() {
			public void run() {
				try {
					mApp.mMarkerOptionsArrayList = getTimePointDataFromPLTfile(
							mApp.ROOT_PATH, filename, tm);
					handler.sendEmptyMessage(300);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(500);
			}
		};
		myDataThread.setDaemon(true);
		myDataThread.start();
	}

	/**
	 * Both search callbacks filter the same way. Returning false leaves the SearchView its default
	 * handling.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
			RefreshListView(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
			RefreshListView(newText);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View vv, int position,
			long id) {
		// The position indexes the adapter's list directly, since the rows are built from that
		// list in order.
		FileListAdapter da = (FileListAdapter) List_View.getAdapter();
		final File f = da.list.get(position);
		filename = f.getName();
		String title = f.getName();

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(R.array.trackfilelistclick,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String[] items = getResources()
										.getStringArray(
												R.array.trackfilelistclick);
								// The choice is matched by comparing its text with the resource
								// array, so the array order sets the action: 0 rename, 1 line, 2
								// points, 3 web view, 4 delete. If two entries had the same text,
								// the first one would win.
								if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.trackfilelistclick)[0])) {
									final EditText input = (EditText) getLayoutInflater()
											.inflate(R.layout.input_name, null);
									// Fills the field with the name minus its extension, so
									// track01.plt shows track01. The name must contain a dot.
									input.setText(f.getName().substring(
											0, f.getName().lastIndexOf(".")));
									AlertDialog.Builder builder = new AlertDialog.Builder(
											FileListTrackPLT.this);
									builder.setTitle(
											getResources()
													.getString(
															R.string.str_inputtrackfilename))
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setView(input)
											.setNegativeButton(
													getResources()
															.getString(
																	R.string.str_cancel),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
									builder.setPositiveButton(
											getResources().getString(
													R.string.str_yes),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// Takes the extension from the last dot onward and
													// appends it to the typed name. If the user types
													// trip, track01.plt becomes trip.plt.
													String suffix = f
															.getName()
															.substring(
																	f.getName()
																			.lastIndexOf("."));
													FileUtils
															.reNameFile(
																	mApp.ROOT_PATH,
																	f.getName(),
																	input
																			.getText()
																			.toString()
																			+ suffix);
													// Rescans so the list shows the new name.
													RefreshListView();
												}
											});
									builder.show();
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.trackfilelistclick)[1])) {
									processThread_getTrackLineData(filename);
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.trackfilelistclick)[2])) {
									processThread_getTrackPointData(filename);
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.trackfilelistclick)[3])) {

									// Builds the full path whether or not ROOT_PATH ends in a
									// slash, so /data/tracks and /data/tracks/ both give
									// /data/tracks/track01.plt.
									final String path = mApp.ROOT_PATH;
									String s = path.substring(path.length() - 1);
									String tem = "/";
									if (!tem.equals(s)) {
										tem = path + "/";
									} else {
										tem = path;
									}
									Intent intent = new Intent();
									// Starts the viewer in a new task. The viewer gets the full
									// path as FILENAME and the bare name as TITLE.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("FILENAME", tem
											+ f.getName());
									intent.putExtra("TITLE", f.getName());
									intent.setClass(FileListTrackPLT.this,
											mWebView.class);
									startActivity(intent);
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.trackfilelistclick)[4])) {
									// The first of two confirmations. Only yesorno entry 0 goes
									// on; any other choice just closes the dialog.
									new AlertDialog.Builder(FileListTrackPLT.this)
											.setTitle(
													getResources()
															.getString(
																	R.string.str_deleteyesornot))
											.setItems(
													R.array.yesorno,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															String[] items = getResources()
																	.getStringArray(
																			R.array.yesorno);
															if (items[which]
																	.equals(getResources()
																			.getStringArray(
																					R.array.yesorno)[0])) {
																// The second confirmation, with the same rule: only
																// entry 0 deletes the file.
																new AlertDialog.Builder(
																		FileListTrackPLT.this)
																		.setTitle(
																				getResources()
																						.getString(
																								R.string.str_deleteyesornotagain))
																		.setItems(
																				R.array.yesorno,
																				new DialogInterface.OnClickListener() {

																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						String[] items = getResources()
																								.getStringArray(
																										R.array.yesorno);
																						if (items[which]
																								.equals(getResources()
																										.getStringArray(
																												R.array.yesorno)[0])) {
																							// Deletes the file that was captured when the row
																							// was tapped, then rescans so the list matches the
																							// folder again.
																							f.delete();
																							RefreshListView();
																						}
																					}
																				})
																		.show();
															}
														}
													}).show();
								}

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View vv,
			int position, long id) {
		// Uses the same position-to-file lookup as a normal tap, and stores the name for the load
		// methods.
		FileListAdapter da = (FileListAdapter) List_View.getAdapter();
		File f = da.list.get(position);
		String title = f.getName();
		filename = f.getName();
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(R.array.locationoptions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String[] items = getResources()
										.getStringArray(
												R.array.locationoptions);
								// The locationoptions order sets the action: 0 speed and 1
								// altitude with value 0, 2 typed speed, 3 typed altitude, 4 typed
								// time.
								if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.locationoptions)[0])) {
									// The speed flag true selects by speed.
									processThread_getMAXpointData(filename, 0,
											true);
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.locationoptions)[1])) {
									// The flag false selects by altitude.
									processThread_getMAXpointData(filename, 0,
											false);
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.locationoptions)[2])) {
									// The field starts empty, so it must be filled with a number
									// before confirming.
									final EditText input = (EditText) getLayoutInflater()
											.inflate(R.layout.input_name, null);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											FileListTrackPLT.this);
									builder.setTitle(
											getResources()
													.getString(
															R.string.str_inputspeed))
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setView(input)
											.setNegativeButton(
													getResources()
															.getString(
																	R.string.str_cancel),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
									builder.setPositiveButton(
											getResources().getString(
													R.string.str_yes),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// Text that is not a number, including an empty
													// field, starts no loading and shows the no-data
													// message.
													try {
														processThread_getMAXpointData(
																filename,
																Double.parseDouble(input
																		.getText()
																		.toString()),
																true);
													} catch (NumberFormatException e) {
														mApp.mToast.showToast(FileListTrackPLT.this, R.string.str_error_nodata);
													}
												}
											});
									builder.show();
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.locationoptions)[3])) {
									final EditText input = (EditText) getLayoutInflater()
											.inflate(R.layout.input_name, null);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											FileListTrackPLT.this);
									builder.setTitle(
											getResources()
													.getString(
															R.string.str_inputaltitude))
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setView(input)
											.setNegativeButton(
													getResources()
															.getString(
																	R.string.str_cancel),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
									builder.setPositiveButton(
											getResources().getString(
													R.string.str_yes),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														// Works like the speed input, but with the flag
														// false, so the number is taken as an altitude. Text
														// that is not a number only shows the no-data
														// message.
														processThread_getMAXpointData(
																filename,
																Double.parseDouble(input
																		.getText()
																		.toString()),
																false);
													} catch (NumberFormatException e) {
														mApp.mToast.showToast(FileListTrackPLT.this, R.string.str_error_nodata);
													}
												}
											});
									builder.show();
								} else if (items[which]
										.equals(getResources()
												.getStringArray(
														R.array.locationoptions)[4])) {
									final EditText input = (EditText) getLayoutInflater()
											.inflate(R.layout.input_name, null);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											FileListTrackPLT.this);
									builder.setTitle(
											getResources()
													.getString(
															R.string.str_inputtime))
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setView(input)
											.setNegativeButton(
													getResources()
															.getString(
																	R.string.str_cancel),
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													});
									builder.setPositiveButton(
											getResources().getString(
													R.string.str_yes),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// The text is not checked here, so even an empty
													// field starts a load.
													processThread_getTimePointData(
															filename,
															input
																	.getText()
																	.toString());
												}
											});
									builder.show();

								}
							}
						}).show();
		// Returning true consumes the long press, so onItemClick does not also open its menu for
		// the same touch.
		return true;
	}
}
