/*
 * Bridges the Lua game to a channel SDK (SFOnlineHelper), a TDGA analytics library and the game's
 * login server, holding login state and the current role in static fields. initSDK must run first,
 * because its callback sets mInited, which loginSDK checks before opening the SDK login. onLogin
 * posts device and version data to the login server and reports the results to Lua through
 * LuaJavaBridge.pushPlatformFunc as "name|payload" strings. submitExtendData caches role fields
 * that payForVcoin and setData read later, so payments made before any role submission send null
 * server and role ids.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.snowfish.cn.ganga.helper.SFOnlineCoreListener;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {
	/**
	 * Log tag used by the HTTP and payment callbacks; initSDK logs under its own tag instead.
	 */
	static String TAG = "bgame";

	// 是否显示关闭
	private static boolean mShowExit = false;
	// 当前登录用户角色
	private static String mRoleId = null;
	private static String mZsLevel = null;
	private static String mRoleName = null;
	private static String mRoleLevel = null;
	private static String mZoneId = null;
	private static String mZoneName = null;
	private static String mToken = null;
	private static String mLoginKey = null;
	/**
	 * Last JSON passed to submitExtendData, assigned on the caller's thread before the UI-thread
	 * runnable copies its fields into the role strings above.
	 */
	private static JSONObject mRoleJson = null;

	// 是否主动登出
	static boolean mUserLogout = false;
	/**
	 * Package-visible so code outside this class can update them; loginSDK only starts a login
	 * while mInited is true and both of these are false.
	 */
	static boolean mLogined = false;
	static boolean mLogining = false;
	/**
	 * Becomes true only from a successful init callback and is never reset here.
	 */
	static boolean mInited = false;
	

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 */
	public static void initSDK(Activity activity) {
		// 初始化游戏SDK
		SFOnlineHelper.onCreate(activity, new SFOnlineCoreListener() {
			@Override
			public void onInitResult(boolean flag) {
				Log.v("PlatformSDK", "init result--------" + flag);
				// A failed init leaves mInited false, so every later loginSDK call silently does
				// nothing.
				if (flag) {
					mInited = true;
				}
			}
		});
	}

	/**
	 * 登入SDK
	 * 
	 * @param activity
	 */
	public static void loginSDK(Activity activity) {
		// Guards against starting a second SDK login while one is running or already done.
		if (mInited && !mLogining && !mLogined) {
			SFOnlineHelper.login(activity, "Login");
		}
	}

	/**
	 * 登出SDK
	 * 
	 * @param activity
	 */
	public static void logoutSDK(Activity activity) {
		// Set before the logout request so that whoever handles the SDK's logout result can tell a
		// player-requested logout from one the SDK started.
		mUserLogout = true;
		SFOnlineHelper.logout(activity, "LoginOut");
	}

	
	/**
	 * 登录流程
	 * @param activity
	 * @param accountId
	 * @param token
	 */
	public static void onLogin(final Activity activity, String accountId, String token) {
		try {
			// Resource ids are looked up by name at runtime, so each build can supply its own sku,
			// platform and URL strings without code changes.
			int skuId = activity.getResources().getIdentifier("app_sku", "string", activity.getPackageName());
			int platformId = activity.getResources().getIdentifier("platform_id", "string", activity.getPackageName());
			int platformTag = activity.getResources().getIdentifier("platform_tag", "string", activity.getPackageName());
			int userLoginUrl = activity.getResources().getIdentifier("userlogin_url", "string", activity.getPackageName());	
			
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("deviceOs", android.os.Build.VERSION.RELEASE); // 设备操作系统类型(可选)
			jsonParams.put("deviceVender", android.os.Build.MANUFACTURER); // 设备生产商(可选)
			jsonParams.put("deviceId", YileUtil.getUUID(activity)); // 设备ID(可选)
			jsonParams.put("idfa", YileUtil.getUUID(activity)); // 广告标识(可选)
			jsonParams.put("deviceType", android.os.Build.MODEL); // 设备型号(可选)
			jsonParams.put("token", token); // 账号token SDK返回
			jsonParams.put("accountId", accountId); // 玩家账号标识
			jsonParams.put("sku", activity.getString(skuId)); // 渠道号
			// Stored versions default to "0" on first run; the response handler below overwrites
			// them so the next login sends the newer values.
			jsonParams.put("serverVersion", YileUtil.getStringForKey(activity, "serverVersion", "0")); // 记录服务器列表版本号
			jsonParams.put("anncVersion", YileUtil.getStringForKey(activity, "anncVersion", "0")); // 记录公告最新版本号
			jsonParams.put("dist", activity.getString(platformId)); // 包
			jsonParams.put("ptag", activity.getString(platformTag)); // 区分子渠道统计
			PackageInfo aPackageInfo = null;
			try {
				aPackageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			jsonParams.put("clientVersion", aPackageInfo.versionName); // 客户端外部版本号
			jsonParams.put("clientCode", aPackageInfo.versionCode); // 客户端内部版本号
			jsonParams.put("assetVersion", YileUtil.getStringForKey(activity, "android-assets-version", "0"));
			AsyncHttpClient cli = new AsyncHttpClient();
			cli.addHeader("Content-Type", "application/json");
			YileUtil.showActivityIndicator(activity, "正在登录......");
			// The request is asynchronous: the indicator shown just before stays up until a
			// callback hides it.
			cli.post(activity, activity.getString(userLoginUrl) + "/playerauth", new StringEntity(jsonParams.toString()), "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
							super.onFailure(statusCode, headers, throwable, response);
							YileUtil.hideActivityIndicator(activity);
							Log.d(TAG, "failure" + statusCode);
						}

						// Answers that are no JSON object take the failure path above as well.
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
							onFailure(statusCode, headers, null, (JSONObject) null);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							YileUtil.hideActivityIndicator(activity);
							try {
								int code = response.getInt("code");
								// A nonzero code is a server-side rejection, and its message is
								// shown as a toast.
								if (code == 0) {
									JSONObject data = response.optJSONObject("data");
									// Starts from the stored announcement version, so Lua still
									// gets an onAnnc message when the response carries no
									// anncInfo.
									String anncVersion = YileUtil.getStringForKey(activity, "anncVersion", "0");
									if (!data.isNull("anncInfo")) {
										JSONObject anncInfo = data.optJSONObject("anncInfo");
										anncVersion = anncInfo.optString("version");
										YileUtil.setStringForKey(activity, "anncVersion", anncVersion);
									}
									// response返回公告版本号，用来判断是否需要返回公告内容
									String anncRecord = "onAnnc|" + anncVersion;
									LuaJavaBridge.pushPlatformFunc(anncRecord);
									// 服务器列表
									if (!data.isNull("serverInfo")) {
										JSONObject serverInfo = data.optJSONObject("serverInfo");
										if (!serverInfo.isNull("servers")) {
											String serverVersion = serverInfo.optString("version");
											JSONArray servers = serverInfo.optJSONArray("servers");
											// MODE_PRIVATE makes each login with a server list
											// replace the whole file; the version is saved only
											// after the write succeeds.
											FileOutputStream outStream = activity.openFileOutput("serverList.json", Context.MODE_PRIVATE);
											outStream.write(servers.toString().getBytes());
											outStream.close();
											YileUtil.setStringForKey(activity, "serverVersion", serverVersion);
										}
									}
									// 上次登录服
									if (!data.isNull("lastserver")) {
										JSONObject lastServer = data.optJSONObject("lastserver");
										String lastRecord = "onLast|" + lastServer.toString();
										LuaJavaBridge.pushPlatformFunc(lastRecord);
									}
									// 登录key
									JSONObject player = data.optJSONObject("player");

									mLoginKey = player.optString("loginKey");
									// An empty loginKey means Lua never receives onLogin, leaving
									// the game unaware of this login.
									if (mLoginKey.length() > 0) {
										String record = "onLogin|" + mLoginKey;
										LuaJavaBridge.pushPlatformFunc(record);
									}

								} else {
									String message = response.getString("message");
									Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

					});

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付流程
	 * @param activity
	 * @param orderid
	 * @param price
	 */
	public static void payForVcoin(final Activity activity, String orderid, final int price) {
		int skuId = activity.getResources().getIdentifier("app_sku", "string", activity.getPackageName());
		int userLoginUrl = activity.getResources().getIdentifier("userlogin_url", "string", activity.getPackageName());
		int platformTag = activity.getResources().getIdentifier("platform_tag", "string", activity.getPackageName());

		String loginUrl = activity.getString(userLoginUrl);
		// Drops every "/api" from the login URL, e.g. "host/api" becomes "host", then appends "/"
		// + platform tag + "/payment/sku/" + sku as the payment notify address.
		String notifyUrl = loginUrl.replace("/api", "");
		notifyUrl = notifyUrl + "/" + activity.getString(platformTag) + "/payment/sku/" + activity.getString(skuId);
		final String channelOrderId = orderid;
		// The price is also scaled for the item name: price 6 gives an item named 1800 followed by
		// the currency word, 1800 as the virtual currency amount and, in the pay call, 600 as the
		// charge amount with count 1.
		TDGAVirtualCurrency.onChargeRequest(channelOrderId, (price * 300) + "元宝", price, "CNY", price * 300, "Yijie");
		// The extra field carries the cached zone and role ids URL-encoded, e.g.
		// "serverId=1&roleId=2" with '=' and '&' escaped.
		SFOnlineHelper.pay(activity, 100 * price, (price * 300) + "元宝", 1, URLEncoder.encode("serverId=" + mZoneId + "&roleId=" + mRoleId), notifyUrl,
				new SFOnlinePayResultListener() {
					@Override
					public void onFailed(String message) {
						Log.d(TAG, "支付失败");

					}

					@Override
					public void onOderNo(String orderNo) {
						Log.d(TAG, "订单" + orderNo);

					}

					@Override
					public void onSuccess(String message) {
						Log.d(TAG, "支付成功");
						// Only SDK-reported success records the analytics charge; failures and
						// order numbers are just logged.
						TDGAVirtualCurrency.onChargeSuccess(channelOrderId);

					}
				});

	}

	/**
	 * Requires "vip", "createtime" and "guild" keys in the role JSON; if any is missing the
	 * JSONException is printed and nothing is sent to the SDK.
	 */
	private static void setData(Activity activity, String event, JSONObject data) {
		try {
			int vipLevel = data.getInt("vip");
			int createRoleTime = data.getInt("createtime");
			String partyName = data.getString("guild");
			// An empty guild name is replaced with a fixed placeholder meaning no guild.
			if (partyName.equals("")) {
				partyName = "无帮派";
			}
			JSONObject roleInfo = new JSONObject();
			roleInfo.put("roleId", mRoleId);
			roleInfo.put("roleName", mRoleName);
			roleInfo.put("roleLevel", mRoleLevel);
			roleInfo.put("zoneId", mZoneId);
			roleInfo.put("zoneName", mZoneName);
			roleInfo.put("balance", "0");
			roleInfo.put("vip", "" + vipLevel);
			roleInfo.put("partyName", partyName);
			roleInfo.put("roleCTime", createRoleTime);
			// Stays 0 until a levelchange event has run in this process.
			roleInfo.put("roleLevelMTime", mLevelChange);
			SFOnlineHelper.setData(activity, event, roleInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否显示退出游戏
	 * 
	 * @param activity
	 * @param bShow
	 */
	public static void showExit(Activity activity, boolean bShow) {
		
		// Shows the SDK's exit flow; Lua is told to quit only through onSuccess, and the other
		// callback does nothing.
		SFOnlineHelper.exit(activity, new SFOnlineExitListener() {
            @Override
            public void onSDKTypeSheet() {
            }

            @Override
            public void onSuccess() {
            	LuaJavaBridge.pushPlatformFunc("onQuit");
            }

        });
	}

	/**
	 * 角色数据提交
	 * 
	 * @param activity
	 * @param jsonObject
	 */
	public static void submitExtendData(final Activity activity, final JSONObject jsonObject) {
		mRoleJson = jsonObject;
		// Field updates and SDK calls run on the UI thread, so role fields read right after this
		// method returns may still hold the previous role.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mRoleId = jsonObject.getString("roleId");
					mRoleName = jsonObject.getString("roleName");
					mRoleLevel = jsonObject.getString("roleLevel");
					mZsLevel = jsonObject.getString("zsLevel");
					mZoneId = jsonObject.getString("zoneId");
					mZoneName = jsonObject.getString("zoneName");
					TDGAAccount tdgaAccount = TDGAAccount.setAccount(mRoleId);
					// "roleLevel" is read both as a string and as an int, so it must parse as an
					// integer, otherwise the exception skips the event handling below.
					tdgaAccount.setLevel(jsonObject.getInt("roleLevel"));
					tdgaAccount.setGameServer(mZoneName);

					// Each event maps to a different SDK event name; unknown event values only
					// update the cached fields and analytics account.
					if (jsonObject.getString("event").equals("createrole")) {
						setData(activity, "createrole", jsonObject);
					} else if (jsonObject.getString("event").equals("entergame")) {
						// 通知SDK角色信息
						SFOnlineHelper.setRoleData(activity, mRoleId, mRoleName, mRoleLevel, mZoneId, mZoneName);
						setData(activity, "enterServer", jsonObject);
					} else if (jsonObject.getString("event").equals("levelchange")) {
						// The level-change time is recorded before setData so the levelup report
						// carries it.
						mLevelChange = System.currentTimeMillis();
						setData(activity, "levelup", jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Milliseconds since the epoch of the last levelchange event, shared by submitExtendData and
	 * setData.
	 */
	private static long mLevelChange = 0;

}
