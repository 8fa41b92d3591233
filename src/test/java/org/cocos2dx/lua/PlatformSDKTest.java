/*
 * Launches AppActivity under Robolectric with LoginServer listening on the port from the app's
 * userlogin_url string, then drives PlatformSDK and checks the results. Checks read what the SDK
 * helper, the analytics classes and the Lua bridge write through Log, plus preferences and files.
 * awaitAnswer lets the server's reply reach the main looper before the checks run.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loginserver.LoginServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Launches AppActivity with the stand-in login server running, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
	private HttpServer server;
	private AppActivity activity;

	@Before
	public void start() throws Exception {
		// These static flags outlive each test in the same JVM, so they are cleared before setup()
		// runs onCreate.
		PlatformSDK.mInited = PlatformSDK.mLogined = PlatformSDK.mLogining = PlatformSDK.mUserLogout = false;
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		int url = activity.getResources().getIdentifier("userlogin_url", "string", activity.getPackageName());
		server = LoginServer.start(Uri.parse(activity.getString(url)).getPort());
	}

	@After
	public void stop() {
		// stop(0) closes the port at once, so the next test can bind it again.
		server.stop(0);
	}

	/** What reached the stand-in under the tag, each message starting with the prefix. */
	private static List<String> logs(String tag, String prefix) {
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	private static List<String> lua(String prefix) {
		// The bridge logs "onPlatformFunc name|payload", so lua("onAnnc|") keeps only onAnnc
		// pushes, and lua("") keeps every push.
		return logs("Cocos2dxLuaJavaBridge", "onPlatformFunc " + prefix);
	}

	/** Runs the main looper until the login server's answer has hidden the busy indicator. */
	private static void awaitAnswer() throws InterruptedException {
		// Idles the main looper every 20 ms until the latest dialog is hidden, failing after 10 s;
		// a dialog must already have been shown.
		for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog().isShowing();) {
			assertTrue("no answer from the login server", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startInitsTheSDK() {
		assertTrue(PlatformSDK.mInited);
	}

	@Test
	public void sdkLoginReachesLua() throws Exception {
		// The SDK helper calls onLoginSuccess at once with "local-player", so PlatformSDK.onLogin
		// sends its request before this returns.
		PlatformSDK.loginSDK(activity);
		awaitAnswer();
		assertTrue(PlatformSDK.mLogined);
		// No versions are stored yet, so the answer carries announcement version 2 and server list
		// version 3 with two servers, which are then saved.
		assertEquals(List.of("onPlatformFunc onAnnc|2"), lua("onAnnc|"));
		// The onLast payload is JSON after the bar; the server's lastserver is its first entry, id
		// 1.
		assertEquals(1, new JSONObject(lua("onLast|").get(0).split("\\|")[1]).getInt("id"));
		assertTrue(lua("onLogin|").get(0).startsWith("onPlatformFunc onLogin|local-player-"));
		File serverList = new File(activity.getFilesDir(), "serverList.json");
		assertEquals(2, new JSONArray(new String(Files.readAllBytes(serverList.toPath()))).length());
		assertEquals("3", YileUtil.getStringForKey(activity, "serverVersion", "0"));
		assertEquals("2", YileUtil.getStringForKey(activity, "anncVersion", "0"));

		// A second loginSDK while logged in must not reach the SDK again.
		PlatformSDK.loginSDK(activity);
		assertEquals(1, logs("SFOnlineHelper", "login").size());
	}

	@Test
	public void gameServerLoginSendsStoredVersions() throws Exception {
		PlatformSDK.onLogin(activity, "player", "token");
		awaitAnswer();
		File serverList = new File(activity.getFilesDir(), "serverList.json");
		assertTrue(serverList.delete());

		// The stored serverVersion "3" is now sent, so serverInfo is left out and serverList.json
		// is not written again.
		PlatformSDK.onLogin(activity, "player", "token");
		awaitAnswer();
		assertFalse(serverList.exists());
		assertEquals(List.of("onPlatformFunc onAnnc|2", "onPlatformFunc onAnnc|2"), lua("onAnnc|"));
		assertEquals(2, lua("onLogin|player-").size());
	}

	@Test
	public void rejectedGameServerLoginShowsTheMessage() throws Exception {
		// An empty token makes the server answer code 1, whose message is shown as a toast.
		PlatformSDK.onLogin(activity, "player", "");
		awaitAnswer();
		assertEquals("登录失败: token为空", ShadowToast.getTextOfLatestToast());

		// An answer that is no JSON object, such as a proxy's page or a list, still hides the indicator.
		for (String body : new String[] {"<html>Bad Gateway</html>", "[]"}) {
			server.removeContext("/api/playerauth");
			server.createContext("/api/playerauth", exchange -> {
				// body.length() matches the byte count only because both bodies are ASCII.
				exchange.sendResponseHeaders(200, body.length());
				exchange.getResponseBody().write(body.getBytes());
				exchange.close();
			});
			PlatformSDK.onLogin(activity, "player", "token");
			awaitAnswer();
		}
		assertTrue(lua("").isEmpty());
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		PlatformSDK.loginSDK(activity);
		awaitAnswer();
		PlatformSDK.logoutSDK(activity);
		assertFalse(PlatformSDK.mLogined);
		assertTrue(lua("onLogout").isEmpty());

		// A logout that the SDK starts itself is told to Lua.
		SFOnlineHelper.logout(activity, "kicked");
		// AppActivity's listener pushes onLogout only when mUserLogout is false, as it is for this
		// SDK-started logout.
		assertEquals(1, lua("onLogout").size());
	}

	private JSONObject role(String event) throws Exception {
		return new JSONObject().put("event", event).put("roleId", "42").put("roleName", "Hero").put("roleLevel", "10")
				.put("zsLevel", "0").put("zoneId", "7").put("zoneName", "Zone7").put("vip", 3).put("createtime", 100)
				.put("guild", "");
	}

	@Test
	public void payAsksTheSDKWithTheNotifyUrl() throws Exception {
		// Paying 6 gives 600 as unit price and 1800元宝 (6 × 300), with zoneId 7 and roleId 42 from
		// the submitted role in the callback info.
		PlatformSDK.submitExtendData(activity, role("login"));
		PlatformSDK.payForVcoin(activity, "order1", 6);
		assertEquals(List.of("onChargeRequest order1 1800元宝 6.0 CNY 1800.0 Yijie"),
				logs("TDGAVirtualCurrency", "onChargeRequest"));
		assertEquals(List.of("pay 600 1800元宝 1 serverId%3D7%26roleId%3D42 http://localhost:"
				+ server.getAddress().getPort() + "/local/payment/sku/1001"), logs("SFOnlineHelper", "pay"));
		// The stand-in answers unpaid.
		assertTrue(logs("TDGAVirtualCurrency", "onChargeSuccess").isEmpty());
	}

	@Test
	public void exitTellsLuaToQuit() {
		PlatformSDK.showExit(activity, true);
		assertEquals(1, lua("onQuit").size());
	}

	@Test
	public void roleDataReachesTheSDK() throws Exception {
		PlatformSDK.submitExtendData(activity, role("entergame"));
		// substring(20) skips "setData enterServer ", and the empty guild is sent as 无帮派.
		assertEquals(List.of("setRoleData 42 Hero 10 7 Zone7"), logs("SFOnlineHelper", "setRoleData"));
		List<String> setData = logs("SFOnlineHelper", "setData enterServer ");
		assertEquals("无帮派", new JSONObject(setData.get(0).substring(20)).getString("partyName"));

		JSONObject noVip = role("createrole");
		noVip.remove("vip");
		PlatformSDK.submitExtendData(activity, noVip);
		// A role without vip produces no createrole report.
		assertTrue(logs("SFOnlineHelper", "setData createrole").isEmpty());

		PlatformSDK.submitExtendData(activity, role("levelchange"));
		// levelchange is reported as "levelup"; substring(16) skips "setData levelup ".
		String levelup = logs("SFOnlineHelper", "setData levelup ").get(0);
		assertTrue(new JSONObject(levelup.substring(16)).getLong("roleLevelMTime") > 0);
	}
}
