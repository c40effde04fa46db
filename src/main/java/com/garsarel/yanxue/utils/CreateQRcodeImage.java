/*
 * Encodes a string as a square black-and-white QR code Bitmap using ZXing. create turns away null
 * or empty text, asks QRCodeWriter for a module matrix with UTF-8 text and a one-module quiet
 * zone, then copies each module into an ARGB pixel array and then into a new bitmap. An encoding
 * failure returns null.
 */
package com.garsarel.yanxue.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CreateQRcodeImage {

    /**
     * 二维码边长(px)
     */
    private static final int QR_SIZE = 400;

    /**
     * 把 content 编码成黑白二维码
     *
     * @param content 二维码内容
     * @return Bitmap, 编码失败时为 null
     */
    public static Bitmap create(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer scales the code to fill the requested 400x400, and the loop below uses
            // the matrix's own width and height rather than QR_SIZE.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: in a 400-wide matrix, x = 3 and y = 2 go to 2 * 400 + 3 = 803.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
