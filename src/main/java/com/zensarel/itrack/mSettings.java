/*
 * Shows the app's settings as a preference list that mirrors the values in the shared application
 * object's preference store, and writes each change back to that store. The activity only hosts
 * mPrefFragment, which on creation copies the stored values into checkboxes and lists, then routes
 * clicks through onPreferenceClick and edits through onPreferenceChange. Most edits are committed
 * at once and announced with a broadcast so other components can react, while the two
 * maximum-count lists only update their titles. Clicks open the offline map screen, an about
 * dialog or a registration code dialog. Ten About taps in a row instead open a dialog for a
 * download address, with count tracking those taps and every other action clearing it.
 */
package com.zensarel.itrack;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zensarel.itrack.amap3d.OfflineMapActivity;
import com.zensarel.itrack.update.VersionActivity;
import com.zensarel.itrack.utils.EmailUtils;
import com.zensarel.itrack.utils.FileUtils;
import com.zensarel.utils.newMD5Utils;

/**
 * Hosts the settings fragment; the lifecycle overrides below only call through to the base class.
 */
public class mSettings extends BaseActivity {

	/**
	 * Each creation of this activity has its own fragment, so the tap count starts again at every
	 * opening.
	 */
	private mPrefFragment mFrag = new mPrefFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_layout);

		// On recreation the framework restores the fragment it saved, so mFrag is only attached on
		// a fresh start and the replace is skipped to avoid stacking a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, mFrag).commit();
		}

		ActionBar actionBar = getActionBar();
		// getActionBar() returns null when the theme has no action bar, so this line assumes the
		// settings layout's theme provides one.
		actionBar.setTitle(getResources().getString(R.string.action_msettings));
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
	}

	/**
	 * Static nested class so the framework can re-create it without an enclosing activity
	 * instance; it reaches shared state only through mSettings.mApp and the activity captured in
	 * onAttach.
	 */
	public static class mPrefFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener
	{
		/**
		 * Set in onAttach, which runs before onCreate, so every method below can use it as the
		 * dialog and broadcast context.
		 */
		private Activity context = null;
		
		private CheckBoxPreference ifullscreen;
		private CheckBoxPreference ilandscape;
		private ListPreference iaccuracy;
		private ListPreference idistgap;
		private ListPreference ipoimax;
		private ListPreference iwptmax;
		private PreferenceScreen iofflinemap;
		private PreferenceScreen iregcode;
		private PreferenceScreen iabout;
		
		/**
		 * Number of consecutive About taps; any other click, any value change and either About
		 * dialog button reset it to 0.
		 */
		int count = 0;
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			this.context = activity;			
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.settings);
			
			// Stores the application object in the shared static field that every handler below
			// reads; it must be set before the stored values are read a few lines down.
			mSettings.mApp = (mApplication) context.getApplicationContext();
			
			// Each lookup key is a string resource, so the keys in R.xml.settings must equal these
			// strings and have the matching preference type, or the cast fails or the field is
			// null.
			ifullscreen = (CheckBoxPreference) findPreference(getResources().getString(R.string.menu_setfullscreen));
			ilandscape = (CheckBoxPreference) findPreference(getResources().getString(R.string.menu_setlandscape));
			iaccuracy = (ListPreference) findPreference(getResources().getString(R.string.menu_setaccuracy));
			idistgap = (ListPreference) findPreference(getResources().getString(R.string.menu_setdistancegap));
			ipoimax = (ListPreference) findPreference(getResources().getString(R.string.menu_setpoimaxnum));
			iwptmax = (ListPreference) findPreference(getResources().getString(R.string.menu_setwptmaxnum));
			iofflinemap = (PreferenceScreen) findPreference(getResources().getString(R.string.menu_setofflinemap));
			iregcode = (PreferenceScreen) findPreference(getResources().getString(R.string.menu_setregcode));
			iabout = (PreferenceScreen) findPreference(getResources().getString(R.string.menu_setabout));
			
			// Copies the stored values into the widgets so the screen shows the application's
			// store rather than whatever the preference framework kept on its own.
			ifullscreen.setChecked(mSettings.mApp.mPref.getBoolean(mSettings.mApp.PREFS_ISFULLSCREEN));
			ilandscape.setChecked(mSettings.mApp.mPref.getBoolean(mSettings.mApp.PREFS_ISLANDSCAPE));
			
			// ListPreference holds strings, so the stored int is turned into text; it matches an
			// entry only if the list's entry values are written the same way, e.g. "50".
			iaccuracy.setValue(mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_ACCURACYGAP)+"");
			// Titles carry the current value, e.g. a stored accuracy of 50 gives the title text
			// followed by " : 50 m"; onPreferenceChange rebuilds them in the same form.
			iaccuracy.setTitle(getResources().getString(R.string.menu_setaccuracy)
					+ " : " + mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_ACCURACYGAP) + " m");
			
			idistgap.setValue(mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_DISTANCEGAP)+"");
			idistgap.setTitle(getResources().getString(R.string.menu_setdistancegap)
					+ " : " + mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_DISTANCEGAP) + " m");
			
			ipoimax.setValue(mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_TRACKINGPOIMAX)+"");
			ipoimax.setTitle(getResources().getString(R.string.menu_setpoimaxnum)
					+ " : " + mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_TRACKINGPOIMAX));
			
			iwptmax.setValue(mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_SHOWPOIMAX)+"");
			iwptmax.setTitle(getResources().getString(R.string.menu_setwptmaxnum)
					+ " : " + mSettings.mApp.mPref.getInt(mSettings.mApp.PREFS_SHOWPOIMAX));
			
			/** 设置点击监听器 */
			iofflinemap.setOnPreferenceClickListener(this);
			iabout.setOnPreferenceClickListener(this);
			iregcode.setOnPreferenceClickListener(this);			
			
			/** 设置值改变监听器 */
			ifullscreen.setOnPreferenceChangeListener(this);
			ilandscape.setOnPreferenceChangeListener(this);
			iaccuracy.setOnPreferenceChangeListener(this);
			idistgap.setOnPreferenceChangeListener(this);
			ipoimax.setOnPreferenceChangeListener(this);
			iwptmax.setOnPreferenceChangeListener(this);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);
			// The background is painted black over whatever the preference list view would show by
			// default.
			view.setBackgroundColor(Color.BLACK);
			
			return view;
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
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		
		/**
		 ******************************************
		 * 以下为处理设置项信息的代码
		 ******************************************
		 */
		
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			// Keys are matched against the same string resources used in onCreate, one branch per
			// clickable screen.
			if (preference.getKey().equals(getResources().getString(R.string.menu_setofflinemap)))
			{
				// Any other click breaks the run of About taps, so the hidden dialog needs ten
				// About taps with nothing else between them.
				count = 0;
								
				Intent intent =	new Intent();
				intent.setClass(context, OfflineMapActivity.class);
				startActivity(intent);
			}
			else if (preference.getKey().equals(getResources().getString(R.string.menu_setregcode)))
			{
				count = 0;
									
				mRegCode(context);
			}
			else if (preference.getKey().equals(getResources().getString(R.string.menu_setabout)))
			{
				// Taps one to nine show the about dialog; the tenth makes count 10, which passes
				// the check, resets it and opens the download address dialog instead. Since both
				// About buttons also reset count, the run only survives if each about dialog is
				// closed without its buttons.
				count++;				
				if (count > 9) {
					count = 0;
					inputDownloadUrl(context);
				}
				else mAbout(context);
			}
			// Returning true marks the click as handled, so the framework does not process it
			// further.
			return true;
		}
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
		{
			// Returns false without calling the superclass, so nothing is handled here; the three
			// screens get their clicks through onPreferenceClick.
			return false;
		}
	
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			// A value change ends any run of About taps.
			count = 0;
			
			if (preference.getKey().equals(getResources().getString(R.string.menu_setfullscreen)))
			{
				// The checkbox passes a Boolean; turning it into text and back yields true only
				// for "true", anything else becomes false.
				mSettings.mApp.mPref.putBooleanAndCommit(mSettings.mApp.PREFS_ISFULLSCREEN, Boolean.valueOf(String.valueOf(newValue)));
				
				Intent intent = new Intent();
				intent.setAction(mSettings.mApp.BROADCAST_MESSAGE_UPDATE_ISFULLSCREEN);
				// The broadcast carries no extras, so receivers must read the new value from the
				// preference store, which is why the commit comes first.
				context.sendBroadcast(intent);
			}
			else if (preference.getKey().equals(getResources().getString(R.string.menu_setlandscape)))
			{
				mSettings.mApp.mPref.putBooleanAndCommit(mSettings.mApp.PREFS_ISLANDSCAPE, Boolean.valueOf(String.valueOf(newValue)));
				
				Intent intent = new Intent();
				intent.setAction(mSettings.mApp.BROADCAST_MESSAGE_UPDATE_ISLANDSCAPE);
				context.sendBroadcast(intent);
			}
			else if (preference.getKey().equals(getResources().getString(R.string.menu_setaccuracy)))
			{
				// Integer.valueOf throws on non-numeric text, so the list's entry values must be
				// plain decimal integers.
				int value = Integer.valueOf(String.valueOf(newValue));
				
				mSettings.mApp.mPref.putIntAndCommit(mSettings.mApp.PREFS_ACCURACYGAP, value);
				
				iaccuracy.setTitle(getResources().getString(R.string.menu_setaccuracy)+" : " + value + " m");
								
				Intent intent = new Intent();
				intent.setAction(mSettings.mApp.BROADCAST_MESSAGE_UPDATE_ACCURACYGAP);
				context.sendBroadcast(intent);
			}
			else if (preference.getKey().equals(getResources().getString(R.string.menu_setdistancegap)))
			{
				int value = Integer.valueOf(String.valueOf(newValue));
				
				mSettings.mApp.mPref.putIntAndCommit(mSettings.mApp.PREFS_DISTANCEGAP, value);
				
				idistgap.setTitle(getResources().getString(R.string.menu_setdistancegap)+" : " + value + " m");
				
				Intent intent = new Intent();
				intent.setAction(mSettings.mApp.BROADCAST_MESSAGE_UPDATE_DISTANCEGAP);
				context.sendBroadcast(intent);
			}
			else if (preference.getKey().equals(getResources().getString(R.string.menu_setpoimaxnum)))
			{
				int value = Integer.valueOf(String.valueOf(newValue));
				
				// Unlike the settings above, the two maximum-count lists send no broadcast; the
				// new value is only stored and shown in the title.
				mSettings.mApp.mPref.putIntAndCommit(mSettings.mApp.PREFS_TRACKINGPOIMAX, value);
				
				ipoimax.setTitle(getResources().getString(R.string.menu_setpoimaxnum)+" : " + value);
			}
			else if (preference.getKey().equals(getResources().getString(R.string.menu_setwptmaxnum)))
			{
				int value = Integer.valueOf(String.valueOf(newValue));
				
				mSettings.mApp.mPref.putIntAndCommit(mSettings.mApp.PREFS_SHOWPOIMAX, value);
				
				iwptmax.setTitle(getResources().getString(R.string.menu_setwptmaxnum)+" : " + value);
			}
			
			// Returning true lets the preference keep the new value, so its checked state or
			// selection matches what was just committed.
			return true;
		}
		
		/**
		 * Builds a read-only dialog from the application's phone and registration data; both
		 * buttons clear count, and the negative one opens the version screen.
		 */
		public void mAbout(final Activity context)
		{
			String title = context.getResources().getString(R.string.action_about);
			
			String regmsg = "";
			if (mSettings.mApp.isValidDate(mSettings.mApp.REG_CODE))
			{
				regmsg = context.getResources().getString(R.string.str_regcode) + " " + mSettings.mApp.getRegcode();
			}
			
			// Storage entries print two array elements joined by "/", so MEMORY_INTERNAL and
			// MEMORY_SDCARD_EXTERNAL must each hold at least two elements.
			String msg = "软件名称：" + context.getResources().getString(R.string.app_name)
					+ "\n软件版本：" + mSettings.mApp.mPhone.APPLICATION_VERSION
					+ "\n软件版权：" + context.getResources().getString(R.string.app_email)
					+ "\n有效日期：" + mSettings.mApp.getExpireDate()
					+ "\n注册码："+ mSettings.mApp.REG_CODE
					+"\n\n手机 IMEI："+mSettings.mApp.mPhone.IMEI
					+"\n手机型号："+mSettings.mApp.mPhone.MODEL
					+"\n手机内存："+mSettings.mApp.mPhone.MEMORY_RAM
					+"\n内置存储："+mSettings.mApp.mPhone.MEMORY_INTERNAL[0]+"/"+mSettings.mApp.mPhone.MEMORY_INTERNAL[1]
					+"\n外置存储："+mSettings.mApp.mPhone.MEMORY_SDCARD_EXTERNAL[0]+"/"+mSettings.mApp.mPhone.MEMORY_SDCARD_EXTERNAL[1]

					; 
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(context.getResources().getString(R.string.str_iknow), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							count = 0;
						}
					});
			
			builder.setNegativeButton(context.getResources().getString(R.string.str_checkversion), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					count = 0;
					
					Intent intent = new Intent();
					// getActivity() is used here, which is null if the fragment has been detached
					// by the time the button is pressed.
					intent.setClass(getActivity(), VersionActivity.class);
					startActivity(intent);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
			
		@SuppressLint("InflateParams")
		public void mRegCode(final Activity context)
		{
			// Inflated with no parent because the dialog supplies its own container; the numeric
			// input type limits the keyboard to digits.
			final EditText inputServer = (EditText) context.getLayoutInflater().inflate(R.layout.type_edittext, null);
			inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
			.setTitle(context.getResources().getString(R.string.str_input_regcode))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(inputServer)
			.setNeutralButton(context.getResources().getString(R.string.str_no),
					new DialogInterface.OnClickListener() {
  						public void onClick(DialogInterface dialog, int which) {
  						}
					})
			.setNegativeButton(context.getResources().getString(R.string.str_getregcode),
					new DialogInterface.OnClickListener() {
						// The negative button opens a second dialog explaining how to obtain a
						// code, whose own negative button prepares an email with the device's
						// IMEI, model, app version and expiry date.
						public void onClick(DialogInterface dialog, int which) {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							
							String itemTitle = "本软件有效日期 " + mSettings.mApp.getExpireDate();
							
							String itemMessage = "软件到期后将不可使用：\n- 搜索经纬度" 
									+"\n- 搜索兴趣点"
									+"\n- 超速报警"
									+"\n- 记录轨迹"
									+"\n- 记录航点"
									+"\n- 拖动目标动态显示K码"
									+"\n\n注册码需要购买以获取新的有效期"
									+"\n- 永久使用费用10元"
									+"\n- 支付宝转帐"
									+"\n- 支付宝帐号如下\n" + mSettings.mApp.ACCOUNT + " (显示**红)"
									+"\n- 请备注手机号码和手机 IMEI 码"
									+"\n- 您的手机IMEI号码是：\n"+mSettings.mApp.mPhone.IMEI
									+"\n- 转账成功后“邮件提醒“我\n";
							
							builder.setTitle(itemTitle)
							.setMessage(itemMessage)
							.setNegativeButton(context.getResources().getString(R.string.str_emailhints),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											String subject = "［注册码］" + mSettings.mApp.mPhone.APPLICATION_NAME;
												
											String message = "我已向支付宝帐号转帐10元"
													+ "\n请您尽快回复我注册码！"
													+ "\n\n手机号码：... 请在此补充 ..."
													+ "\n手机 IMEI："+mSettings.mApp.mPhone.IMEI
													+ "\n手机型号："+mSettings.mApp.mPhone.MODEL
													+ "\n\n软件名称："+ mSettings.mApp.mPhone.APPLICATION_NAME
													+ "\n软件版本："+ mSettings.mApp.mPhone.APPLICATION_VERSION
													+ "\n有效日期："+ mSettings.mApp.getExpireDate()
													+ "\n\n"; 
												
											// EmailUtils.SendEmail receives the context,
											// recipient, subject and body; how the email is handed
											// off is decided there.
											EmailUtils.SendEmail(context, "support@mail.example", subject, message);
										}
									})
							.setPositiveButton(context.getResources().getString(R.string.str_iknow),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
				  						}
									});
							builder.show();
						}
					})
			.setPositiveButton(context.getResources().getString(R.string.str_yes),
					new DialogInterface.OnClickListener()
					{
  						public void onClick(DialogInterface dialog, int which) {
  							String str = inputServer.getText().toString();
  							
  							// The entered code is checked against the IMEI string held by the
  							// application; nothing is stored unless it passes.
  							if (newMD5Utils.isValidRegcode18(mSettings.mApp.IMEI_STR,str))
  							{
  								// On success the code goes to the preference store and to
  								// regcode.txt under ROOT_PATH, then a toast confirms it.
  								mSettings.mApp.mPref.putStringAndCommit(mSettings.mApp.PREFS_REGCODE, str);
  								
  								FileUtils.writePathFile(mApplication.ROOT_PATH, "regcode.txt", str, false);//自动备份注册码
  								
  								mSettings.mApp.mToast.showToast(context, context.getResources().getString(R.string.str_regcode_right));
  								
  								// The in-memory REG_CODE is refreshed last, after the code has
  								// been saved.
  								mSettings.mApp.REG_CODE = mSettings.mApp.getRegcode();
  							}
  							else mSettings.mApp.mToast.showToast(context, context.getResources().getString(R.string.str_regcode_wrong));
  						}
					});
	     	builder.show();
		}
		
		/** 输入软件下载地址 */
		@SuppressLint("InflateParams")
		public void inputDownloadUrl(final Activity context)
		{
			final EditText inputServer = (EditText) context.getLayoutInflater().inflate(R.layout.type_edittext, null);
			// Text input with the URI variant so the keyboard offers address characters.
			inputServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
			.setTitle("输入下载服务器地址")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(inputServer)
			.setNegativeButton(context.getResources().getString(R.string.str_no),
					new DialogInterface.OnClickListener() {
  						public void onClick(DialogInterface dialog, int which) {
  						}
					})
			.setPositiveButton(context.getResources().getString(R.string.str_yes),
					new DialogInterface.OnClickListener()
					{
  						public void onClick(DialogInterface dialog, int which) {
  							String str = inputServer.getText().toString();
  							
  							// getText().toString() does not return null, so the length check is
  							// what matters: an empty entry leaves the stored download path
  							// unchanged.
  							if (str != null && str.length()>0)
  								mSettings.mApp.mPref.putStringAndCommit(mSettings.mApp.PREFS_DOWNLOADPATH, str);
  						}
					});
	     	builder.show();
		}
	}	
}
