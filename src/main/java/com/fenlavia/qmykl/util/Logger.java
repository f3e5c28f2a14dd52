/*
 * Accepts log calls and discards them, since every method body is empty.
 */
package com.fenlavia.qmykl.util;

/**
 * 日志输出（当前为空实现，不输出任何内容）
 */
public final class Logger {

	public static void log(String msg) {
	}

	public static void logWithTag(String tag, String msg) {
	}

	public static void logMessage(String tag, String msg) {
	}
}
