/*
 * Subclasses FileProvider unchanged, which gives the manifest a distinct provider class name.
 */
package com.fenlavia.qmykl.util;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
