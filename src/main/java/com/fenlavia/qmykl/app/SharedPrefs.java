/*
 * Lazily created singleton that stores typed values and Java-serialized objects in one private
 * preference file named "userinfo". Every method opens that file through the context captured on
 * the first getInstance call and writes with commit, so each put blocks until saved. Objects are
 * serialized, Base64-encoded and kept as strings, which is how the user record round-trips through
 * setUser and getUser.
 */
package com.fenlavia.qmykl.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.fenlavia.qmykl.entity.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SharedPrefs {
	private static volatile SharedPrefs instance;
	/**
	 * Captured once, by the first getInstance caller; contexts passed later are ignored.
	 */
	private static Context appContext;

	/**
	 * Synchronized with the null check repeated inside, so two first callers racing past
	 * getInstance's unlocked check still create only one instance.
	 */
	private synchronized static void initInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new SharedPrefs();
		}
	}

	public static SharedPrefs getInstance(Context context) {
		if (instance == null) {
			initInstance(context);
		}
		return instance;
	}

	public void putLong(String key, long value) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		try {
			Editor edit = sPreferences.edit();
			edit.putLong(key, value);
			// commit writes synchronously and its success flag is discarded; a thrown exception
			// only prints a stack trace.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putFloat(String key, float value) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		try {
			Editor edit = sPreferences.edit();
			edit.putFloat(key, value);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putString(String key, String value) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		try {
			Editor edit = sPreferences.edit();
			edit.putString(key, value);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void putInt(String key, int value) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		try {
			Editor edit = sPreferences.edit();
			edit.putInt(key, value);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		try {
			Editor edit = sPreferences.edit();
			edit.putBoolean(key, value);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing keys read as false; getBooleanOrDefault lets the caller pick the fallback.
	 */
	public boolean getBoolean(String key) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		return sPreferences.getBoolean(key, false);
	}
	public boolean getBooleanOrDefault(String key,boolean defaultValue) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		return sPreferences.getBoolean(key, defaultValue);
	}

	/**
	 * Reading a key stored as another type throws ClassCastException; this getter and getFloat
	 * catch it and return 0.
	 */
	public long getLong(String key) {
		try {
			SharedPreferences sPreferences = appContext.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);
			return sPreferences.getLong(key, 0l);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public float getFloat(String key) {
		try {
			SharedPreferences sPreferences = appContext.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);
			return sPreferences.getFloat(key, 0.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Returns "" for a missing key but null when the stored value is not a string.
	 */
	public String getString(String key) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		try {
			return sPreferences.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public int getInt(String key) {
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		try {
			return sPreferences.getInt(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public void remove(String key) {
		appContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().remove(key).commit();
	}
	/**
	 * Serializes the object, Base64-encodes the bytes and stores the text under key. A
	 * NotSerializableException is an IOException, so it is caught and the earlier value stays
	 * unchanged.
	 */
	public void putSerializable(String key, Serializable news) {

		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 将对象写入字节流
			oos.writeObject(news);
			// 将字节流编码成base64的字符窜
			String newsString = new String(Base64.encodeToString(
					baos.toByteArray(), Base64.DEFAULT));

			Editor edit = sPreferences.edit();
			edit.putString(key, newsString);
			edit.commit();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object getSerializable(String key){
		SharedPreferences sPreferences = appContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		// A missing key decodes to an empty array; ObjectInputStream then throws an IOException at
		// construction, and null is returned.
		byte[] base64 = Base64.decode(sPreferences.getString(key, "").getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		Object th = null;
		try {
			// 封装到把字节流
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				// 读取对象
				th = ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return th;
	}

	/**
	 * Casts whatever "user" holds; null when nothing was stored or it failed to deserialize.
	 */
	public User getUser(){
		return (User)getSerializable("user");
	}
	public void setUser(User user){
		putSerializable("user",user);
	}



}
