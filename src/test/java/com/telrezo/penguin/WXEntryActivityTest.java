/*
 * Checks both WXEntryActivity classes, the core one and the official one, as WeChat would drive
 * them. Each is started with an empty intent and then handed a SendAuth answer through onResp. An
 * accepted answer sends the WeChat code as a wechat login, and Unity gets a LoginCallBack with a
 * token. A cancelled or denied answer sends SdkLoginFail, and in every case the activity finishes.
 * The official class also shows a progress dialog that stays up for at least a second.
 */
package com.telrezo.penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityMessages;

import gameserver.GameServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private GameServerStandIn server;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Properties settings = new Properties();
		settings.load(app.getAssets().open("avalon_sdk.properties"));
		server = GameServerStandIn.start(settings.getProperty("AVALON_SERVER_URL"));
		// PenguinActivity is started before any entry activity, as in the game, and each test gets
		// its own server.
		Robolectric.buildActivity(PenguinActivity.class).setup();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** WeChat starts the activity; the launch intent carries no answer, so nothing is passed on. */
	private static <T extends Activity> T startedByWeChat(Class<T> type) {
		T activity = Robolectric.buildActivity(type, new Intent()).setup().get();
		// Checked on every start, so any message seen later came from onResp and not from the
		// launch.
		assertEquals(Collections.emptyList(), UnityMessages.sent());
		return activity;
	}

	private static SendAuth.Resp answer(int errCode) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		// A fixed code, so the SDK's log line can be matched against "wx-code-1".
		resp.code = "wx-code-1";
		return resp;
	}

	private static String awaitUnity() throws InterruptedException {
		for (int i = 0; i < 500 && UnityMessages.sent().isEmpty(); i++) {
			Thread.sleep(10);
			// idleFor also moves the looper clock forward by 10 ms each round, so delayed posts
			// run as well; up to 500 rounds give about five seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return UnityMessages.sent().isEmpty() ? "no message" : UnityMessages.sent().get(0);
	}

	private static void assertLoggedIn(String message) throws Exception {
		assertTrue(message, message.startsWith("AvalonSupport LoginCallBack {"));
		// The JSON starts after the object and method names.
		JSONObject token = new JSONObject(message.substring(message.indexOf('{')));
		assertTrue(token.getBoolean("isSuceed"));
		assertFalse(token.getString("token").isEmpty());
	}

	@Test
	public void coreCopyHandsTheWeChatCodeOnForVerification() throws Exception {
		com.mellelia.penguin.core.wxapi.WXEntryActivity entry = startedByWeChat(com.mellelia.penguin.core.wxapi.WXEntryActivity.class);
		entry.onResp(answer(BaseResp.ErrCode.ERR_OK));
		assertLoggedIn(awaitUnity());
		// The third AvalonSDK log line, after the two init lines that PenguinActivityTest checks,
		// holds the payload sent for verification.
		assertEquals("The sdk login result is {\"login_way\":\"wechat\",\"pay_load\":\"wx-code-1\"}",
				ShadowLog.getLogsForTag("AvalonSDK").get(2).msg);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void officialCopyShowsProgressWhileHandlingTheAnswer() throws Exception {
		com.telrezo.penguin.official.wxapi.WXEntryActivity entry = startedByWeChat(com.telrezo.penguin.official.wxapi.WXEntryActivity.class);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		entry.onResp(answer(BaseResp.ErrCode.ERR_OK));
		// The dialog is still showing after 999 ms of looper time, so it stays up for at least one
		// second before it is dismissed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(progress.isShowing());
		assertLoggedIn(awaitUnity());
		assertFalse(progress.isShowing());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelledOrDeniedLoginFails() throws Exception {
		com.mellelia.penguin.core.wxapi.WXEntryActivity core = startedByWeChat(com.mellelia.penguin.core.wxapi.WXEntryActivity.class);
		com.telrezo.penguin.official.wxapi.WXEntryActivity official = startedByWeChat(com.telrezo.penguin.official.wxapi.WXEntryActivity.class);
		core.onResp(answer(BaseResp.ErrCode.ERR_USER_CANCEL));
		official.onResp(answer(BaseResp.ErrCode.ERR_AUTH_DENIED));
		// A full second of looper time covers the official class's delay; both failures then give
		// the same message with an empty argument.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Collections.nCopies(2, "AvalonSupport SdkLoginFail "), UnityMessages.sent());
		assertTrue(core.isFinishing());
		assertTrue(official.isFinishing());
	}
}
