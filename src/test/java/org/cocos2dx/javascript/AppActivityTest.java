/*
 * Drives AppActivity under Robolectric and checks what its static bridge methods report and which
 * scripts it asks the script layer to run. launch takes the activity through its whole start-up
 * with a given intent. scripts reads the calls back from the log that the script bridge writes
 * under its tag. The other test classes import both helpers. Robolectric resets the log for each
 * test, so every script list starts empty. AppActivity's statics are called directly, and each
 * test launches the activity before using them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app as Android does, from the given launch intent. */
	static ActivityController<AppActivity> launch(Intent intent)
	{
		// setup runs the activity through create, start and resume, so it is fully started when
		// this returns.
		return Robolectric.buildActivity(AppActivity.class, intent).setup();
	}

	/** What the script layer was asked to run, in order. */
	static List<String> scripts()
	{
		// Relies on the bridge logging each script it evaluates under its TAG; only the message
		// text is kept, in logging order.
		return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void launchWithRoomLinkCallsScriptAfterThreeSeconds()
	{
		// The last segment of the link is the room number that the script receives.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nanfengmj://room/123456"));
		intent.setClass(app, AppActivity.class);
		AppActivity activity = launch(intent).get();

		// Start-up must have done four things: created the avatar folder named after the package
		// with a .nomedia marker, set landscape orientation, and broadcast exactly one
		// install-shortcut request.
		File avatars = new File(AppActivity.getExternalStoragePath());
		assertEquals(app.getPackageName(), avatars.getName());
		assertTrue(new File(avatars, ".nomedia").isFile());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());

		// No call has been made after 2.9 s, and exactly one call has arrived by 3.1 s. This pins
		// the delay near three seconds and shows the link is acted on once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(scripts().contains("sg.application.GoToRoomFromMagicWindowCallBack(123456)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(List.of("sg.application.GoToRoomFromMagicWindowCallBack(123456)"), scripts());
	}

	private AppActivity start()
	{
		return launch(new Intent(app, AppActivity.class)).get();
	}

	@Test
	public void locationFixReachesTheScript() throws InterruptedException
	{
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		start();
		AppActivity.startLocation();
		assertEquals("", AppActivity.getLatitude());

		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Runs up to 89 rounds of one simulated second each, retrying startLocation on rounds 30
		// and 60, and stops as soon as the callback appears.
		for (int i = 1; i < 90 && !scripts().contains("sg.application.getLocationCallBack()"); i++)
		{
			// This device has no cell or Wi-Fi data: AMap's first attempt in a process ends in an
			// error, which stops the client and calls no script; the script then asks again.
			if (i % 30 == 0)
			{
				AppActivity.startLocation();
			}
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(31.2304);
			fix.setLongitude(121.4737);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(fix);
			// Idling the looper delivers the fix; the short real sleep gives the location
			// library's own threads time to run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(20);
		}
		// By the time the loop stops, the script has been called exactly once, and the stored
		// coordinates match the simulated fix.
		assertEquals(List.of("sg.application.getLocationCallBack()"), scripts());
		assertEquals(31.2304, Double.parseDouble(AppActivity.getLatitude()), 0.01);
		assertEquals(121.4737, Double.parseDouble(AppActivity.getLongitude()), 0.01);
		// The distance comes back as a whole-number string computed from the four arguments given,
		// not from the stored fix.
		assertEquals("1065846", AppActivity.getPlayerDistance("39.9042", "116.4074", "31.2304", "121.4737"));
	}

	@Test
	public void reportsDeviceAndNetwork()
	{
		start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The expected report reads model, Android, release, then operator and network details,
		// all joined by '|'.
		String device = Build.MODEL + "|Android|" + Build.VERSION.RELEASE + "|";
		assertEquals(Build.MODEL, AppActivity.getDeviceModel());

		// Operator code 46000 reports as cm in every expected string below.
		shadowOf(tm).setSimOperator("46000");
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setRssi(-50);
		shadowOf(connection).setLinkSpeed(72);
		shadowOf(wifi).setConnectionInfo(connection);
		// For Wi-Fi, the tail is the signal level on a 10-step scale for RSSI -50, followed by the
		// link speed of 72.
		assertEquals(device + "cm|Wifi|" + WifiManager.calculateSignalLevel(-50, 10) + "|72", AppActivity.osInfoBoardStatic());
		assertTrue(AppActivity.isNetworkAvailable());
		assertTrue(AppActivity.isConnectedWithWifi());

		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(lte);
		// Both the active network and the Wi-Fi entry change here, so the Wi-Fi check fails
		// whichever of them it reads. A mobile connection reports its subtype name, here LTE.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(device + "cm|Mobile|LTE", AppActivity.osInfoBoardStatic());
		assertFalse(AppActivity.isConnectedWithWifi());

		// With no active network, the report ends in Disconnected and no network counts as
		// available.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(device + "cm|Disconnected", AppActivity.osInfoBoardStatic());
		assertFalse(AppActivity.isNetworkAvailable());

		// The codes 46001 and 46003 map to cu and ct; any other code, and the empty operator, give
		// unknown.
		String[][] operators = {{"46001", "cu"}, {"46003", "ct"}, {"31026", "unknown"}, {"", "unknown"}};
		for (String[] operator : operators)
		{
			shadowOf(tm).setSimOperator(operator[0]);
			assertEquals(operator[1], AppActivity.getProvidersName(app));
		}
	}

	@Test
	public void deviceUuidFollowsTheDeviceId()
	{
		start();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the device id changes between the two calls. One group of the result changes with
		// it and the rest stays the same, which shows the device id feeds the UUID.
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("00000000-268c-a880-9ae7-f9740beda3ef", AppActivity.getDeviceUUID());
		shadowOf(tm).setDeviceId("356938035643810");
		assertEquals("00000000-268c-a880-9ae7-f98a0beda3ef", AppActivity.getDeviceUUID());
	}

	@Test
	public void reportsAppFactsAndUsesTheDevice()
	{
		start();
		assertEquals("1.0", AppActivity.getVersionName());
		assertEquals("official", AppActivity.getChannelID());
		String res = AppActivity.getExternalResPath();
		// The resource path ends with a separator, so callers can append names to it, and start-up
		// has already created its resource folder.
		assertTrue(res.endsWith(File.separator));
		assertTrue(new File(res, "resource").isDirectory());

		AppActivity.vibrate();
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// A vibration pattern starts with a delay, so this is wait 100, buzz 400, wait 100, buzz
		// 400 ms; repeat -1 plays it once.
		assertArrayEquals(new long[] {100, 400, 100, 400}, vibrator.getPattern());
		assertEquals(-1, vibrator.getRepeat());

		AppActivity.installAPK("/sdcard/update.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), install.getData());
	}

	@Test
	public void webPageOpensAndCloses()
	{
		AppActivity activity = start();
		AppActivity.openAndroidView("https://example.org/page");
		// Opening a page adds two views to the web layout. The back button and the Back key each
		// remove both.
		assertEquals(2, AppActivity.m_webLayout.getChildCount());
		assertEquals("https://example.org/page", shadowOf(AppActivity.m_webView).getLastLoadedUrl());
		AppActivity.backButton.performClick();
		assertEquals(0, AppActivity.m_webLayout.getChildCount());

		AppActivity.openAndroidView("https://example.org/page");
		// The Back key goes through the activity's onKeyDown and closes the page, just as the
		// button does.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, AppActivity.m_webLayout.getChildCount());

		AppActivity.openAndroidView("https://example.org/page");
		WebView page = AppActivity.m_webView;
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=7"));
		assertEquals(Uri.parse("weixin://wap/pay?prepayid=7"), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(0, AppActivity.m_webLayout.getChildCount());
	}
}
