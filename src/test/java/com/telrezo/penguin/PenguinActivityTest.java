/*
 * Exercises the game's platform bridge, PlatfromSdkSupport and PenguinSupport, as the Unity
 * scripts call it. It runs against a GameServerStandIn started at the address named in
 * avalon_sdk.properties. Answers reach Unity asynchronously, so each test reads them in order
 * through next(), which sleeps and idles the main looper until a new message appears. Every test
 * starts a fresh server and PenguinActivity, and resets PayTask to leave orders unpaid.
 */
package com.telrezo.penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityMessages;
import com.zenrezo.sdk.AvalonSDK;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PenguinActivityTest {
	private Application app;
	private GameServerStandIn server;
	private PenguinActivity activity;
	/**
	 * Index of the next unread message; UnityMessages.sent() always returns every message logged
	 * so far, so next() advances this index instead of removing anything.
	 */
	private int seen = 0;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Properties settings = new Properties();
		settings.load(app.getAssets().open("avalon_sdk.properties"));
		// The server listens at the same address the SDK reads from these settings, so the SDK's
		// requests in each test reach it.
		server = GameServerStandIn.start(settings.getProperty("AVALON_SERVER_URL"));
		// PayTask keeps its paying flag in a static field that outlives a test, so each test
		// starts it at unpaid.
		PayTask.payOrders(false);
		activity = Robolectric.buildActivity(PenguinActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle() throws InterruptedException {
		// The short sleep gives background threads time to post their results before the main
		// looper's queue is run.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next message that reached Unity, as "object method message". */
	private String next() throws InterruptedException {
		// Up to 500 rounds of about 10 ms, so a message has roughly five seconds to arrive before
		// "no message" is returned.
		for (int i = 0; i < 500 && UnityMessages.sent().size() <= seen; i++) {
			idle();
		}
		return UnityMessages.sent().size() > seen ? UnityMessages.sent().get(seen++) : "no message";
	}

	@Test
	public void startInitialisesCrashReportingAndTheSdk() {
		assertEquals("YOUR_BUGLY_APPID", CrashReport.getAppID());
		assertSame(activity, AvalonSDK.getInstance().getContext());
		assertEquals("onResult:init success", ShadowLog.getLogsForTag("AvalonSDK").get(0).msg);
		assertEquals("初始化成功", ShadowLog.getLogsForTag("AvalonSDK").get(1).msg);
	}

	@Test
	public void settingsAnswerCheckLoginAndChannelQueries() throws Exception {
		PlatfromSdkSupport.CheckLogin();
		// With this test's settings CheckLogin answers 1; PluginRulesTest shows the channels and
		// settings that answer 0.
		assertEquals("AvalonSupport CheckCallBack 1", next());
		assertEquals(1001, PlatfromSdkSupport.GetChannelId());
		assertEquals("official", PlatfromSdkSupport.GetPlatFormTag());
		assertTrue(PenguinSupport.IsWeChatSupport());
	}

	@Test
	public void loginsAreVerifiedByTheGameServer() throws Exception {
		PlatfromSdkSupport.Login();
		// Plain Login answers SdkLoginFail with an empty message; StartExample describes this case
		// as having no WeChat on the device.
		assertEquals("AvalonSupport SdkLoginFail ", next());

		// The server refuses an empty payload, and since no token is kept, IsLoginYSDK returns an
		// empty string.
		PlatfromSdkSupport.LoginCustom("");
		String refused = next();
		assertTrue(refused, refused.startsWith("AvalonSupport LoginCallBack {\"isSuceed\":false"));
		assertEquals("", PlatfromSdkSupport.IsLoginYSDK());

		// The server verifies a guest login and returns a player name and token; IsLoginYSDK then
		// returns the same JSON that LoginCallBack carried.
		PlatfromSdkSupport.LoginCustom("{\"login_way\":\"guest\",\"pay_load\":\"device-1\"}");
		String login = next();
		JSONObject token = new JSONObject(login.substring(login.indexOf('{')));
		assertTrue(token.getBoolean("isSuceed"));
		assertTrue(token.getString("userName").startsWith("player"));
		assertFalse(token.getString("token").isEmpty());
		assertEquals(token.toString(), PlatfromSdkSupport.IsLoginYSDK());
	}

	@Test
	public void roleDataReachesTheServerOnlyWhenComplete() throws Exception {
		// This role lacks the server and timing fields and never reaches the server, which is why
		// only r2 is found below.
		PlatfromSdkSupport.SubmitRoleData("{\"roleID\":\"r1\",\"roleName\":\"Pen\",\"roleLevel\":\"3\"}");
		PlatfromSdkSupport.SubmitRoleData("{\"roleID\":\"r2\",\"roleName\":\"Gwen\",\"roleLevel\":\"5\",\"roleCreateAt\":1700000000,"
				+ "\"serverID\":7,\"serverName\":\"Ice\",\"roleLevelCTime\":1700000100,\"dataType\":2,\"moneyNum\":30}");
		for (int i = 0; i < 500 && server.roles().isEmpty(); i++) {
			idle();
		}
		assertEquals(1, server.roles().size());
		JSONObject role = server.roles().get(0);
		assertEquals("r2", role.getString("roleID"));
		assertEquals(7, role.getInt("serverID"));
		// The role's roleLevelCTime arrives at the server under the name roleLvChangeTime.
		assertEquals(1700000100L, role.getLong("roleLvChangeTime"));
		assertEquals(2, role.getInt("dataType"));
		assertEquals(30, role.getInt("moneyNum"));
	}

	@Test
	public void exitFinishesTheGame() {
		PlatfromSdkSupport.Exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void platformPayGoesToAlipay() throws Exception {
		String order = "{\"orderStr\":\"biz_content=x&method=alipay.trade.app.pay\"}";
		PlatfromSdkSupport.PlatformPay("order9", order);
		// With paying off, PayTask answers 6001 with its memo, and the callback passes that memo
		// on as extra.
		assertEquals("AvalonSupport PayCallBack {\"isSuceed\":false,\"extra\":\"用户取消\"}", next());

		// Orders after this call are paid with status 9000, and the callback then carries only
		// isSuceed true.
		PayTask.payOrders(true);
		PlatfromSdkSupport.PlatformPay("order10", order);
		assertEquals("AvalonSupport PayCallBack {\"isSuceed\":true}", next());
	}

	@Test
	public void callPayFetchesTheServersOrderFirst() throws Exception {
		// CallPay first asks the server for an order while a progress dialog shows. Once the order
		// has been handed to PayTask, the dialog is dismissed and the server's first order id,
		// order1, is shown in a toast.
		PlatfromSdkSupport.CallPay("7", "600", "not an order");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("AvalonSupport PayCallBack {\"isSuceed\":false,\"extra\":\"用户取消\"}", next());
		assertFalse(progress.isShowing());
		assertEquals("订单号:order1", ShadowToast.getTextOfLatestToast());

		// With the server stopped, fetching the order fails and the callback's extra carries that
		// failure message instead of PayTask's memo.
		server.stop();
		PlatfromSdkSupport.CallPay("7", "600", "not an order");
		assertEquals("AvalonSupport PayCallBack {\"isSuceed\":false,\"extra\":\"获取订单号失败\"}", next());
	}
}
