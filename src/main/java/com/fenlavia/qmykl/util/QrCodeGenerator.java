/*
 * Renders text as a QR code bitmap: ZXing encodes the content into a bit matrix of the requested
 * size, each module becomes an opaque black or white ARGB pixel in a row-major array, and that
 * array is copied into a new ARGB_8888 Bitmap.
 */
package com.fenlavia.qmykl.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class QrCodeGenerator {

    public static Bitmap createQrBitmap(String content, int widthPix, int heightPix) throws WriterException {

        // Null or empty content returns null instead of reaching the encoder; the length check
        // repeats the empty-string test.
        if(content == null || "".equals(content) || content.length() < 1) {
            return null;
        }
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 keeps the quiet zone around the symbol to a single module.
        hints.put(EncodeHintType.MARGIN, 1);

        com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

        int[] pixels = new int[widthPix * heightPix];

        for (int y = 0; y < heightPix; y++) {

            for (int x = 0; x < widthPix; x++) {

                if (bitMatrix.get(x, y)) {

                    // Row-major index: with a width of 200, the pixel at x=3, y=2 lands at 2*200+3
                    // = 403.
                    pixels[y * widthPix + x] = 0xff000000;
                } else{

                    pixels[y * widthPix + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

        return bitmap;
    }
}
