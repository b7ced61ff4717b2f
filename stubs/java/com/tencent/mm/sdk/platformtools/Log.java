// Stand-in for the old WeChat SDK's Log, which no registry serves: only the member the app
// calls, handing on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log
{
    public static void i(String tag, String msg)
    {
        android.util.Log.i(tag, msg);
    }
}
