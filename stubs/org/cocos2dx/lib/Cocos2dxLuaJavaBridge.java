// Stand-in for the game engine's Lua-Java bridge. There is no Lua VM, so each call writes one log
// line with its arguments: a run shows exactly what the Lua game would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, "global " + luaFunctionName + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        // This only logs, while Cocos2d-x frees the function's Lua reference here.
        Log.i(TAG, "release " + luaFunctionId);
    }
}
