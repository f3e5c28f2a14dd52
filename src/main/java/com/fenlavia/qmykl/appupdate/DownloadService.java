/*
 * Downloads an APK in the background, resuming from a partial file when it can, then starts its
 * installer. onStartCommand reads the request extras, builds the target and temporary file paths
 * and starts a DownloadTask thread. That thread calls downloadFile, which streams the body into
 * the .tmp file and reports start, progress and end to the handler. The handler turns those codes
 * into "show_dialog", "update_dialog" and "cancel_dialog" broadcasts and EventBus posts, and on
 * the final code either installs or deletes the file. The fields are shared by the start call, the
 * worker thread and the handler, and downloadFile must set totalSize before the handler checks the
 * file's size.
 */
package com.fenlavia.qmykl.appupdate;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenlavia.qmykl.UiHelper;
import com.fenlavia.qmykl.eventarch.EventBus;
import com.fenlavia.qmykl.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
	private String downloadUrl;
	private String apkName;
	private int state;
	/**
	 * Bytes already in the temporary file; a nonzero value makes downloadFile ask only for the
	 * rest with a Range header.
	 */
	private long downloadedBytes;
	String cue = "";
	int appId;
	String cookie;
	boolean isNotification;
	boolean deleteExisting;
	private File downloadDir = null;
	private File tempFile = null;

	private File apkFile;
	UiHelper uiHelper;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * Full APK size in bytes, set by downloadFile from Content-Length or from the text after '/'
	 * in Content-Range; the handler checks the finished file against it.
	 */
	int totalSize = 0;
	boolean showProgressDialog;
	/**
	 * Codes 100, 101 and 102 come from downloadFile and codes 0, 1 and 2 from DownloadTask, so
	 * broadcasts, toasts and the install start all happen on this handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100: // download started
					Intent broadcastStart = new Intent("show_dialog");
					broadcastStart.putExtra("updateTotalSize", totalSize);
					broadcastStart.putExtra("title", "正在下载");
					sendBroadcast(broadcastStart);
					EventBus.getInstance().post("download_start");
					break;
				case 101: // progress update
					// arg1 holds the absolute byte count, including resumed bytes; arg2 holds the
					// whole-number percentage.
					int progress = msg.arg1;
					Intent broadcastProgress = new Intent("update_dialog");
					broadcastProgress.putExtra("prograss", progress);
					broadcastProgress.putExtra("prograss_percent", msg.arg2);
					sendBroadcast(broadcastProgress);
					EventBus.getInstance().post("download_progress", msg.arg2);
					break;
				case 0: // download finished
					uiHelper.appContext.putBoolean("isDownLoadFail", true);
					uiHelper.appContext.putBoolean("isDeepTaskDowning", false);
					// A file whose readable size differs from the expected total, for example 900
					// of 1000 bytes, is deleted instead of installed.
					if (getAvailableSize(apkFile) == totalSize) {
						Intent installApkIntent = AppUtil.getInstallApkIntent(DownloadService.this, apkFile); //install Apk
						DownloadService.this.startActivity(installApkIntent);
					} else {
						apkFile.delete();
						String errorDetail = "安装包‘" + apkName + "’下载出错，请重新下载";
						uiHelper.showToast(errorDetail);
					}
					Intent broadcastIntent = new Intent("cancel_dialog");
					broadcastIntent.putExtra("isCantouch", true);
					sendBroadcast(broadcastIntent);
					EventBus.getInstance().post("download_over");
					break;
				case 1: // download failed
					uiHelper.appContext.putBoolean("isDownLoadFail", true);
					// DownloadTask always sets msg.obj for code 1, so toString here has a value.
					uiHelper.showToast("下载" + apkName + "失败：" + msg.obj.toString());
					apkFile.delete();
					Intent broadcastException = new Intent("cancel_dialog");
					broadcastException.putExtra("isCantouch", true);
					sendBroadcast(broadcastException);
					EventBus.getInstance().post("download_over");
					break;
				case 2: // download cancelled
					uiHelper.appContext.putBoolean("isDownLoadFail", true);
					if (isNotification) {
						uiHelper.appContext.putBoolean("isDeepTaskDowning", false);
					}
					Intent broadcastCancel = new Intent("cancel_dialog");
					broadcastCancel.putExtra("isCantouch", true);
					sendBroadcast(broadcastCancel);
					EventBus.getInstance().post("download_over");
					break;
				case 102: // transfer ended, close the dialog
					Intent broadcastEnd = new Intent("cancel_dialog");
					broadcastEnd.putExtra("isCantouch", true);
					sendBroadcast(broadcastEnd);
					EventBus.getInstance().post("download_over");
					break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			uiHelper = new UiHelper(this);
			// The download loop reads this flag with a default of true, so it must be cleared
			// before the worker starts or the first chunk would count as a cancel.
			uiHelper.appContext.putBoolean("isCancelDown", false);
			downloadUrl = intent.getStringExtra("DownUrl");
			apkName = intent.getStringExtra("ApkName");
			state = intent.getIntExtra("state", 120);
			cue = intent.getStringExtra("cue");
			appId = intent.getIntExtra("appId", 0);
			cookie = intent.getStringExtra("cookie");
			isNotification = intent.getBooleanExtra("isNotification", false);
			showProgressDialog = intent.getBooleanExtra("isShowProDialog", false);
			deleteExisting = intent.getBooleanExtra("isDeleteExist", false);
			downloadDir = new File(Environment.getExternalStorageDirectory(), "xszhuan");
			tempFile = new File(downloadDir.getPath(), apkName + ".apk.tmp");
			apkFile = new File(downloadDir.getPath(), apkName + ".apk");
			downloadedBytes = 0;

			if (apkFile.exists()) {
				if (deleteExisting) {
					apkFile.delete();
					new Thread(new DownloadTask()).start();
				} else {
					// taken as the partial download, so the server's size decides whether it is whole
					apkFile.renameTo(tempFile);
					new Thread(new DownloadTask()).start();
				}
				return super.onStartCommand(intent, flags, startId);
			} else {
				new Thread(new DownloadTask()).start();
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the number of readable bytes of the file, or 0 if it cannot be read.
	 */
	private int getAvailableSize(File localFile) {
		int i = 0;
		try {
			FileInputStream fis = new FileInputStream(localFile);
			i = fis.available();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	class DownloadTask implements Runnable {
		Message message = handler.obtainMessage();

		@Override
		public void run() {
			message.what = 0;
			try {
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				if (!tempFile.exists()) {
					tempFile.createNewFile();
				} else {
					// An existing temp file is left from an interrupted transfer, and its size
					// becomes the resume offset.
					downloadedBytes = getAvailableSize(tempFile);
				}

				long downloadedSize = downloadFile(downloadUrl, tempFile);
				// Any positive count means success, including 1 for a file that was already
				// complete; the temp file becomes the .apk before code 0 runs the size check and
				// the install.
				if (downloadedSize > 0) {
					tempFile.renameTo(apkFile);
					handler.sendMessage(message);
				} else if (downloadedSize == -2) { // 点击取消就停止下载
					message.what = 2;
					handler.sendMessage(message);
				} else {
					message.what = 1;
					message.obj = "网络异常";
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
				if (e.getMessage() != null)
					message.obj = e.getMessage();
				else
					message.obj = "网络异常";
				handler.sendMessage(message);
			}
		}
	}

	public long downloadFile(String downloadUrl, File saveFile) throws Exception {
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		RandomAccessFile fos = null;
		long result = -1;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");


			// Range is set before getHeaderField because reading a header opens the connection,
			// and request properties cannot be changed after that.
			if (downloadedBytes > 0) {
				httpConnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
				String sRange = httpConnection.getHeaderField("Accept-Ranges");
				// When the server does not report byte ranges, the download starts over: the
				// offset goes back to zero and the temp file is emptied.
				if (!"bytes".equals(sRange)) {
					downloadedBytes = 0;
					tempFile.delete();
					tempFile.createNewFile();
					String contentLength = httpConnection.getHeaderField("Content-Length");
					totalSize = Integer.parseInt(contentLength);
				} else {
					String sContentRange = httpConnection.getHeaderField("Content-Range");
					if (sContentRange == null) {
						downloadedBytes = 0;
						tempFile.delete();
						tempFile.createNewFile();
						String contentLength = httpConnection.getHeaderField("Content-Length");
						totalSize = Integer.parseInt(contentLength);
					} else {
						// For a Content-Range of "bytes 500-999/1000", the text after the last '/'
						// gives totalSize 1000, which is the whole file and not the remainder.
						int x = sContentRange.lastIndexOf("/");
						if (x > 0) {
							String sLen = sContentRange.substring(x + 1);
							totalSize = Integer.parseInt(sLen);
						}
						// The probe connection is already open, so a new one is made for the body,
						// and the Range header is set on it again further down.
						httpConnection.disconnect();
						httpConnection = (HttpURLConnection) url.openConnection();
					}
				}
			} else {
				String contentLength = httpConnection.getHeaderField("Content-Length");
				totalSize = Integer.parseInt(contentLength);
			}
			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);
			// Returning -1 here makes the task report a network failure, and the finally block
			// still closes the dialog.
			if (totalSize <= 0)
				return result;
			if (!isNotification)
				handler.sendEmptyMessage(100);
			if (downloadedBytes > 0) {
				httpConnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
			}

			// A temp file at least as long as the total counts as complete, so nothing is fetched.
			if (downloadedBytes >= totalSize) {
				result = 1;
			} else {
				// The exception thrown for a 404 is caught below, so the method returns -1.
				if (httpConnection.getResponseCode() == 404) {
					throw new Exception("fail!");
				}

				// "rwd" mode writes file content synchronously, and the seek places resumed bytes
				// after the ones already saved.
				fos = new RandomAccessFile(saveFile, "rwd");
				fos.seek(downloadedBytes);
				int totalDownloadedSize = (int) downloadedBytes;
				is = httpConnection.getInputStream();
				byte[] buf = new byte[64 * 1024];
				int len = 0;
				while ((len = is.read(buf)) > 0) {
					// The cancel flag is checked before each chunk; when it is set, the partial
					// temp file stays in place and -2 is returned.
					if (!uiHelper.appContext.getBooleanOrDefault("isCancelDown", true)) {
						fos.write(buf, 0, len);
						totalDownloadedSize += len;
						// For example, 512000 of 1024000 bytes gives 50.0, which is sent as arg2
						// 50.
						double completedPercent = ((double) totalDownloadedSize * 100.00) / (double) totalSize;
						if (!isNotification) {
							Message m = new Message();
							m.what = 101;
							m.arg2 = (int) completedPercent;
							m.arg1 = totalDownloadedSize;
							handler.sendMessage(m);
						}
					} else {
						// cancelled by the user
						totalDownloadedSize = -2;
						break;
					}
				}
				result = totalDownloadedSize;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
			// the progress dialog is closed on every exit
			if (!isNotification)
				handler.sendEmptyMessage(102);
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
