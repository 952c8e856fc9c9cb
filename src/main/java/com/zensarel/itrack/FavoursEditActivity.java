/*
 * Shows the application's shared point of interest (mApp.mPOI) in an editable form, then saves it,
 * deletes it, or leaves without changes. onCreate fills the fields and checkboxes from mPOI. A
 * save or delete writes through mDBProvider and broadcasts a list-refresh action so other screens
 * reload. A receiver that lives from onCreate to onDestroy reloads the category field when a
 * category-select broadcast arrives, reading the value from mPOI rather than from the intent. A
 * long press on the time label shows the coordinates, falling back to the X coordinate fields when
 * the main ones are zero.
 */
package com.zensarel.itrack;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensarel.itrack.db.mDBProvider;
import com.zensarel.itrack.flowtaglayout.categorySelectActivity;
import com.zensarel.itrack.utils.DateUtils;

@SuppressLint("NewApi")
public class FavoursEditActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

	/**
	 * Database wrapper built over the application's shared database, used here for the upsert and
	 * the delete.
	 */
	private mDBProvider mDB;
	private TextView tv_ALERT_DISTANCE,tv_kcode,tv_time;
	private ImageView iv_category;
	private CheckBox cb_isalert,cb_isusual,cb_istopset;
	private EditText et_kcode,et_name,et_category,et_notes,et_province,et_city,et_address,et_createtime;
	private Button btn_delete,btn_save,btn_cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favours_edit);
		
		mDB = new mDBProvider(mApp, mApp.mToDoDB);
		
		tv_ALERT_DISTANCE = (TextView)findViewById(R.id.tv_favour_isalertsummary);
		tv_kcode = (TextView)findViewById(R.id.tv_favour_kcode);
		tv_time = (TextView)findViewById(R.id.tv_favour_time);

		iv_category = (ImageView)findViewById(R.id.iv_favour_categoryselect);
		
		cb_isalert = (CheckBox)findViewById(R.id.cb_favour_isalert);
		cb_isusual = (CheckBox)findViewById(R.id.cb_favour_isusual);
		cb_istopset = (CheckBox)findViewById(R.id.cb_favour_istopset);

		et_kcode = (EditText)findViewById(R.id.et_favour_kcode);
		et_name = (EditText)findViewById(R.id.et_favour_name);
		et_category = (EditText)findViewById(R.id.et_favour_category);
		et_notes = (EditText)findViewById(R.id.et_favour_notes);
		et_province = (EditText)findViewById(R.id.et_favour_province);
		et_city = (EditText)findViewById(R.id.et_favour_city);
		et_address = (EditText)findViewById(R.id.et_favour_address);
		et_createtime = (EditText)findViewById(R.id.et_favour_time);
		
		btn_delete = (Button)findViewById(R.id.btn_favour_delete);
		btn_save = (Button)findViewById(R.id.btn_favour_save);
		btn_cancel = (Button)findViewById(R.id.btn_favour_cancel);

		// The summary text is the resource string followed by the stored alert distance, or
		// mApp.prefs_alert_distance when no preference has been saved yet.
		tv_ALERT_DISTANCE.setText(getResources().getString(R.string.str_isalertsummary)+mApp.mPref.getInt(mApp.PREFS_ALERTDISTANCE, mApp.prefs_alert_distance));
		
		cb_isalert.setChecked(mApp.mPOI.isalert);
		cb_isusual.setChecked(mApp.mPOI.isusual);
		cb_istopset.setChecked(mApp.mPOI.istopset);

		et_kcode.setText(mApp.mPOI.kcode);
		et_name.setText(mApp.mPOI.name);
		et_category.setText(mApp.mPOI.category);
		// Notes are the only field checked for null before being shown.
		if(mApp.mPOI.notes!=null)
			et_notes.setText(mApp.mPOI.notes);
		et_province.setText(mApp.mPOI.province);
		et_city.setText(mApp.mPOI.city);
		et_address.setText(mApp.mPOI.address);
		// The stored creation time goes through DateUtils.str2date before display; the field is
		// never read back on save.
		et_createtime.setText(DateUtils.str2date(mApp.mPOI.createtime));
		
		// Each button gets a third of the screen width minus 80; for example a width of 1080 gives
		// 360 - 80 = 280. A screen narrower than 240 gives a negative width.
		btn_delete.setWidth(mApp.mPhone.SCREEN_WIDTH/3-80);
		btn_save.setWidth(mApp.mPhone.SCREEN_WIDTH/3-80);
		btn_cancel.setWidth(mApp.mPhone.SCREEN_WIDTH/3-80);
		
		tv_kcode.setOnClickListener(this);
		iv_category.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		tv_time.setOnLongClickListener(this);

		// Registered here and unregistered in onDestroy, so the category field keeps updating for
		// the whole life of the activity, even while another screen is in front.
		registerMyReceiver();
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
		unregisterIntentReceivers();
	}

	
	/**
	 * One handler serves all five clickable views and tells them apart by identity.
	 */
	@Override
	public void onClick(View v) {
		
		if(v.equals(btn_save)) {
			// Only name, category, address, notes and the three flags are copied back into mPOI.
			// The code, province, city and time fields are shown but not saved.
			mApp.mPOI.name =et_name.getText().toString();
			mApp.mPOI.category =et_category.getText().toString();
			mApp.mPOI.address =et_address.getText().toString();
			mApp.mPOI.notes =et_notes.getText().toString();
			mApp.mPOI.isalert=cb_isalert.isChecked();
			mApp.mPOI.istopset = cb_istopset.isChecked();
			mApp.mPOI.isusual=cb_isusual.isChecked();
			mDB.InsertOrUpdatePOI(mApp.mPOI);
			// The refresh broadcast goes out after the database write, so a receiver that reloads
			// the list already sees the change.
			Intent intent = new Intent();
			intent.setAction(mApp.BROADCAST_MESSAGE_REFRESH_LISTVIEW);
			sendBroadcast(intent);
			finish();
			
		} else if(v.equals(btn_delete)) {
			// Deleting needs two confirmations. The first dialog's positive button only opens a
			// second dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mApp.mPOI.kcode)
				   .setMessage(getResources().getString(R.string.str_areyousuredelete))
				   .setIcon(R.drawable.ic_warning_no)
				   .setNegativeButton(getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder builder = new AlertDialog.Builder(FavoursEditActivity.this);
							builder.setTitle(mApp.mPOI.kcode)
								   .setMessage(getResources().getString(R.string.str_areyousuredelete))
								   .setIcon(R.drawable.ic_warning_no)
								   .setNegativeButton(getResources().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The row is deleted by kcode, the same value shown as
											// both dialog titles.
											mDB.deletePOI(mApp.mPOI.kcode);
											Intent intent = new Intent();
											intent.setAction(mApp.BROADCAST_MESSAGE_REFRESH_LISTVIEW);
											sendBroadcast(intent);
											finish();
										}
									})
									.setPositiveButton(getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
						}
					})
					.show();
		} else if(v.equals(btn_cancel)) {
			finish();
		} else if(v.equals(tv_kcode)) {
			// Copies the text currently in the code field, which may have been edited, rather than
			// mPOI.kcode.
			String str = et_kcode.getText().toString();
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("copypaste", str);
			clipboard.setPrimaryClip(clip);
			mApp.mToast.showToast(this, "已复制 "+str+" 到粘贴板");
		} else if(v.equals(iv_category)){
			// Only starts the picker. The new category comes back through myBroadcastReceiver, not
			// through an activity result.
			Intent intent = new Intent();
			intent.setClass(this, categorySelectActivity.class);
			startActivity(intent);
		}
		
	}

	@Override
	public boolean onLongClick(View v) {
		if(v.equals(tv_time)){
			double lat,lon;
			// A coordinate equal to exactly 0 is taken as missing. For example, latitude 0 with
			// latitudeX 31.2 shows 31.2. Each axis falls back on its own.
			if (mApp.mPOI.latitude==0){
				lat = mApp.mPOI.latitudeX;
			}else{
				lat = mApp.mPOI.latitude;
			}
			if(mApp.mPOI.longitude==0){
				lon = mApp.mPOI.longitudeX;
			}else{
				lon = mApp.mPOI.longitude;
			}
			mApp.mToast.showToast(this, lat+", "+lon);
		}
		// Returns true in every case, so no ordinary click follows the long press.
		return true;
	}

	private void registerMyReceiver() {
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(mApp.BROADCAST_MESSAGE_CATEGORYSELECT);
		registerReceiver(myBroadcastReceiver, intentToReceiveFilter);
	}
	
	private void unregisterIntentReceivers() {
		unregisterReceiver(myBroadcastReceiver);
	}
	
	private final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String event = intent.getAction();
			if (mApp.BROADCAST_MESSAGE_CATEGORYSELECT.equals(event)) {
				// Reads the category from the shared mPOI, so the field only changes if
				// mPOI.category was updated before the broadcast was sent.
				et_category.setText(mApp.mPOI.category);
			}
		}
	}; 

}
