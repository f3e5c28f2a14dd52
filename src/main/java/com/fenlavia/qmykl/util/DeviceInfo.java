/*
 * Gathers identifiers and properties of the phone, SIM, network, Bluetooth adapter, build and
 * Wi-Fi connection into one flat string map. collectDeviceInfo starts every value at an empty or
 * zero default, overwrites it from each source it can reach, then stores it under a key made of
 * the prefix userDevice. and the field name, with numbers turned into decimal strings.
 * readCpuInfo, readWifiMacAddress and formatIpAddress are helpers it calls, and the MAC reader
 * falls back to loadFileAsString and loadReaderAsString. No state is kept between calls; each call
 * builds a new map.
 */
package com.fenlavia.qmykl.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashMap;

/**
 * Title: 收集手机信息
 */
public class DeviceInfo {

	/**
	 * Every put below runs unconditionally, so whenever the method returns, the map has the same
	 * key set, with defaults standing in for unreachable sources. The context is dereferenced at
	 * the telephony lookup outside any try block, so it must not be null.
	 */
	public static HashMap<String, String> collectDeviceInfo(
			Context context) {
		String lineNumberOne = "";// 手机号码,不采集
		String simSerialNumber = "";// sim卡序列号,不采集
		String imei = "0:" + RandomStringUtil.generate(15);// 手机唯一识别码,拿不到时使用随机值
		String androidId = "";// 手机安卓设备号
		String subscriberId = "";//获取唯一识别符

		String simCountryIso = "";//上网卡的国家码
		String simOperator = "";//上网卡供应商的MCC+MNC
		String simOperatorName = "";//上网卡供应商的名称
		String networkCountryIso = "";//上网所在国的国家码
		String networkOperator = "";//上网卡供应商 MCC+MNC
		String networkOperatorName = "";//上网卡供应商名称
		int networkType = 0;//获取网络类型
		int phoneType = 0;//获取移动终端类型
		int simState = 0;//获取SIM卡的状态

		String name = "";//蓝牙名
		String deviceSoftwareVersion = "";
		String cpuInfo = "";
		String radioVersion = "";
		String osRelease = "";//获取系统版本字符串。如4.1.2 或2.2 或2.3等
		String osSdk = "";//获取系统的SDK版本
		String osBrand = "";
		String osModel = "";
		String osId = "";
		String osDisplay = "";
		String osProduct = "";
		String osManufacturer = "";
		String osDevice = "";
		String osHardware = "";
		String osFingerprint = "";
		String osSerial = "";//获取硬件序列号
		String osType = "";
		String osTags = "";
		String osHost = "";
		String osUser = "";
		String osCodename = "";
		String osBuildIncremental = "";
		String osBoard = "";
		String osBootloader = "";
		String osCpuAbi1 = "";
		String osCpuAbi2 = "";
		long osTime = 0;//获取系统编译的时间
		int osSdkInt = 0;//获取系统得SDK版本号
		String wifiAddress = "";//获取MAC地址
		String wifiSsid = "";//获取SSID号
		String wifiBssid = "";//获取BSSID号
		String wifiIpAddress = "";//获取IP地址

		// Any failure reading the Android id is swallowed and leaves it empty.
		try {
			ContentResolver ctResolver = context.getContentResolver();
			androidId = Settings.System.getString(ctResolver,
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// 权限检查的结果未被使用
			ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_PHONE_STATE);
			// getDeviceId and getSubscriberId can throw, for example a SecurityException without
			// the phone-state permission; the catch then keeps the random imei and the empty
			// subscriberId. If getDeviceId returns without throwing, its result replaces the
			// default, null included.
			try {
				imei = telephonyManager.getDeviceId();
				subscriberId = telephonyManager.getSubscriberId();
			} catch (Exception e) {
			}
			// On Android Q and later a fresh random id replaces imei whenever
			// AppUtil.isNullOrNullText accepts it; on older versions whatever getDeviceId returned
			// is kept.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if(AppUtil.isNullOrNullText(imei))imei = "0:" + RandomStringUtil.generate(15);
			}
			// These SIM and network getters sit outside the try block, so an exception from any of
			// them propagates to the caller.
			simCountryIso = telephonyManager.getSimCountryIso();
			simOperator = telephonyManager.getSimOperator();
			simOperatorName = telephonyManager.getSimOperatorName();
			networkCountryIso = telephonyManager.getNetworkCountryIso();
			networkOperator = telephonyManager.getNetworkOperator();
			networkOperatorName = telephonyManager.getNetworkOperatorName();
			networkType = telephonyManager.getNetworkType();
			phoneType = telephonyManager.getPhoneType();
			simState = telephonyManager.getSimState();
		}
		// getDefaultAdapter returns null on devices without Bluetooth, which leaves the name
		// empty.
		BluetoothAdapter blueadapter= BluetoothAdapter.getDefaultAdapter();
		if(blueadapter != null) {
			name = blueadapter.getName();
		}
		// Only the text after the first colon of the first /proc/cpuinfo line ends up here.
		cpuInfo = readCpuInfo();
		radioVersion = android.os.Build.getRadioVersion();
		osRelease = android.os.Build.VERSION.RELEASE;
		osSdk = android.os.Build.VERSION.SDK;
		osBrand = android.os.Build.BRAND;
		osModel = android.os.Build.MODEL;
		osId = android.os.Build.ID;
		osDisplay = android.os.Build.DISPLAY;
		osProduct = android.os.Build.PRODUCT;
		osManufacturer = android.os.Build.MANUFACTURER;
		osDevice = android.os.Build.DEVICE;
		osHardware = android.os.Build.HARDWARE;
		osFingerprint = android.os.Build.FINGERPRINT;
		osSerial = android.os.Build.SERIAL;
		osType = android.os.Build.TYPE;
		osTags = android.os.Build.TAGS;
		osHost = android.os.Build.HOST;
		osUser = android.os.Build.USER;
		osCodename = android.os.Build.VERSION.CODENAME;
		osBuildIncremental = android.os.Build.VERSION.INCREMENTAL;
		osBoard = android.os.Build.BOARD;
		osBootloader = android.os.Build.BOOTLOADER;
		osTime = android.os.Build.TIME;
		osSdkInt = android.os.Build.VERSION.SDK_INT;
		osCpuAbi1 = android.os.Build.CPU_ABI;
		osCpuAbi2 =android.os.Build.CPU_ABI2;

		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// If getConnectionInfo returns null, all four Wi-Fi fields stay empty.
		if(info != null) {
			wifiAddress = readWifiMacAddress(info);
			wifiSsid = info.getSSID();
			wifiBssid = info.getBSSID();
			// getIpAddress returns an int, widened here to long; formatIpAddress prints its bytes
			// lowest first.
			wifiIpAddress = formatIpAddress(info.getIpAddress());
		}
		// lineNumberOne, simSerialNumber and deviceSoftwareVersion are never assigned past their
		// empty defaults, so they are always sent empty.
		HashMap<String, String> devicemap = new HashMap<String, String>();
		devicemap.put("userDevice.deviceId", imei);
		devicemap.put("userDevice.androidId", androidId);
		devicemap.put("userDevice.lineNumberOne", lineNumberOne);
		devicemap.put("userDevice.simSerialNumber", simSerialNumber);
		devicemap.put("userDevice.subscriberId", subscriberId);
		devicemap.put("userDevice.simCountryIso", simCountryIso);
		devicemap.put("userDevice.simOperator", simOperator);
		devicemap.put("userDevice.simOperatorName", simOperatorName);
		devicemap.put("userDevice.networkCountryIso", networkCountryIso);
		devicemap.put("userDevice.networkOperator", networkOperator);
		devicemap.put("userDevice.networkOperatorName", networkOperatorName);
		devicemap.put("userDevice.networkType", String.valueOf(networkType));
		devicemap.put("userDevice.phoneType", String.valueOf(phoneType));
		devicemap.put("userDevice.simState", String.valueOf(simState));
		// This key is always written empty; the MAC read from Wi-Fi goes under wifiAddress.
		devicemap.put("userDevice.macAddress", "");
		devicemap.put("userDevice.name", name);
		devicemap.put("userDevice.deviceSoftwareVersion", deviceSoftwareVersion);
		devicemap.put("userDevice.cpuInfo", cpuInfo);
		devicemap.put("userDevice.radioVersion", radioVersion);
		devicemap.put("userDevice.osRelease", osRelease);
		devicemap.put("userDevice.osSdk", osSdk);
		devicemap.put("userDevice.osBrand", osBrand);
		devicemap.put("userDevice.osModel", osModel);
		devicemap.put("userDevice.osId", osId);
		devicemap.put("userDevice.osDisplay", osDisplay);
		devicemap.put("userDevice.osProduct", osProduct);
		devicemap.put("userDevice.osManufacturer", osManufacturer);
		devicemap.put("userDevice.osDevice", osDevice);
		devicemap.put("userDevice.osHardware", osHardware);
		devicemap.put("userDevice.osFingerprint", osFingerprint);
		devicemap.put("userDevice.osSerial", osSerial);
		devicemap.put("userDevice.osType", osType);
		devicemap.put("userDevice.osTags", osTags);
		devicemap.put("userDevice.osHost", osHost);
		devicemap.put("userDevice.osUser", osUser);
		devicemap.put("userDevice.osCodename", osCodename);
		devicemap.put("userDevice.osBuildIncremental", osBuildIncremental);
		devicemap.put("userDevice.osBoard", osBoard);
		devicemap.put("userDevice.osBootloader", osBootloader);
		devicemap.put("userDevice.osTime", String.valueOf(osTime));
		devicemap.put("userDevice.osSdkInt", String.valueOf(osSdkInt));
		devicemap.put("userDevice.osCpuAbi1", osCpuAbi1);
		devicemap.put("userDevice.osCpuAbi2", osCpuAbi2);
		devicemap.put("userDevice.wifiAddress", wifiAddress);
		devicemap.put("userDevice.wifiSsid", wifiSsid);
		devicemap.put("userDevice.wifiBssid", wifiBssid);
		devicemap.put("userDevice.wifiIpAddress", wifiIpAddress);
		return devicemap;
	}

	/**
	 * Reads only the first line of /proc/cpuinfo and splits it once on a colon followed by
	 * whitespace, returning the right-hand side; for example "Processor\t: ARMv7 rev 4" gives
	 * "ARMv7 rev 4", and the limit of 2 keeps later colons intact. A missing file or read error is
	 * printed and leaves the result empty.
	 */
	private static String readCpuInfo() {
		String result = "";
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			result = array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The low byte becomes the first octet, matching WifiInfo's byte order, and each shift is
	 * masked to one byte so sign extension from a negative int has no effect. Example: 0x0101A8C0
	 * gives 192.168.1.1.
	 */
	private static String formatIpAddress(long addr) {
		return ((addr) & 0xff) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + ((addr >> 24) & 0xFF);
	}

	/** 读取WiFi的MAC地址
	 * @return  mac address or empty string
	 */
	private static String readWifiMacAddress(WifiInfo info){
		// Below Android M the platform call is used when it returns non-empty text; from M on, or
		// as a fallback, the sysfs address of wlan0 is read by running cat and taking its first
		// line trimmed.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			String macAdress = info.getMacAddress();
			if(!TextUtils.isEmpty(macAdress)) return macAdress;
		}
		String interfaceName = "wlan0";
		String address = "";
		String line  = "";
		try {
			Process process = Runtime.getRuntime().exec("cat /sys/class/net/" + interfaceName + "/address");
			InputStreamReader isReader = new InputStreamReader(process.getInputStream());
			LineNumberReader lnReader = new LineNumberReader(isReader);
			while (line != null) {
				line = lnReader.readLine();
				if (line != null) {
					address = line.trim();
					break;
				}
			}
			process.destroy();
		} catch (Exception e) {
		}
		// If wlan0 gave nothing, the eth0 address file is read, upper-cased and cut to 17
		// characters, the length of six hex pairs joined by five colons; a shorter or missing file
		// throws, is printed, and leaves the result empty.
		if ( (address == null) || "".equals(address)) {
			try {
				interfaceName = "eth0";
				address = loadFileAsString("/sys/class/net/" +interfaceName + "/address").toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return address;
	}

	private static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	/**
	 * Appends chunks of up to 4096 characters until read returns -1 at end of stream, so input of
	 * any length is read whole.
	 */
	private static String loadReaderAsString(Reader reader) throws Exception{
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

}
