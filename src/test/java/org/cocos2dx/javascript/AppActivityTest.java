package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	/** Starts the app as Android does, from the given launch intent. */
	static ActivityController<AppActivity> launch(Intent intent)
	{
		return Robolectric.buildActivity(AppActivity.class, intent).setup();
	}

	/** What the script layer was asked to run, in order. */
	static List<String> scripts()
	{
		return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void launchWithRoomLinkCallsScriptAfterThreeSeconds()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nanfengmj://room/123456"));
		intent.setClass(app, AppActivity.class);
		AppActivity activity = launch(intent).get();

		File avatars = new File(AppActivity.getExternalStoragePath());
		assertEquals(app.getPackageName(), avatars.getName());
		assertTrue(new File(avatars, ".nomedia").isFile());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(scripts().contains("sg.application.GoToRoomFromMagicWindowCallBack(123456)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(List.of("sg.application.GoToRoomFromMagicWindowCallBack(123456)"), scripts());
	}
}
