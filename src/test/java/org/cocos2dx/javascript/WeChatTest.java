/*
 * Tests the WeChat bridge without the WeChat app. Calls on AppActivity are read back as the Intent
 * the SDK starts towards the WeChat package. Answers are delivered by building WXEntryActivity
 * with a response extra, as WeChat would. Login codes reach the script through
 * WXEntryActivity.onResp, and shares are checked for scene, content and thumbnail size.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.AppActivityTest.launch;
import static org.cocos2dx.javascript.AppActivityTest.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.linnsea.nanfengmj.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start()
	{
		launch(new Intent(app, AppActivity.class));
		// Drains the activities started during launch, so sentToWeChat sees only what each test
		// causes.
		while (shadowOf(app).getNextStartedActivity() != null) {}
	}

	/** The request that the app handed to the WeChat app, or null. */
	private BaseReq sentToWeChat()
	{
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null)
		{
			return null;
		}
		// Every request must target the WeChat package; the request itself is read back from its
		// serializable extra.
		assertEquals(IWXAPI.WECHAT_PACKAGE, intent.getPackage());
		return (BaseReq) intent.getSerializableExtra(IWXAPI.EXTRA_REQUEST);
	}

	/** The WeChat app answers at the app's WXEntryActivity. */
	private void answer(BaseResp resp)
	{
		Intent intent = new Intent(app, WXEntryActivity.class).putExtra(IWXAPI.EXTRA_RESPONSE, resp);
		// WXEntryActivity must be finishing right after setup, whatever the answer was.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
		// Idling runs any script call posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginHandsTheCodeToTheScript()
	{
		AppActivity.WXLogin();
		// Login asks for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) sentToWeChat()).scope);

		SendAuth.Resp cancelled = new SendAuth.Resp();
		cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		// A cancelled login reaches no script, because onResp passes on only ERR_OK.
		answer(cancelled);
		assertEquals(List.of(), scripts());

		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "code-77";
		answer(resp);
		// The callback carries no argument; the script reads the code through getAuthCode.
		assertEquals(List.of("sg.application.WXLoginCallBackAndroid()"), scripts());
		assertEquals("code-77", AppActivity.getAuthCode());
	}

	@Test
	public void sharesRoomInviteAndLink()
	{
		AppActivity.shareTableInfo("123456", "2", "8", "3");
		SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat();
		// Invites go to a single chat (WXSceneSession) as a web page.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.mediaObject instanceof WXWebpageObject);
		// The description includes the room number, and the third and fourth arguments appear as
		// 8局 and 3番.
		assertTrue(req.message.description.contains("123456"));
		assertTrue(req.message.description.contains("8局"));
		assertTrue(req.message.description.contains("3番"));
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The invite's thumbnail is 96 pixels wide.
		assertEquals(96, thumb.getWidth());

		AppActivity.shareUrl("Title", "Come and play", "https://example.org/r/1");
		req = (SendMessageToWX.Req) sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("Title", req.message.title);
		assertEquals("Come and play", req.message.description);
		assertEquals("https://example.org/r/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
	}

	@Test
	public void sharesScreenshotOrTellsItIsMissing() throws Exception
	{
		File png = new File(app.getCacheDir(), "screen.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppActivity.shareScreenWithWeiXin(png.getPath());
		SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		// A 1280x720 screenshot is sent whole as image data, with a thumbnail 320 pixels wide.
		assertEquals(320, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());

		String missing = new File(app.getCacheDir(), "none.png").getPath();
		AppActivity.shareScreenWithWeiXin(missing);
		// A missing file shows a toast naming the path and sends nothing to WeChat.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(missing));
		assertNull(sentToWeChat());
	}
}
