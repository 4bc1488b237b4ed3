/*
 * Forwards tag and message to the matching android.util.Log level only while LOG is true. Since
 * LOG is the constant false, every call here does nothing.
 */
package com.lanneren.pokerodds;

import android.util.Log;

public class MyLog
{
	final static boolean LOG = false;

    public static void i(String tag, String string)
    {
        if (LOG) Log.i(tag, string);
    }
    public static void e(String tag, String string)
    {
        if (LOG) Log.e(tag, string);
    }
    public static void d(String tag, String string)
    {
        if (LOG) Log.d(tag, string);
    }
    public static void v(String tag, String string)
    {
        if (LOG) Log.v(tag, string);
    }
    public static void w(String tag, String string)
    {
        if (LOG) Log.w(tag, string);
    }
}
