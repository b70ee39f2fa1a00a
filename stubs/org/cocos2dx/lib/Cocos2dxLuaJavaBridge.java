/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, which is not rebuilt here. There is no Lua: each
 * call is logged and kept in order in CALLS, so that a run or a test can read what the game was
 * handed ("call <handle> <value>" and "release <handle>").
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d("Cocos2dxLuaJavaBridge", "call " + luaFunctionId + " " + value);
        CALLS.add("call " + luaFunctionId + " " + value);
        // Always 0; the engine's bridge returns what Lua gives back.
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d("Cocos2dxLuaJavaBridge", "release " + luaFunctionId);
        CALLS.add("release " + luaFunctionId);
        return 0;
    }
}
