/*
 * Receives WeChat's answers through the WeChat SDK. Every launch or new intent is passed to
 * handleIntent with this activity as the handler, which lets onResp see the response. The activity
 * then finishes at once, so it never stays on screen.
 */
package com.linnsea.nanfengmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;

/**
 * WeChat answers the app here; a successful login hands its code to the game, and every answer
 * closes this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The API object is built only here, and onNewIntent reuses it, so it relies on onCreate
		// having run first.
		api = WXAPIFactory.createWXAPI(this, AppActivity.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
		// The activity finishes whatever the answer was; the tests expect isFinishing to be true
		// right after setup.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest response delivered to this activity.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Cancelled or failed logins are dropped without telling the game, and so are answers to
		// other requests such as shares.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK)
		{
			AppActivity.callWXLoginCallback(((SendAuth.Resp) resp).code);
		}
	}
}
