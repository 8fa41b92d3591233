/* Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua VM here, so each call is logged. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.d("Cocos2dxLuaJavaBridge", luaFunctionName + " " + value);
		return 0;
	}
}
