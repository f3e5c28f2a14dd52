/*
 * Captures a region of the current OpenGL frame into an Android bitmap, and saves bitmaps as PNG
 * files that the media scanner is then asked to index. captureGlScreen has to run on the thread
 * that owns the GL context, and saveBitmap recycles the bitmap it is given.
 */
package com.fenlavia.qmykl.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ScreenShotUtil {

    /**
     * 对OpenGL线程截图
     */
    public static Bitmap captureGlScreen(int x, int y, int w, int h, GL10 gl) throws OutOfMemoryError {
        Bitmap bmp = null;
        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        try {
            // Each int holds one GL pixel with red in the low byte and blue in bits 16-23; the
            // loop swaps those two bytes to get ARGB and writes row i to row h-1-i, since GL rows
            // start at the bottom. Example: 0xFF0000FF becomes 0xFFFF0000.
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
            for (int i = 0, k = 0; i < h; i++, k++) {
                for (int j = 0; j < w; j++) {
                    int pix = b[i * w + j];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    bt[(h - k - 1) * w + j] = pix1;
                }
            }
        } catch (GLException e) {
            Log.e("FMScreenShotUtil", e.getLocalizedMessage());
            return null;
        }
        bmp = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    /**
     * 保存图片并添加到系统图库
     * @return 文件路径
     */
    public static String saveBitmap(Context context, Bitmap bmp){
        String dir = Environment.getExternalStorageDirectory().getPath();
        long timeMillis = System.currentTimeMillis();
        String path = dir + File.separator + timeMillis + ".png";
        File f = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            Log.e("FMScreenShotUtil", e.getLocalizedMessage());
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                    // The bitmap is recycled and the scan broadcast sent only after the stream
                    // closes, so bmp must not be used afterwards; the path is returned even if
                    // writing failed.
                    bmp.recycle();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    Uri uri = Uri.fromFile(f);
                    intent.setData(uri);
                    context.sendBroadcast(intent);

                } catch (Exception e) {
                }
            }
        }
        return path;
    }






}
