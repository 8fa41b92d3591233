package org.cocos2dx.lua;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaJavaBridge {
	/**
	 * Hands a "name|payload" string to the Lua global function onPlatformFunc, on the engine's GL
	 * thread where Lua runs.
	 * 
	 * @param value
	 */
	public static void pushPlatformFunc(final String value) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPlatformFunc", value);
			}
		});
	}
}
