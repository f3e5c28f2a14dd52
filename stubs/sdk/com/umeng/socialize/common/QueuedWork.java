// Stand-in for the closed Umeng share SDK: the thread-pool switch, read by nothing here.
package com.umeng.socialize.common;

public class QueuedWork {

    public static boolean isUseThreadPool;
}
