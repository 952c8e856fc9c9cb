/*
 * Sets up and holds app-wide state: on creation it picks a storage root, copies a bundled database
 * and two sample track files there, and opens the database helper. It then builds the helper
 * objects, decodes the stored account string, loads map marker icons and writes default
 * preferences. Track statistics, UI flags, broadcast action names and preference keys are exposed
 * as public fields of this one instance. The expiry methods take the later of a built-in year and
 * month and a date derived from the registration code, then compare it with today. onCreate must
 * run database setup first, because settings read regcode.txt from ROOT_PATH.
 */
package com.zensarel.itrack;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.zensarel.itrack.db.PoiClass;
import com.zensarel.itrack.db.mDBHelper;
import com.zensarel.itrack.utils.DataFormatUtils;
import com.zensarel.itrack.utils.FileUtils;
import com.zensarel.itrack.utils.OziFileUtils;
import com.zensarel.itrack.utils.OziUtils;
import com.zensarel.itrack.utils.PhoneUtils;
import com.zensarel.itrack.utils.newMediaUtils;
import com.zensarel.itrack.utils.newToastUtils;
import com.zensarel.utils.newMD5Utils;
import com.zensarel.utils.newMapOfSetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class mApplication extends Application{
		
	/**
	 * Stays null until InitiateDatabase runs, and every file path built in this class depends on
	 * it.
	 */
	public static String ROOT_PATH=null; 
	public static String DOWNLOAD_PATH="http://downloads.example/apk/";

	/**
	 * Category labels for points of interest, with the default category at index 0.
	 */
	public String[] POI_TAGS={"默认","娱乐","广场","公园","游乐场","网吧","KTV","书店","药店","超市","体育馆","动物园","博物馆","电影院","美食","加油站","购物中心","地铁站","公交车站","火车站","银行","公厕","医院","景点","酒店","测速点" };
	
	public String IMEI_STR=null,REG_CODE=null,ACCOUNT="EbtsFWLGtnif)dhj"; //ACCOUNT以异或方式存储，启动时解码
	private int expireyear=16,expiremonth=6; //内置过期年份(20yy)与月份
	public String str=null,message=null,DATABASE_FILE=null;
	
	public long lastTime_location=0, timer_Start=0; 
	public String search_keywords="";
	public ArrayList<PoiClass> mFavoursArray=new ArrayList<PoiClass>();
	public PoiClass geoMarkerPOI=new PoiClass();
	public int tag_selected_item=-1,tag_selected_layout=-1;
	public final int TIME_GAP=1000*15; //15秒
	public double mDistance=0,mSpeedmax=0,mAltitudemax=0; //轨迹统计变量
	public long mTime=0,mPoints=0;
	public int mSpeedLimit=0;
	public Boolean isSPDpressed=false,isPOIpressed=false;
	public long soundstarttime=0;
	public double mTracking_distance=0,mTracking_speedmax=0,mTracking_altitudemax=0; //轨迹记录实时变量
	public long mTracking_points=0;
	public mDBHelper mToDoDB=null;
	public mPreference mPref=null;
	public PhoneUtils mPhone=null;
	public newToastUtils mToast=null;
	public newMediaUtils mPlay=null;
	public OziFileUtils mOziFile=null;
	public newMapOfSetUtils mMapOfSet=null;
	public OziUtils mOzi=null,mOziLast=null,mOziTracking=null,mOziPOIsave=null;
	public PoiClass mPOI=null;
	public MarkerOptions StartMarkerOptions=null,EndMarkerOptions=null;
	public double []mBound=new double[4];
	/**
	 * Slots 11 to 16 are never filled here and stay null, so the icon index used for a marker must
	 * be one of 0 to 10 or 17 to 19.
	 */
	public BitmapDescriptor[] mPOIicon=new BitmapDescriptor[20]; //标记图标：0为起点，1-10为普通标记，17/18为高度/限速标记，19为终点
	public ArrayList<OziUtils> mOziArrayList=null;
	public ArrayList<MarkerOptions> mMarkerOptionsArrayList=null;
	
	/**
	 * Every broadcast action name is AUTHORITY plus a fixed suffix, so senders and receivers must
	 * use these same fields to match.
	 */
	public final String BROADCAST_MESSAGE_EDITFAVOUR=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_EDITFAVOUR";
	public final String BROADCAST_MESSAGE_REFRESH_LISTVIEW=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_REFRESH_LISTVIEW";
    
    public final String BROADCAST_MESSAGE_CATEGORYSELECT=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_CATEGORYSELECT";
    public final String BROADCAST_MESSAGE_SORTOUTSELECT=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_SORTOUTSELECT";
    public final String BROADCAST_MESSAGE_SHOWINMAP=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_SHOWINMAP";
    public final String BROADCAST_MESSAGE_RELOCATE=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_RELOCATE";
    
    public final String BROADCAST_MESSAGE_SHOWTRACKPLT=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_SHOWTRACKPLT";
    public final String BROADCAST_MESSAGE_SHOWTRACKPOINT=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_SHOWTRACKPOINT";
    public final String BROADCAST_MESSAGE_SHOWWAYPOINTWPT=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_SHOWWAYPOINTWPT";
    public final String BROADCAST_MESSAGE_SHOWMAXPOINTS=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_SHOWMAXPOINTS";
    
    public final String BROADCAST_MESSAGE_UPDATE_ACCURACYGAP=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_UPDATE_ACCURACYGAP"; //mPref更新信号
    public final String BROADCAST_MESSAGE_UPDATE_DISTANCEGAP=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_UPDATE_DISTANCEGAP"; //mPref更新信号
    public final String BROADCAST_MESSAGE_UPDATE_ISFULLSCREEN=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_UPDATE_ISFULLSCREEN"; //mPref更新信号
    public final String BROADCAST_MESSAGE_UPDATE_ISLANDSCAPE=mDBHelper.AUTHORITY+"_BROADCAST_MESSAGE_UPDATE_ISLANDSCAPE"; //mPref更新信号

    /**
     * Preference keys also carry the AUTHORITY prefix; renaming a suffix orphans any value already
     * stored under the old key.
     */
    public final String PREFS_ISFULLSCREEN=mDBHelper.AUTHORITY+"_ISFULLSCREEN";
    public final String PREFS_ISLANDSCAPE=mDBHelper.AUTHORITY+"_ISLANDSCREEN"; //键名为ISLANDSCREEN而不是ISLANDSCAPE
    public final String PREFS_TRACKINGPOIMAX=mDBHelper.AUTHORITY+"_TRACKINGPOIMAX";
    public final String PREFS_SHOWPOIMAX=mDBHelper.AUTHORITY+"_SHOWPOIMAX";
    public final String PREFS_ALERTDISTANCE=mDBHelper.AUTHORITY+"_ALERTDISTANCE";
    public final String PREFS_ACCURACYGAP=mDBHelper.AUTHORITY+"_ACCURACYGAP";
    public final String PREFS_DISTANCEGAP=mDBHelper.AUTHORITY+"_DISTANCEGAP";
    public final String PREFS_SHOWMODE=mDBHelper.AUTHORITY+"_SHOW_MODE";    
    public final String PREFS_ISSPEEDLIMIT=mDBHelper.AUTHORITY+"_ISSPEEDLIMIT";
    public final String PREFS_DOWNLOADPATH=mDBHelper.AUTHORITY+"_DOWNLOADPATH"; //存储DOWNLOAD_PATH


    /**
     * Defaults written by initiateSettings when a setting has no stored value.
     */
    public final int prefs_alert_distance=1000;
    public final int prefs_tracking_poi_max=30000;
    public final int prefs_show_poi_max=2000;

    public final int prefs_accuracy_gap=30;
    public final int prefs_distance_gap=5;
	public final String PREFS_AMAP_LAST_ZOOMLEVEL=mDBHelper.AUTHORITY+"_AMAP_LAST_ZOOMLEVEL";
	public final String PREFS_AMAP_LAST_LATITUDE=mDBHelper.AUTHORITY+"_AMAP_LAST_LATITUDE";
	public final String PREFS_AMAP_LAST_LONGITUDE=mDBHelper.AUTHORITY+"_AMAP_LAST_LONGITUDE";

    public final String PREFS_REGCODE=mDBHelper.AUTHORITY+"_REGCODE";
    public Boolean IS_MAP_LAYOUT_SEARCH=true;
    public Boolean IS_HIDE_TIME=false,IS_MAP_LAYOUT_MAPFOLLOW=false,IS_MAP_LAYOUT_FAVOURS=false,IS_MAP_LAYOUT_TRAFFIC=false,IS_MAP_LAYOUT_TRACKING=false,IS_MAP_LAYOUT_CHAT=false,IS_RL_TOP_SHOW=false,IS_RL_BOTTOM_SHOW=false;
    public Boolean IS_ONLOCATIONCHANGED=false,IS_PLAYING=false;
    
    
	/**
	 * XORs each character with 7. The operation is its own inverse, so one pass turns a stored
	 * string into its plain form and a second pass restores the stored form. For example, the
	 * character '0' (48) becomes '7' (55), and '7' becomes '0' again.
	 */
	private String Encoded(String text){
	    final int KEY=7;
	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i<text.length();i++){
	        /* 获取每个字符的值 */
	        char c = text.charAt(i);
	        /* 与给定的密钥异或 */
	        c = (char) (c ^ KEY);
	        /* 将异或后的字符追加到结果字符串后面 */
	        sb.append(c);
	    }
	    return sb.toString();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Database setup must come first, since it sets ROOT_PATH, and initiateSettings reads
		// regcode.txt from that directory.
		InitiateDatabase();
		initiateSettings();
	}
	
	public void InitiateDatabase(){
	  // If external storage is mounted, files go in a folder named after AUTHORITY on the SD card.
	  // Otherwise they go in the app's own database directory.
	  if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
		 ROOT_PATH = FileUtils.getInnerSDCardPath()+"/"+mDBHelper.AUTHORITY;
	  }else{
	     ROOT_PATH = getDatabasePath(mDBHelper.DATABASE_NAME).getParent();
		}
		DATABASE_FILE=ROOT_PATH+"/"+mDBHelper.DATABASE_NAME;
		File dic=new File(ROOT_PATH);
		// mkdir creates only the last path element, so the parent directory must already exist.
		if (!dic.exists() || !dic.isDirectory()) dic.mkdir(); 
		// The database file is copied before mDBHelper is built, so the helper opens the bundled
		// copy at DATABASE_FILE.
		FileUtils.CopyRawFileTo(this,R.raw.db,ROOT_PATH, mDBHelper.DATABASE_NAME,false); //复制内置数据库
		mToDoDB = new mDBHelper(this, DATABASE_FILE, null, mDBHelper.DATABASE_VERSION);
		
		FileUtils.CopyRawFileTo(this,R.raw.demo_plt,ROOT_PATH, "轨迹文件示例.plt",true);
		FileUtils.CopyRawFileTo(this,R.raw.demo_wpt,ROOT_PATH, "航点文件示例.wpt",true);
	} 
	
	@SuppressLint("NewApi")
	public void initiateSettings(){
		mPref =new mPreference(this);
		mPhone=new PhoneUtils(this);
		mPlay = new newMediaUtils(this);
		mToast = new newToastUtils();
		mOzi = new OziUtils();
		mOziLast = new OziUtils();
		mOziTracking = new OziUtils();
		mOziPOIsave = new OziUtils();
		mOziFile = new OziFileUtils();
		mMapOfSet = new newMapOfSetUtils();
		mPOI = new PoiClass();
        // The device IMEI is wrapped in AUTHORITY on both sides. isValidDate passes this string to
        // the registration-code check.
        IMEI_STR=mDBHelper.AUTHORITY+mPhone.IMEI+mDBHelper.AUTHORITY;

		REG_CODE=getRegcode();
		// ACCOUNT is decoded in place, so running initiateSettings a second time would XOR it back
		// into its stored form.
		ACCOUNT=Encoded(ACCOUNT); //解码

		mPOIicon[0]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_start));
		mPOIicon[1]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_01));
		mPOIicon[2]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_02));
		mPOIicon[3]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_03));
		mPOIicon[4]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_04));
		mPOIicon[5]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_05));
		mPOIicon[6]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_06));
		mPOIicon[7]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_07));
		mPOIicon[8]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_08));
		mPOIicon[9]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_09));
		mPOIicon[10]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_10));
		mPOIicon[17]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_alt));
		mPOIicon[18]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_spd));
		mPOIicon[19]=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_end));

		String regcode=FileUtils.readPathFile(ROOT_PATH,"regcode.txt"); //优先使用已保存的注册码，否则取regcode.txt中的
		// Reads the setting with the file contents as its default and commits the result, so a
		// code already in preferences is kept.
		mPref.putStringAndCommit(PREFS_REGCODE, mPref.getString(PREFS_REGCODE, regcode));

		// Each setting is read with its built-in default and committed straight back, so every key
		// is present in preferences after the first launch.
		mPref.putBooleanAndCommit(PREFS_ISFULLSCREEN, mPref.getBoolean(PREFS_ISFULLSCREEN, false));
		mPref.putBooleanAndCommit(PREFS_ISLANDSCAPE, mPref.getBoolean(PREFS_ISLANDSCAPE, false));
		mPref.putBooleanAndCommit(PREFS_ISSPEEDLIMIT, mPref.getBoolean(PREFS_ISSPEEDLIMIT, false));

		mPref.putIntAndCommit(PREFS_TRACKINGPOIMAX, mPref.getInt(PREFS_TRACKINGPOIMAX, prefs_tracking_poi_max));
		mPref.putIntAndCommit(PREFS_SHOWPOIMAX, mPref.getInt(PREFS_SHOWPOIMAX, prefs_show_poi_max));
		mPref.putIntAndCommit(PREFS_ALERTDISTANCE, mPref.getInt(PREFS_ALERTDISTANCE, prefs_alert_distance));
		mPref.putIntAndCommit(PREFS_ACCURACYGAP, mPref.getInt(PREFS_ACCURACYGAP, prefs_accuracy_gap));
		mPref.putIntAndCommit(PREFS_DISTANCEGAP, mPref.getInt(PREFS_DISTANCEGAP, prefs_distance_gap));
		mPref.putStringAndCommit(PREFS_DOWNLOADPATH, mPref.getString(PREFS_DOWNLOADPATH, DOWNLOAD_PATH));
	}

   public String getRegcode(){	   
		String regcode=FileUtils.readPathFile(ROOT_PATH,"regcode.txt"); //优先使用已保存的注册码，否则取regcode.txt中的
		mPref.putStringAndCommit(PREFS_REGCODE, mPref.getString(PREFS_REGCODE, regcode));
       return mPref.getString(PREFS_REGCODE);
   }

    /**
     * With expireyear 16 and expiremonth 6 this gives (16+2000)*100+6 = 201606.
     */
    public int getBuildInExpireDate(){ return (expireyear+2000)*100+expiremonth; } //yyyyMM形式
    /**
     * The registration code can only push the expiry later. If newMD5Utils returns 201512, the
     * result stays 201606, and if it returns 201712, that value wins.
     */
    public int getExpireDate(){
        int inD=getBuildInExpireDate();
        int curD=newMD5Utils.getExpireDate(inD,REG_CODE);
        return Math.max(inD,curD);
    }

    public Boolean isValidDate(String mRegcode){
        // The expiry is computed from the REG_CODE field, not from the mRegcode argument. The
        // argument is used only in the IMEI-based check.
        int inD=getExpireDate();
        // The current date is formatted with df11 and parsed as an integer. The leading "0" does
        // not change the value of a string of digits.
        int curD=Integer.valueOf("0"+ DataFormatUtils.df11.format(new Date(System.currentTimeMillis())));
        // Expiry is checked first, so the registration code is validated only when the date test
        // fails.
        Boolean is=(inD>=curD); return is||newMD5Utils.isValidRegcode18(IMEI_STR,mRegcode); //未过期或注册码有效
    }
}
