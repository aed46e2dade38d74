/*
 * Collects string, number and boolean values under string keys and renders them as Lua table
 * constructor text, e.g. {name='x',level=3.0,ok=true,}. Values sit in three separate HashMaps, so
 * the output groups strings first, then numbers, then booleans, with no fixed key order inside
 * each group. A key added under two types appears twice in the output. Keys are written bare, so
 * they must be valid Lua names.
 */
package org.cocos2dx.lua;

import java.util.HashMap;

/**
 * 转 lua table 字符串的中间类
 */
public class LuaTable {
    /**
     * Integers are stored as Float, so 3 is printed as "3.0".
     */
    private HashMap<String, Float> numberMap;
    private HashMap<String, String> stringMap;
    private HashMap<String, Boolean> boolMap;

	public LuaTable() {
        numberMap = new HashMap<String, Float>();
        stringMap = new HashMap<String, String>();
        boolMap = new HashMap<String, Boolean>();
    }

    public void add(String key, String value) {
    	stringMap.put(key, value);
	}

    public void add(String key, int value) {
       // The widening to float loses precision above 2^24, e.g. 16777217 is stored as 16777216.0.
       add(key, (float)value);
    }

    public void add(String key, float value) {
        numberMap.put(key, value);
    }

    public void add(String key, boolean value) {
        boolMap.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        for (String key : stringMap.keySet()) {
            // String values are placed between single quotes, with backslashes, quotes and line
            // breaks escaped as a Lua string literal needs.
            stringBuilder.append(key).append("=").append("'").append(String.valueOf(stringMap.get(key))
                    .replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"))
                    .append("'").append(",");
        }
        for (String key : numberMap.keySet()) {
            // Float.toString may use exponent form, e.g. 1.0E10, which Lua reads as a number too.
            stringBuilder.append(key).append("=").append(numberMap.get(key)).append(",");
        }

        for (String key : boolMap.keySet()) {
            stringBuilder.append(key).append("=").append(boolMap.get(key)).append(",");
        }
        // Lua accepts the trailing comma left before the closing brace.
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
