/*
 * Hosts the Cocos2d-x JavaScript game and exposes static entry points that the script side calls,
 * sending answers back by evaluating JavaScript strings on the GL thread through
 * Cocos2dxJavascriptJavaBridge. onCreate sets up the IWXAPI object, the GotyeAPI voice chat with
 * its delegate, an AMapLocationClient, and a full-screen FrameLayout for a web overlay, and it
 * turns a six-digit room link into a script callback. Avatars move from showPhotoMenu to the
 * camera or gallery, then through onActivityResult (camera shots are cropped first by
 * startPhotoZoom), then to scaled JPEGs under storeImgPath, then to an HttpService upload whose
 * callback reports a result code. Voice chat is driven by a status number and a queue of messages
 * that are played one at a time. Nearly all state lives in static fields that the static entry
 * points and the SDK callbacks share.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.linnsea.nanfengmj.R;
import com.linnsea.nanfengmj.WXUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tmgp.net.HttpService;
import com.tencent.tmgp.net.IHttpServiceCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity implements IHttpServiceCallback
{
    private static String TAG = "AppActivity";

	/**
	 * Single lazily built spinner; hideProgressDialog sets it back to null, so the next
	 * showProgressDialog builds a new one with the new title.
	 */
	private static ProgressDialog mProgressDialog = null;

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Created and registered in initMSDK during onCreate; WXLogin and the share methods call it,
     * so they depend on onCreate having run.
     */
    private static IWXAPI api;

	public static final String appkey = "YOUR_GOTYE_APP_KEY";
	/**
	 * Singleton that onCreate initialises with appkey and hands the delegate to; every chat entry
	 * point below goes through it.
	 */
	private static GotyeAPI gotyeApi = GotyeAPI.getInstance();
	/**
	 * Raw FIFO of GotyeMessage objects waiting to be played: successfully sent and downloaded
	 * voice messages are appended, and playChatVoice takes them from index 0.
	 */
	private static ArrayList chatVoiceMessages = new ArrayList();
	/**
	 * 1 from onPlayStart until onPlayStop, otherwise 0; playChatVoice starts the next message only
	 * at 0, so playback stays one at a time.
	 */
	private static int playVoiceMessageStatus = 0;
	/**
	 * 0 at start, 1 after a failed login, failed room entry or leaving a room, 2 after a login
	 * accepted by onLogin, 3 once inside a room; startTalk and stopTalk only reach the SDK at 3.
	 */
	private static int chatSDKStatus = 0;
	/**
	 * Room to be in, 0 meaning none; it is set before the enter request so onLogin and
	 * rejustChatSDKStatus can re-enter, and incoming audio is downloaded only when its receiver id
	 * matches it.
	 */
	private static int chatRoomID = 0;
	/**
	 * Room handed back by a successful onEnterRoom; startTalk records into it and onLeaveRoom
	 * clears it.
	 */
	private static GotyeChatTarget chatTarget = null;
	/**
	 * Last account given to loginGotyeWithAccountID; rejustChatSDKStatus logs in with it again
	 * when the status is 1.
	 */
	private static String chatAccountId = "";
	/**
	 * Set by stopTalk; onStopTalk sends the finished recording only when this equals "0", so any
	 * other value drops it.
	 */
	private static String beStopTalk = "";
	/**
	 * Fallback timer set in onPlayStart that forces onPlayStop after 30 s; cancelled and nulled in
	 * onPlayStop.
	 */
	private static Timer talkTimer = null;
	/**
	 * True between startTalk and stopTalk; playChatVoice holds queued messages back while it is
	 * set.
	 */
	private static boolean isTalking = false;

	/**
	 * Upload target for avatars; it stays null until setAvatarImgServerUrl gets a non-empty url.
	 */
	private static String imgServerUrl = null;
	private static HttpService imgServer = null;
	/**
	 * playerId, fullSession and avatarType are captured by showPhotoMenu and read later in
	 * onActivityResult for file names and the upload.
	 */
	public static String playerId = "";
	public static String fullSession = "";
	public static String storeImgPath = "";
	/**
	 * Set when a menu item is picked, so the temp, crop and saved files of one pick all share the
	 * same number in their names.
	 */
	public static long timeStamp = 0;

	/**
	 * Crop output that onActivityResult decodes; it is deleted once the result has been handled or
	 * cancelled.
	 */
	private static File sdcardTempFile;
	/**
	 * Full camera capture that is fed to the crop step; it is deleted with the temp file.
	 */
	private static File sdcardNormalFile;

	public static final int ShowPhotoMenuTypeAll = 0;
	public static final int ShowPhotoMenuTypeCamera = 1;

	/**
	 * Edge lengths in pixels of the square HD and normal avatars, 300 and 120 by default;
	 * setAvatarImgServerUrl keeps them when given 0.
	 */
	private static int hdAvatarCrop = 300;
	private static int nmAvatarCrop = 120;

	public static final int REQUEST_CODE_CAMERA = 1;
	public static final int REQUEST_CODE_PICK_PICTURE = 2;
	public static final int REQUEST_CODE_SAVE_PICTURE = 3;
	/**
	 * 1 gives "_beauty_" file names, 2 gives a single "_auth" file with no normal-size copy, any
	 * other value gives plain names.
	 */
	public static int avatarType = 0;

	public BroadcastReceiver mReceiver;
	private long pauseTime = 0;
	/**
	 * Set first thing in onCreate; dialogs, intents, toasts and views built from static code use
	 * it as their context.
	 */
	private static  Activity  acti = null;
	
	/**
	 * Refreshed from getContext() by osInfoBoardStatic and getDeviceUUID; isConnected reads it and
	 * relies on one of those having set it.
	 */
	private static Context mContext;
	public static String sOrderID = "";

	private static AlertDialog dialog = null;
	public static String title = "";
	public static String callAPI = "";
	public static String desripton = "";
	

    private static String sNickName = "";
    private static String sGender = "";
    private static String sOpenID = "";
    private static String sAuthCode = "";

	public static ProgressDialog mAutoLoginWaitingDlg = null;

    /**
     * One client per activity; onCreate destroys any earlier one because the static field outlives
     * a recreated activity.
     */
    private static AMapLocationClient mLocationClient = null;
    private static AMapLocationClientOption mLocationOption = null;
    private static ProgressDialog progressDialog = null;

	/**
	 * m_webView is non-null only while the overlay is open; onKeyDown checks it to decide whether
	 * Back closes the overlay.
	 */
	static WebView m_webView = null;
	static String myLocation = "";
	static String myLatitude = "";
	static String myLongitude = "";
	/**
	 * Overlay container added over the game view in onCreate; openAndroidView puts topLayout and
	 * backButton into it and removeWebView takes them out.
	 */
	static FrameLayout m_webLayout;
	static LinearLayout topLayout;
	public static LinearLayout mResultView, mModuleView;
	static Button backButton;
	public static GridView mModuleListView;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// initMSDK and gotyeApi.init below take acti as their context, so it has to be assigned
		// before them.
		acti = AppActivity.this;
		Log.d(TAG, "nanfengmj onCreate");

		// Creates imgServer and the storeImgPath folder before any avatar call from script can
		// need them.
		initCustomAvatar();
        initMSDK();

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		gotyeApi.init(acti, appkey);

		// hideGame and showGame later remove and re-add this same delegate, which turns chat
		// callbacks off and on.
		gotyeApi.addListener(delegate);

		// Filled with FILL_PARENT on both axes and added on top of the game content, so an overlay
		// placed in it covers the whole screen.
		m_webLayout = new FrameLayout(acti);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		addContentView(m_webLayout, lParams);

		if (mLocationClient != null)
		{
			mLocationClient.onDestroy();
		}
		mLocationClient = new AMapLocationClient(getContext());
		mLocationClient.setLocationListener(mAMapLocationListener);

		mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		// 10000 ms network timeout for each location request.
		mLocationOption.setHttpTimeOut(10000);
		mLocationClient.setLocationOption(mLocationOption);

		// Asks the launcher for a shortcut only when isAddShortCut finds none with the app's name.
		if (!isAddShortCut())
		{
			createShortcut();
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			// A launch with link data may carry a room number in its path; a launch without data
			// only logs.
			Uri link = intent.getData();
			if (link != null)
			{
				String path = link.getPath();

				// Only a path of "/" plus six digits counts as a room link: "/123456" gives
				// table 123456.
				if (path != null && path.isEmpty() == false && path.length() == 7 && TextUtils.isDigitsOnly(path.substring(1)))
				{
					final String tableID = path.substring(1);
					Log.e(TAG, "tableID--------: " + tableID);

					// Waits 3000 ms, then hops to the GL thread, because evalString has to run
					// there; Integer.valueOf drops leading zeros, so "/012345" passes 12345 to the
					// script.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							((Cocos2dxHelper.Cocos2dxHelperListener) AppActivity.getContext()).runOnGLThread(new Runnable() {
								@Override
								public void run() {
									final String callbackString = "sg.application.GoToRoomFromMagicWindowCallBack(" + Integer.valueOf(tableID) + ")";
									Cocos2dxJavascriptJavaBridge.evalString(callbackString);
								}
							});
						}
					}, 3000);
				}
			}
			else
			{
				Log.e(TAG, "can't handle this intent");
			}
 		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Landscape is forced again on every resume, even after another activity changed it.
		if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        // Replaces the stored intent so a later getIntent() sees it; the room-link check in
        // onCreate does not run for it.
        this.setIntent(intent);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

     /**
      * Builds the IWXAPI for WX_APP_ID and registers the app so later login and share requests can
      * be sent.
      */
     private void initMSDK(){
        api = WXAPIFactory.createWXAPI(acti, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

	public static final void initMidasSDK()
	{
	}
    /**
     * Looks in the launcher's favorites provider for a row titled with the app name; the provider
     * authority depends on the SDK level, and a null cursor counts as no shortcut.
     */
    public boolean isAddShortCut() 
    {
    	boolean isInstallShortcut = false;  
        ContentResolver cr = getContentResolver();
        String AUTHORITY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            AUTHORITY = "com.android.launcher2.settings";
        else
            AUTHORITY = "com.android.launcher.settings";
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=false");
        Cursor c = cr.query(CONTENT_URI, new String[] {
            "title", "iconResource" 
        }, "title=?", 
        new String[] { 
             getString(R.string.app_name)
        },
        null);
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;  
    }  

    private void createShortcut() 
    {
    	// Broadcasts the launcher install action with a launch intent for this activity and the
    	// app icon; "duplicate" false asks the launcher not to add a second copy.
    	Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    	shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
    	shortcut.putExtra("duplicate", false);
    	Intent intent2 = new Intent(Intent.ACTION_MAIN);
    	intent2.addCategory(Intent.CATEGORY_LAUNCHER);
    	intent2.setClass(this, AppActivity.class);

    	shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
    	Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        sendBroadcast(shortcut);
    }
    
    /**
     * Reads the int low byte first, so 0x0100A8C0 becomes 192.168.0.1.
     */
    private static String formatIp(int ip)
    {
    	return (ip & 0xFF) + "." +   
                ((ip >> 8) & 0xFF) + "." +   
                ((ip >> 16) & 0xFF) + "." +//格式化ip为xxx.xxx.xxx.xxx格式  
                ( ip >> 24 & 0xFF) ;   
    }
    
    /**
     * Returns null when no network is active; callers test for that before using it.
     */
    public static NetworkInfo getNetworkInfo(Context context)   
	{    
		// 获取连接管理    
		ConnectivityManager connectivity = (ConnectivityManager) context    
    	    	.getSystemService(Context.CONNECTIVITY_SERVICE);    

		// 返回连接管理的信息
		return connectivity.getActiveNetworkInfo();    
	}    

    public static boolean isConnected()   
	{    
    	// 判断连接是否可用   
    	NetworkInfo info = getNetworkInfo(mContext);    
    	if (info != null && info.isConnected())   
    	{    
    		return true;    
    	} else   
    	{    
    		return false;    
    	}    
	}    
    /**
     * Gives "Wifi|level|linkSpeed" with level 0 to 9 from ten signal buckets, or the literal ""
     * when the active network is not connected Wi-Fi.
     */
    public static String getWifi(Context context)
	{
    	String result = "";
    	NetworkInfo info = getNetworkInfo(context);
    	if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI)
    	{
    		WifiManager wifiManager = (WifiManager) context .getSystemService(Context.WIFI_SERVICE);   
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    		
    		int level = android.net.wifi.WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10);
    		int linkSpeed = wifiInfo.getLinkSpeed();
    		result = "Wifi|" + level + "|" + linkSpeed;
    	}
    	return result;
	}
    /**
     * Gives "Mobile|" plus the radio name from getMobileType, such as "Mobile|LTE", or the literal
     * "" when not on a connected mobile network.
     */
    public static String getMobile(Context context)
	{
    	String result = "";
    	NetworkInfo info = getNetworkInfo(context);
    	if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE)
    	{
    		int subType = info.getSubtype();
    		String mobileType = getMobileType(subType);
    		result = "Mobile|" + mobileType;
    	}
    	return result;
	}
    
    /**
     * Maps a TelephonyManager network subtype to a short label; any subtype not listed gives
     * "UNKNOWN".
     */
    public static String getMobileType(int subType)
	{
    	String type = "UNKNOWN";
    	switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
						type = "1xRTT";
						break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
						type = "CDMA";
						break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
						type = "EDGE";
						break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
						type = "EHRPD";
						break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
						type = "EVDO_0";
						break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
						type = "EVDO_A";
						break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
						type = "EVDO_B";
						break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
						type = "GPRS";
						break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
						type = "HSDPA";
						break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
						type = "HSPA";
						break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
						type = "HSPAP";
						break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
						type = "HSUPA";
						break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
						type = "IDEN";
						break;
			case TelephonyManager.NETWORK_TYPE_LTE:
						type = "LTE";
						break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
						type = "UMTS";
						break;
    	}
    	
    	return type;
    }

    /**
     * getSimOperator gives the MCC+MNC code, and its prefix is mapped to "cm", "cu" or "ct"; an
     * empty code or any other prefix gives "unknown", and "error" is left only when an exception
     * is thrown.
     */
    public static String getProvidersName(Context context)   
    {   
    	String ProvidersName = "error";   
    	try  
    	{   
    		// SIM卡运营商代码（MCC+MNC）
    		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		String IMSI = telephonyManager.getSimOperator();   
    		if (IMSI != null && !IMSI.equals(""))   
    		{   
    			//中国移动IMSI号前缀
    			if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))   
    			{   
    				ProvidersName = "cm";   
    			}//中国联通IMSI号前缀   
    			else if (IMSI.startsWith("46001"))   
    			{   
    				ProvidersName = "cu";   
    			}//中国电信IMSI号前缀   
    			else if (IMSI.startsWith("46003"))   
    			{   
    				ProvidersName = "ct";   
    			}
    			else
    			{
    				ProvidersName = "unknown";
    			}
    		}
    		else
    		{
    			ProvidersName = "unknown";
    		}
    	} catch (Exception e)
    	{   
    		return ProvidersName;   
    	}   
    	return ProvidersName;   
    }

    /**
     * Builds "MODEL|Android|release|provider|" followed by the network part, for example
     * "M|Android|9|cu|Mobile|LTE", or "...|Disconnected" with no active connection.
     */
    public static String osInfoBoardStatic()
    {
    	mContext = getContext();
    	String osInfo = "";
    	String deviceInfo = android.os.Build.MODEL; 
        deviceInfo = deviceInfo + "|Android";
        deviceInfo = deviceInfo + "|" + android.os.Build.VERSION.RELEASE;
        deviceInfo = deviceInfo + "|" + getProvidersName(mContext);
        osInfo = deviceInfo + "|";

        if(isConnected() == false)
        {
        	osInfo = osInfo + "Disconnected";
        }
    	else
    	{
    		String wifiInfo = getWifi(mContext);
	    	// getWifi and getMobile return the interned literal "" when they do not match, which
	    	// these identity checks catch, so Wi-Fi wins, then mobile, then "Unknown".
	    	if (wifiInfo != "")
	    	{
	        	osInfo += wifiInfo;
	    	}
	    	else
	    	{
	    		String mobileInfo = getMobile(mContext);
	    		if (mobileInfo != "")
	    		{
	    			osInfo += mobileInfo;
	    		}
	    		else
	    		{
	    			osInfo += "Unknown";
	    		}
	    	}
    	}
    	return osInfo;
    }
    
    public static final String getDeviceModel()
    {
    	return android.os.Build.MODEL;
    }
    
    /**
     * Mixes the Android ID, the device id and a fixed serial string into a UUID so the same device
     * gives the same string across calls.
     */
    public static final String getDeviceUUID()
    {
    	Log.e(TAG, "start getDeviceUUID");    	
    	mContext = getContext();
    	TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	String tmDevice = "";
    	

    	String tmSerial = "";
    	

    	String androidId = "";

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		// Concatenating with "" turns a null device id or Android ID into the text "null",
    		// which still hashes.
    		tmDevice = "" + tm.getDeviceId();
    		tmSerial = "19850428";

    		androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    	} else {
    		tmDevice = "" + tm.getDeviceId();
    		tmSerial = "19850428";

    		androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    	}

    	// The most significant 64 bits come from the Android ID hash; the least significant take
    	// the device id hash shifted into the upper 32 bits, ORed with the serial hash.
    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
    	String uniqueId = deviceUuid.toString();
    	Log.e(TAG, "getDeviceUUID5 " + uniqueId);
    	
    	return uniqueId;
    }

    /**
     * True only when an active network exists and reports connected.
     */
    public static final boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            return true;
        }

        return false;
    }

    /**
     * Runs the system ping with three packets and reports whether it exited with status 0.
     */
    public static final boolean pingQQ()
    {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;

		String result = null;

        String ip = "www.qq.com";
        try
        {
            process = runtime.exec("ping -c 3 -w 100 " + ip);
            InputStream input = process.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));

            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // All output is read before waitFor so the child cannot stall on a full output pipe.
            while ((content = in.readLine()) != null)
            {
                stringBuffer.append(content);
            }
            Log.d("------ping-----", "result content : " + stringBuffer.toString());

            int status = process.waitFor();

            if (status == 0)
            {
				result = "success";
				// The finally block still runs after this return, so the log and process.destroy()
				// happen on success too.
				return true;
            }
			else
			{
				result = "failed";
			}
        }
        catch (IOException e)
        {
			result = "IOException";
        }
        catch (InterruptedException e)
		{
			result = "InterruptedException";
        }
        finally
        {
			Log.d("----result---", "result = " + result);
			if (process != null)
			{
				process.destroy();
			}
        }

        return false;
    }

	public static final boolean isConnectedWithWifi()
	{
		ConnectivityManager connManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Reads only the Wi-Fi network entry, whatever network is the active one.
		return mWifi.isConnected();
	}

	private void initCustomAvatar()
	{
		imgServer = new HttpService(this);
		storeImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getContext().getPackageName();
		ensureImgPathExists();
	}

	/**
	 * Makes storeImgPath if it is missing and drops an empty .nomedia file in it so media scanners
	 * skip the saved avatars; a failure to create that marker is only logged.
	 */
	private void ensureImgPathExists()
	{
		File file = new File(storeImgPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		String curPath = file.getAbsolutePath();
		if (!curPath.endsWith("/")) {
			curPath += "/";
		}

		File noMedia = new File(curPath + ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				Log.d(TAG, "create .nomedia file failed");
			}
		}
	}

	public static final void QQLogin()
	{
	}
	
	/**
	 * Sends a user-info auth request; the auth code comes back later through callWXLoginCallback.
	 */
	public static final void WXLogin()
	{
	    SendAuth.Req req = new SendAuth.Req();
	    req.scope = "snsapi_userinfo";
	    req.state = "wechat_sdk_demo";
		
		api.sendReq(req);
	}
	
	/**
	 * Appends the current milliseconds to the type, such as "img" plus the time, so each request
	 * gets its own transaction id; a null type gives only the number.
	 */
	private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\'' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	

    public static final String getLoginOpenID()
    {
		return sOpenID;
	}

	public static final void setLoginOpenID(String openID)
	{
		sOpenID = openID;
	}

    public static final String getAuthCode()
    {
		return sAuthCode;
	}

	public static final void setAuthCode(String authCode)
	{
		sAuthCode = authCode;
	}

	/**
	 * A null or empty url and a crop size of 0 each leave the current value in place, so callers
	 * can change one setting alone.
	 */
	public static final void setAvatarImgServerUrl(String url, int cropHd, int cropNm)
	{
		Log.d(TAG, "setAvatarImgServerUrl url : " + url);
		Log.d(TAG, "setAvatarImgServerUrl cropHd : " + cropHd);
		Log.d(TAG, "setAvatarImgServerUrl cropNm : " + cropNm);

		imgServerUrl = (url == null || url.length() <= 0) ? imgServerUrl : url;
		hdAvatarCrop = (cropHd == 0) ? hdAvatarCrop : cropHd;
		nmAvatarCrop = (cropNm == 0) ? nmAvatarCrop : cropNm;
	}

	/**
	 * Stores the player data for the later upload, then shows the camera/gallery menu on the UI
	 * thread; without mounted external storage the script gets code 30000 at once.
	 */
	public static final void showPhotoMenu(String playerIdParams, String fullSessionParams, int avatarTypeParams, final int menuType)
	{
		Log.d(TAG, "setAvatarImgServerUrl playerIdParams : " + playerIdParams);
		Log.d(TAG, "setAvatarImgServerUrl fullSessionParams : " + fullSessionParams);
		Log.d(TAG, "setAvatarImgServerUrl avatarTypeParams : " + avatarTypeParams);
		Log.d(TAG, "setAvatarImgServerUrl menuType : " + menuType);

		playerId = playerIdParams;
		avatarType = avatarTypeParams;
		fullSession = fullSessionParams;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			((Cocos2dxActivity)getContext()).runOnUiThread(new Runnable () {
				@Override
				public void run()
				{
					File file = new File(storeImgPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					
					String[] menus = null;
					// Index 0 is the camera in both menus; index 1 is the gallery only in the full
					// menu, and every other index just closes the dialog.
					if (menuType == ShowPhotoMenuTypeAll)
					{
						menus = new String[]{"相机自拍", "本地相册", "取消"};
					}
					else
					{
						menus = new String[]{"相机自拍", "取消"};
					}

					dialog =
						new AlertDialog.Builder(AppActivity.getContext())
							.setItems(menus, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int selectedIndex)
								{
									timeStamp = System.currentTimeMillis();
									if (selectedIndex == 0)
									{
										try {
											dialog.dismiss();
											// The camera writes its full image to
											// sdcardNormalFile; the game's GL view is hidden while
											// the external activity is up, and onActivityResult
											// shows it again.
											sdcardNormalFile = new File(storeImgPath, playerId + "_" + timeStamp + "_normal.jpg");
											Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardNormalFile));
											((Cocos2dxActivity)getContext()).getGLSurfaceView().setVisibility(View.INVISIBLE);
											acti.startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
									    } catch (ActivityNotFoundException e) {
									    	e.printStackTrace();
									    }
									}
									else
									{
										if (menuType == ShowPhotoMenuTypeAll && selectedIndex == 1)
										{
											try {
												dialog.dismiss();
												// The picker is asked to crop a square of
												// hdAvatarCrop pixels into sdcardTempFile; with
												// return-data false the image comes back through
												// that file, not the intent.
												sdcardTempFile = new File(storeImgPath, playerId + "_" + timeStamp + "_" + hdAvatarCrop + "_1.jpg");
												Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
											    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
											    intentFromGallery.putExtra("return-data", false);
												intentFromGallery.putExtra("output", Uri.fromFile(sdcardTempFile));
											    intentFromGallery.putExtra("crop", "true");
											    intentFromGallery.putExtra("aspectX", 1);
											    intentFromGallery.putExtra("aspectY", 1);											    
											    intentFromGallery.putExtra("outputX", hdAvatarCrop);
											    intentFromGallery.putExtra("outputY", hdAvatarCrop);
											    ((Cocos2dxActivity)getContext()).getGLSurfaceView().setVisibility(View.INVISIBLE);
											    acti.startActivityForResult(intentFromGallery, REQUEST_CODE_PICK_PICTURE);
										    } catch (ActivityNotFoundException e) {
										    	e.printStackTrace();
										    }
										}
										else
										{
											dialog.dismiss();
										}
									}
								}
							})
							.setTitle("请选择一个头像:")
							.create();

					// Shows the freshly built dialog unless it is already on screen.
					if (!dialog.isShowing())
					{
						dialog.show();
					}
				}
			});
		}
		else
		{
			onSetCustomAvatarResult(30000);
		}
	}
	
	/**
	 * The GL view is shown again first, whatever the outcome; any result other than RESULT_OK
	 * reports 20000 and deletes both temp files.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		((Cocos2dxActivity)getContext()).getGLSurfaceView().setVisibility(View.VISIBLE);

		if (resultCode != Activity.RESULT_OK)
		{
			Log.d(TAG, "onActivityResult=" + resultCode);
			onSetCustomAvatarResult(20000);
			if (sdcardTempFile != null && sdcardTempFile.exists())
			{
				sdcardTempFile.delete();
			}
			
			if (sdcardNormalFile != null && sdcardNormalFile.exists())
			{
				sdcardNormalFile.delete();
			}
		}
		else
		{
			switch (requestCode)
			{
		        //调用相机后返回
		        case REQUEST_CODE_CAMERA:
					// A camera shot goes to the crop step at hdAvatarCrop size, which comes back
					// as REQUEST_CODE_SAVE_PICTURE and lands in the branch below.
					startPhotoZoom(Uri.fromFile(sdcardNormalFile), hdAvatarCrop);
		            break; 
		            
		            // 调用相册或裁剪后返回
		        case REQUEST_CODE_PICK_PICTURE:
		        case REQUEST_CODE_SAVE_PICTURE:
					// data is only checked for null; the image is read from sdcardTempFile, and
					// an answer that left no readable image there reports 20000.
					if (data != null)
					{
                    	BitmapFactory.Options opts=new BitmapFactory.Options();
				        opts.inJustDecodeBounds = false;
				        // Decoded at full size; zoomBitmap then scales it to each avatar size.
				        Bitmap photo = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath(), opts); 
				        if (photo == null)
				        {
				            onSetCustomAvatarResult(20000);
				            break;
				        }
					    
					    String hdFileName = "";
						String nmFileName = "";

                    	Bitmap newBitmap = zoomBitmap(photo, hdAvatarCrop, hdAvatarCrop);
                    	// With playerId "p1", timeStamp 1000 and sizes 300/120: type 0 saves
                    	// p1_1000_300.jpg and p1_1000_120.jpg, type 1 saves p1_1000_beauty_300.jpg
                    	// and p1_1000_beauty_120.jpg, type 2 saves only p1_1000_auth.jpg.
                    	if (avatarType == 1) 
                    	{
						    hdFileName = playerId + "_" + timeStamp + "_beauty_" + hdAvatarCrop + ".jpg";
                    	}
						else if (avatarType == 2)
						{
							hdFileName = playerId + "_" + timeStamp + "_auth.jpg";
						}
                    	else 
                    	{
						    hdFileName = playerId + "_" + timeStamp + "_" + hdAvatarCrop + ".jpg";
						}
						savePhotoToSDCard(storeImgPath, hdFileName, newBitmap);

						if(avatarType != 2)
						{
							if (avatarType == 1) 
							{
								nmFileName = playerId + "_" + timeStamp + "_beauty_" + nmAvatarCrop +".jpg";
							}
							else 
							{
								nmFileName = playerId + "_" + timeStamp + "_" + nmAvatarCrop+".jpg";
							}

							newBitmap = zoomBitmap(photo, nmAvatarCrop, nmAvatarCrop);
							savePhotoToSDCard(storeImgPath, nmFileName, newBitmap);
						}
						// Both bitmaps are recycled once saved; at this point newBitmap holds the
						// last scaled copy.
						photo.recycle();
						newBitmap.recycle();
						if (sdcardTempFile.exists())
						{
							sdcardTempFile.delete();
						}
						
						if (sdcardNormalFile != null && sdcardNormalFile.exists())
						{
							sdcardNormalFile.delete();
						}
						
						// Only the HD file is uploaded; the result reaches the script through
						// onUploadFinished.
						uploadImgToServer(imgServerUrl, storeImgPath + "/" + hdFileName, playerId, fullSession, avatarType);
					}
		            break; 
		        default: 
		            break; 
		    } 
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes a JPEG at quality 80 when external storage is mounted; on a write error the partial
	 * file is deleted, and with a null bitmap the file is opened and left empty.
	 */
	public static final void savePhotoToSDCard(String path, String photoName, Bitmap photoBitmap) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		    File dir = new File(path);
			if (!dir.exists())
			{
			    dir.mkdirs();
			}

			File photoFile = new File(path, photoName);    
			FileOutputStream fileOutputStream = null;  
			try {  
				fileOutputStream = new FileOutputStream(photoFile);   
			    if (photoBitmap != null && photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream))   
			    {  
			        fileOutputStream.flush();   
			    }   
			} catch (FileNotFoundException e)   
			{   
			    photoFile.delete();   
			    e.printStackTrace();   
			} catch (IOException e)   
			{   
			    photoFile.delete();   
			    e.printStackTrace();   
			} finally
			{   
			    try   
			    {   
			        if (fileOutputStream != null)
			        {
			            fileOutputStream.close();   
			        }
			    } catch (IOException e)  
			    {   
			        e.printStackTrace();    
			    }   
			}   
		}
	}

	/**
	 * Scales each axis on its own, so 600x400 to 300x300 uses factors 0.5 and 0.75 and stretches
	 * the picture rather than cropping it.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height)   
	{      
	    int w = bitmap.getWidth();      
	    int h = bitmap.getHeight();      
	    Matrix matrix = new Matrix();      
	    float scaleWidth = ((float) width / w);     
	    float scaleHeight = ((float) height / h);   
	    matrix.postScale(scaleWidth, scaleHeight);      
	    return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}  
	
	/**
	 * Runs on the UI thread and rebuilds sdcardTempFile with the same name pattern the gallery
	 * path uses, so onActivityResult decodes from one place either way.
	 */
	public void startPhotoZoom(final Uri uri, final int size)
	{
		((Cocos2dxActivity)getContext()).runOnUiThread(new Runnable () {
				@Override
				public void run()
				{
					sdcardTempFile = new File(storeImgPath, playerId + "_" + timeStamp + "_" + hdAvatarCrop + "_1.jpg");
					Intent intent = new Intent("com.android.camera.action.CROP");   
				    intent.setDataAndType(uri, "image/*");
				    intent.putExtra("crop", "true");
				    intent.putExtra("output", Uri.fromFile( sdcardTempFile ));
				    intent.putExtra("aspectX", 1);   
				    intent.putExtra("aspectY", 1);   
				    intent.putExtra("outputX", size);   
				    intent.putExtra("outputY", size); 
				    intent.putExtra("return-data", false);
				    ((Cocos2dxActivity)getContext()).getGLSurfaceView().setVisibility(View.INVISIBLE);
				    AppActivity.this.startActivityForResult( intent, REQUEST_CODE_SAVE_PICTURE);      
				}
		    });
	}

	/**
	 * Shows the spinner before starting the upload; onUploadFinished hides it.
	 */
	private void uploadImgToServer(String url, String filename, String playerId, String fullSession, int avatarType)
	{
		showProgressDialog("上传头像中");
		imgServer.upload((Cocos2dxActivity)getContext(), url, filename, playerId, fullSession, avatarType);
	}

	/**
	 * The HttpService callback is moved to the GL thread, then the spinner is hidden and 10000 is
	 * reported for success or 20000 for failure.
	 */
	@Override
	public void onUploadFinished(int id, final boolean result)
	{
		Log.d(TAG, "onUploadFinished result : " + result);
		((Cocos2dxHelper.Cocos2dxHelperListener) getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				if (result)
				{
					onSetCustomAvatarResult(10000);
				}
				else
				{
					onSetCustomAvatarResult(20000);
				}
			}
		});
	}

	/**
	 * Progress is posted to the GL thread but nothing is done with it.
	 */
	@Override 
	public void onProgress(int id, String url, final int current, final int total)
	{
		((Cocos2dxHelper.Cocos2dxHelperListener) getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Starts a download of url into storeImgPath and returns the id HttpService.retrieve gives;
	 * onRetrieveTaskFinished later reports 10000 or 20000 together with an id.
	 */
	public static final int getAvatarOf(String url)
	{
		Log.e(TAG, "getAvatarOf url : " + url);
		return imgServer.retrieve((Cocos2dxActivity)getContext(), url, storeImgPath);
	}

	@Override
	public void onRetrieveTaskFinished(final int id, String url, final boolean result)
	{
		Log.e(TAG, "onRetrieveTaskFinished id : " + id + ", url : " + url);
		((Cocos2dxHelper.Cocos2dxHelperListener) getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (result)
				{
					final String callbackString = "UpdateAvatarManager.getInstance().getAvatarCallback(10000, " + id + ")";
					Cocos2dxJavascriptJavaBridge.evalString(callbackString);
				}
				else
				{
					final String callbackString = "UpdateAvatarManager.getInstance().getAvatarCallback(20000, " + id + ")";
					Cocos2dxJavascriptJavaBridge.evalString(callbackString);
				}
			}
		});
	}

	/**
	 * Result codes sent to the script here: 10000 upload done, 20000 failed or cancelled, 30000 no
	 * external storage.
	 */
	private static void onSetCustomAvatarResult(final int ret)
	{
		((Cocos2dxHelper.Cocos2dxHelperListener) getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					final String callbackString = "sg.application.uploadAvatarCallBack(" + ret + ")";
					Cocos2dxJavascriptJavaBridge.evalString(callbackString);
				}
			});
	}
	
	private static void onGetCustomAvatarResult(final int ret, final String url, final int id)
	{
		((Cocos2dxHelper.Cocos2dxHelperListener) getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					final String callbackString = "UpdateAvatarManager.getInstance().getAvatarCallback(" + ret + "," + id + ")";
					Cocos2dxJavascriptJavaBridge.evalString(callbackString);
				}
			});
	}

	/**
	 * The title is applied only when the dialog is built; a dialog that already exists keeps its
	 * old title until hideProgressDialog drops it.
	 */
	public static void showProgressDialog(String title)
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setTitle(title);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMax(100);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候...");  
		}
		if (!mProgressDialog.isShowing())
		{
			mProgressDialog.show();
		}
	}
	public static void hideProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();/*取消进度*/
			mProgressDialog = null;
		}
	}

	public static final String getExternalStoragePath()
	{
		Log.d(TAG, "getExternalStoragePath : " + storeImgPath);
		return storeImgPath;
	}

	/**
	 * The argument is used as a file name relative to storeImgPath; true only when that path
	 * exists, is a regular file, and storage is mounted.
	 */
	public static final boolean hasImgInSDCard(String url)
	{
		boolean result = false;
		Log.d(TAG, "hasImgInSDCard url : " + url);
		Log.d(TAG, "hasImgInSDCard fileName : " + url);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File dir = new File(storeImgPath, url);
			Log.d(TAG, "hasImgInSDCard 2");
			if (dir.exists() && dir.isFile())
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Uses the app's external files folder, or the external storage root when that is missing,
	 * makes a "resource" subfolder, and returns the parent path ending in a separator; "" when
	 * neither folder exists.
	 */
	public static final String getExternalResPath()
	{
		File dataDir = getContext().getExternalFilesDir(null);
		if (dataDir == null)
		{
			dataDir = Environment.getExternalStorageDirectory();
			if (dataDir == null)
			{
				return "";
			}
		}
		String dataDirStr = dataDir.getAbsolutePath();
		if ((dataDirStr.charAt(dataDirStr.length() - 1) != File.separatorChar))
		{
			dataDirStr += File.separatorChar;
		}

		File dir = new File(dataDirStr+"resource");
		if (!dir.exists())
		{
			dir.mkdirs();
		}

		return dataDirStr;
	}

	/**
	 * Opens the file with the package-archive MIME type so the system installer handles it.
	 */
	public static void installAPK(String filePath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		getContext().startActivity(intent);
	}
    
    /**
     * Logs a Base64 SHA-1 digest of each signing certificate; lookup and algorithm errors are
     * silently ignored.
     */
    public static void getSignature() 
    {
        try
        {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            { 
                MessageDigest md = MessageDigest.getInstance("SHA"); 
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e)
        {}
        catch (NoSuchAlgorithmException e)
        {}
    }

	/**
	 * Returns "" when the package has no version name or the lookup throws.
	 */
	public static String getVersionName()
	{
		String versionName = "";

		try
		{
			PackageManager pm = getContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0)
			{
				versionName = "";
			}
		}
		catch (Exception e)
		{    
		    Log.e("VersionInfo", "Exception", e);
		}

		return versionName;
	}
	public static final String getOrderID()
	{
        return sOrderID;
	}
	
	/**
	 * The pattern alternates off and on times in ms: wait 100, buzz 400, wait 100, buzz 400; -1
	 * plays it once.
	 */
	public static final void vibrate()
	{
		Vibrator myVibrator = (Vibrator) getContext().getSystemService(VIBRATOR_SERVICE);
		long[] pattern = {100, 400, 100, 400};
		myVibrator.vibrate(pattern, -1);
	}

	public static final void doLog(String log)
	{
	    Log.e(TAG, "doLog : " + log);
	}
    
    public static final void doExit()
	{
	}
    
    public static final String getNickName()
	{
		return sNickName;
	}

    public static final String getGender()
	{
		return sGender;
	}
    
	public static final String getChannelID()
	{
        // Reads the "SANGE_CHANNEL" meta-data; when the app has no meta-data bundle the result
        // stays "0".
        return getAppInterMeta(getContext(), "SANGE_CHANNEL");
	}
	
	public static String getAppInterMeta(Context context, String key)
	{
	    String value = "0";
	    try
	    {
	        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        if (appInfo != null && appInfo.metaData != null)
	        {
	            // get() returns an Object, so numeric meta-data is turned into its text form here.
	            value = appInfo.metaData.get(key).toString();
	        }
	    } catch (PackageManager.NameNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	    return value;
	}

	/**
	 * Stores the code for a later getAuthCode call, then tells the script on the GL thread that
	 * login has returned.
	 */
	public static final void callWXLoginCallback(String authCode)
	{
		sAuthCode = authCode;
		((Cocos2dxHelper.Cocos2dxHelperListener) getContext()).runOnGLThread(new Runnable() {
			@Override
            public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("sg.application.WXLoginCallBackAndroid()");
            }
		});
	}

	/**
	 * Decodes at full resolution (sample size 1); gives null when the file cannot be decoded.
	 */
	public static Bitmap getViewBitmap(String fileName)
	{
	    Log.d(TAG, "getViewBitmap fileName: " + fileName);
	    BitmapFactory.Options options = new BitmapFactory.Options(); 
	    options.inSampleSize = 1; 
	    return BitmapFactory.decodeFile(fileName, options);
	}
	
	/**
	 * Writes PNG, for which the quality value 90 is ignored; the stream is closed in finally even
	 * if compress throws.
	 */
	public static void saveFile(Bitmap bitmap, String filename)
	{
	    try 
	    { 
	        FileOutputStream fileOutputStream = new FileOutputStream(filename);
	        if (fileOutputStream != null) { 
	            try {
	                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
	                fileOutputStream.flush();
	            } finally {
	                fileOutputStream.close();
	            }
	        } 
	    } catch (FileNotFoundException e)
	    { 
	    	Log.e(TAG, "Exception:FileNotFoundException");
	        e.printStackTrace(); 
	    } catch (IOException e) 
	    { 
	    	Log.e(TAG, "IOException:IOException");
	        e.printStackTrace(); 
	    } 
	 }

	/**
	 * A missing file only shows a toast; otherwise a 1136x640 copy is sent with a 320x180
	 * thumbnail to a chat session.
	 */
	public static final void shareScreenWithWeiXin(String fileName)
	{
		Log.e(TAG, "shareScreenWithWeiXin : " + fileName);
		File file = new File(fileName);
		if (!file.exists())
		{
			String tip = "图片不存在";
			Toast.makeText(acti, tip + " path = "+ fileName, Toast.LENGTH_LONG).show();
		}
		else
		{
			Bitmap bmp = getViewBitmap(fileName);
			WXImageObject imgObj = new WXImageObject(Bitmap.createScaledBitmap(bmp, 1136, 640, true));
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 320, 180, true);
			// The source is recycled only after both scaled copies have been made from it.
			bmp.recycle();
			msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			api.sendReq(req);
		}		
	}

	public static final void shareTableInfo(String tableId, String maCount, String totalGameCount, String scoreFactor)
	{
		Log.e(TAG, "shareTableInfo tableId : " + tableId);
		Log.e(TAG, "shareTableInfo maCount : " + maCount);
		Log.e(TAG, "shareTableInfo totalGameCount : " + totalGameCount);
		Log.e(TAG, "shareTableInfo totalGameCount : " + scoreFactor);

		// The share text joins the table id, game count and score factor into a fixed sentence;
		// maCount is only logged.
		String text = "房号："+tableId+"，"+totalGameCount+"局，"+scoreFactor+"番，万载麻将，就等你来了!";

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "https://a.mlinks.cc/AKML";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "万载麻将";
		msg.description = text;
		// Every table share uses the app icon as its thumbnail and the same fixed link.
		msg.thumbData = WXUtil.bmpToByteArray(BitmapFactory.decodeResource(acti.getResources(), R.drawable.icon), true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		
		api.sendReq(req);
	}

	/**
	 * Same request shape as shareTableInfo, with the caller supplying title, text and link.
	 */
	public static final void shareUrl(String title, String desc, String url)
	{
		Log.e(TAG, "shareUrl desc : " + desc);
		Log.e(TAG, "shareUrl url : " + url);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		msg.thumbData = WXUtil.bmpToByteArray(BitmapFactory.decodeResource(acti.getResources(), R.drawable.icon), true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		
		api.sendReq(req);
	}

	/**
	 * Clears the old values so a later read before the new fix comes back empty; the listener
	 * fills them and then calls the script.
	 */
	public static void startLocation()
	{
		myLocation = "";
		myLatitude = "";
		myLongitude = "";

		mLocationClient.startLocation();
	}

	public static final String getLocation()
	{
		return myLocation;
	}

	public static final String getLatitude()
	{
		return myLatitude;
	}

	public static final String getLongitude()
	{
		return myLongitude;
	}

	/**
	 * Each coordinate string goes through Double.valueOf, so an empty or non-numeric value throws
	 * NumberFormatException; the distance is truncated to a whole number.
	 */
	public static final String getPlayerDistance(String player1Latitude, String player1Longitude, String player2Latitude, String player2Longitude)
	{
		Log.e(TAG, "player1Latitude : " + player1Latitude);
		Log.e(TAG, "player1Longitude : " + player1Longitude);
		Log.e(TAG, "player2Latitude : " + player2Latitude);
		Log.e(TAG, "player2Longitude : " + player2Longitude);

		DPoint player1Point = new DPoint(Double.valueOf(player1Latitude), Double.valueOf(player1Longitude));
		DPoint player2Point = new DPoint(Double.valueOf(player2Latitude), Double.valueOf(player2Longitude));

		String distance = "" + (int)CoordinateConverter.calculateLineDistance(player1Point, player2Point);

		Log.e(TAG, "getPlayerDistance : " + distance);
		return distance;
	}
	private static AMapLocationListener mAMapLocationListener = new AMapLocationListener()
    {
		@Override
		public void onLocationChanged(AMapLocation amapLocation)
		{
			if (amapLocation != null)
			{
		        // Stops after the first callback, so each startLocation yields one fix; an error
		        // code leaves the fields empty and sends no script callback.
		        mLocationClient.stopLocation();
			    if (amapLocation.getErrorCode() == 0)
                {
                   	Log.e(TAG, "onLocationChanged : " + amapLocation.getLocationDetail());
					Log.e(TAG, "onLocationChanged : " + amapLocation.getCity());
					Log.e(TAG, "onLocationChanged : " + amapLocation.getDistrict());
					Log.e(TAG, "onLocationChanged : " + amapLocation.getPoiName());
					// The location text joins city and street with no separator.
					myLocation = amapLocation.getCity()+amapLocation.getStreet();
					myLatitude = Double.toString(amapLocation.getLatitude());
					myLongitude = Double.toString(amapLocation.getLongitude());

					((Cocos2dxHelper.Cocos2dxHelperListener) AppActivity.getContext()).runOnGLThread(new Runnable() {
		                      @Override
                              public void run() {
							      final String callbackString = "sg.application.getLocationCallBack()";
					              Cocos2dxJavascriptJavaBridge.evalString(callbackString);
	                      }
	                 });
                }
			}
        }
    };

	/**
	 * Plays the queue head only when nothing is playing, the queue is not empty and the user is
	 * not recording; stopPlay runs first, and the message is removed once playback is requested.
	 */
	public static void playChatVoice()
	{
		if(playVoiceMessageStatus == 0 && chatVoiceMessages.size() > 0 && !isTalking)
		{
			gotyeApi.stopPlay();
			GotyeMessage message = (GotyeMessage)chatVoiceMessages.get(0);
			gotyeApi.playMessage(message);
			chatVoiceMessages.remove(0);
		}
	}

	/**
	 * Recovers from a broken chat state: status 1 logs in again with the saved account, status 2
	 * with a room set re-enters that room.
	 */
	public static void rejustChatSDKStatus()
	{
		if(chatSDKStatus == 1)
		{
			loginGotyeWithAccountID(chatAccountId);
		}
		else if(chatSDKStatus == 2 && chatRoomID > 0)
		{
			enterChatRoomWithRoomID(""+chatRoomID);
		}
}

    /**
     * Drives chatSDKStatus and the voice queue from GotyeAPI callbacks; it is registered in
     * onCreate and showGame and removed by hideGame.
     */
    private static GotyeDelegate delegate = new GotyeDelegate(){
		@Override
		public void onLogin(int code, GotyeUser user) {
			Log.e(TAG, "login callback, code: " + code);
			// Codes 0, 5 and 6 all count as logged in; any other code leaves status 1 for
			// rejustChatSDKStatus to retry.
			if(code == 0 || code == 6 || code == 5)
			{
				chatSDKStatus = 2;
				// A room picked before login finished is entered as soon as login succeeds.
				if(chatRoomID > 0)
				{
					enterChatRoomWithRoomID(""+chatRoomID);
				}
			}
			else
			{
				chatSDKStatus = 1;
			}
		}

		@Override
		public void onEnterRoom(int code, GotyeRoom target) {
			Log.e(TAG, "onEnterRoom callback, code: " + code);
			if(code == 0)
			{
				chatTarget = target;
				chatSDKStatus = 3;
			}
			else
			{
				chatSDKStatus = 1;
			}
		}

		@Override
		public void onLeaveRoom(int code, GotyeRoom target){
			// Any leave clears the room and drops to status 1, so talking needs a new enter first.
			chatTarget = null;
			chatRoomID = 0;
			chatSDKStatus = 1;
		}

		@Override
		public void onReceiveMessage(GotyeMessage message) {
			Log.e(TAG, "received a message from " + message.getSender().getName() +", message type is " + message.getType());
			switch (message.getType()) {
			case GotyeMessageTypeAudio:
				{
					Log.i(TAG, "audio duration: " + message.getMedia().getDuration() / 1000 + "s, downloading audio automatically...");
					// Only audio sent to the current room is downloaded; onDownloadMediaInMessage
					// then queues it.
					if(message.getReceiver().getId() == chatRoomID)
					{
						gotyeApi.downloadMediaInMessage(message);
					}
					else
					{
						Log.e(TAG, "error receiver");
					}
					break;
				}
			case GotyeMessageTypeText:
				{
					Log.e(TAG, "text: " + message.getText());
					break;
				}
			default:
				break;
			}
		}

		@Override
		public void onSendMessage(int code, GotyeMessage message) {
			Log.e(TAG, "onSendMessage callback, code: " + code);

			// A voice message that was sent successfully is queued too, so the sender hears their
			// own message.
			if(code == 0)
			{
				chatVoiceMessages.add(message);
				playChatVoice();
			}
		}

		@Override
		public void onDownloadMediaInMessage(int code, GotyeMessage message) {
			if(code == 0)
			{
				chatVoiceMessages.add(message);
				playChatVoice();
			}
		}

		@Override
		public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
			Log.i(TAG, "recording finished. calling sendMessage to send it...");
			// playChatVoice runs whatever the code, since stopTalk has cleared isTalking and held
			// messages can play now.
			if(code == 0 && beStopTalk.equals("0"))
			{
				gotyeApi.sendMessage(message);
			}
			playChatVoice();
		}

		@Override
		public void onPlayStart(int code, final GotyeMessage message) {
			// Any earlier fallback timer is cancelled so only the latest playback can force a
			// stop.
			if(talkTimer != null)
			{
				talkTimer.cancel();
			}
			// A 30 s timer forces onPlayStop in case no stop callback arrives; it hands the stop
			// to the UI thread, where the SDK's callbacks arrive.
			talkTimer = new Timer();
			   talkTimer.schedule(new TimerTask(){
			   @Override
			   public void run()
			   {
				   ((Activity) AppActivity.getContext()).runOnUiThread(new Runnable() {
					   @Override
					   public void run() {
						   onPlayStop(0);
					   }
				   });
			   }
			   }, 30000);
			// Status 1 keeps playChatVoice from starting another message over this one.
			playVoiceMessageStatus = 1;
			// The sender name is read here and escaped before it goes inside the quoted script
			// argument.
			final String senderID = message.getSender().getName();
			((Cocos2dxHelper.Cocos2dxHelperListener) AppActivity.getContext()).runOnGLThread(new Runnable() {
                  @Override
                  public void run() {
				      final String callbackString = "sg.application.IMStartPlayCallBack(\"" + escapeJsString(senderID) + "\")";
				      Cocos2dxJavascriptJavaBridge.evalString(callbackString);
                  }
            });
		}

		@Override
		public void onPlayStop(int code) {
			// Clearing the status and the timer, then calling playChatVoice, moves the queue on to
			// the next message.
			playVoiceMessageStatus = 0;
			if(talkTimer != null)
			{
				talkTimer.cancel();
				talkTimer = null;
			}
			((Cocos2dxHelper.Cocos2dxHelperListener) AppActivity.getContext()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					final String callbackString = "sg.application.IMStopPlayCallBack()";
				Cocos2dxJavascriptJavaBridge.evalString(callbackString);
				}
	        });
			playChatVoice();
		}
	};

	/**
	 * Remembers the account for retries and logs in with a null second argument; the result
	 * arrives in onLogin.
	 */
	public static final void loginGotyeWithAccountID(String accountID)
	{
		Log.e(TAG, "loginGotyeWithAccountID : " + accountID);
		chatAccountId = accountID;
		gotyeApi.login(accountID, null);
	}
	
	public static final void logoutGoTye()
	{
		Log.e(TAG, "logoutGoTye");
		chatAccountId = "";
		gotyeApi.logout();
	}
	
	/**
	 * The id is stored before the request so onLogin and rejustChatSDKStatus can re-enter; a
	 * non-numeric roomID throws NumberFormatException.
	 */
	public static final void enterChatRoomWithRoomID(String roomID)
	{
		chatRoomID = Integer.valueOf(roomID);
		Log.e(TAG, "enterChatRoomWithRoomID : " + chatRoomID);
		GotyeRoom room = new GotyeRoom(chatRoomID);
		gotyeApi.enterRoom(room);
	}
	
	public static final void leaveChatRoomWithRoomID(String roomID)
	{
		Log.e(TAG, "leaveChatRoomWithRoomID : " + roomID);
		// The id is cleared before leaving, so a later login does not re-enter this room.
		chatRoomID = 0;
		GotyeRoom room = new GotyeRoom(Integer.valueOf(roomID));
		gotyeApi.leaveRoom(room);
	}

	/**
	 * isTalking is set even when no room is joined, so playback stays paused; outside status 3
	 * this only tries to restore the chat state, and recording is capped at 30000 ms.
	 */
	public static final void startTalk()
	{
		Log.e(TAG, "startTalk");
		isTalking = true;
		if(chatTarget != null && chatSDKStatus == 3)
		{
			gotyeApi.startTalk(chatTarget, WhineMode.DEFAULT, false, 30000);
		}
		else
		{
			rejustChatSDKStatus();
		}
	}

	/**
	 * Clears isTalking whatever the state; beStopTalk is only updated when a recording can
	 * actually be stopped.
	 */
	public static final void stopTalk(String stopTalk)
	{
		Log.e(TAG, "stopTalk : " + beStopTalk);
		isTalking = false;
		if(chatTarget != null && chatSDKStatus == 3)
		{
			beStopTalk = stopTalk;
			gotyeApi.stopTalk();
		}
		else
		{
			rejustChatSDKStatus();
		}
	}

	public static final void hideGame()
	{
		gotyeApi.removeListener(delegate);
	}
	
	public static final void showGame()
	{
		gotyeApi.addListener(delegate);
	}

	/**
	 * Each call builds a new WebView with JavaScript on and zoom off, stacks it in a vertical
	 * layout, and puts the back button over it in m_webLayout.
	 */
	public static final void openAndroidView(final String urlPath)
	{
		 ((Cocos2dxActivity)getContext()).runOnUiThread(new Runnable () {
				@Override
				public void run()
				{
					m_webView = new WebView(acti);
					m_webView.getSettings().setJavaScriptEnabled(true);
					m_webView.getSettings().setSupportZoom(false);
					m_webView.getSettings().setBuiltInZoomControls(false);
					m_webView.loadUrl(urlPath);
					m_webView.requestFocus();
					m_webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							boolean ret = false;
							if (url.startsWith("weixin://wap/pay?")) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								acti.startActivity(intent);
								removeWebView();
								ret = true;
							}
							else {
								ret = super.shouldOverrideUrlLoading(view, url);
							}
							return ret;

						}
					});
					
					m_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
					topLayout = new LinearLayout(acti);
					topLayout.setOrientation(LinearLayout.VERTICAL);

					backButton = new Button(acti);
					backButton.setBackgroundResource(R.drawable.backbutton);
					backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					backButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeWebView();
							}
					});
					topLayout.addView(m_webView);

					m_webLayout.addView(topLayout);
					m_webLayout.addView(backButton);
				}
			});
	}

	/**
	 * Takes the overlay views out and destroys the WebView; it expects the overlay to be open, and
	 * nulling m_webView makes onKeyDown stop treating Back as close.
	 */
	public static final void removeWebView()
	{
		m_webLayout.removeView(topLayout);
		topLayout.destroyDrawingCache();
		topLayout.removeView(m_webView);
		m_webView.destroy();
		m_webView = null;
		m_webLayout.removeView(backButton);
		backButton.destroyDrawingCache();
	}

	/**
	 * Back closes the web overlay when it is open; both branches return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (m_webView != null && keyCode == KeyEvent.KEYCODE_BACK)
		{
			removeWebView();
			return false;
		}
		else
		{
			return false;
		}
	}

}
