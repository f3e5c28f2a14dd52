/*
 * Empty FileProvider subclass that AppUtils.installApk uses to turn the downloaded APK file into a
 * content URI.
 */
package com.fenlavia.xianwan.utils;

import android.support.v4.content.FileProvider;

public class XWProvider extends FileProvider {
}
