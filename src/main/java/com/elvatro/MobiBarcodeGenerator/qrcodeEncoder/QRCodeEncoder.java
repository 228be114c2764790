/*
 * Renders text as a barcode bitmap through ZXing. The constructor fixes the format, square size,
 * foreground color and hints. encodeAsBitmap then maps each set module of the resulting bit matrix
 * to the foreground color and each clear one to the background color. randomColor may be called
 * between encodes to change the foreground for later bitmaps, while the background is never
 * changed after construction.
 */
package com.elvatro.MobiBarcodeGenerator.qrcodeEncoder;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;
import java.util.Random;

public class QRCodeEncoder {
    private static final String TAG = QRCodeEncoder.class.getSimpleName();

    private int mDimension = 0;
    private BarcodeFormat mFormat;
    private Map<EncodeHintType, Object> mHints;
    private int mForeColor = 0xff000000; // black default
    private int mBackColor = 0xffffffff; // white default

    /**
     * Seeded with the current time so the color sequence varies between runs.
     */
    private Random mRandom = new Random(System.currentTimeMillis());

    public QRCodeEncoder(BarcodeFormat format, int dimension, int color,
            Map<EncodeHintType, Object> hints) {
        mDimension = dimension;
        mFormat = format;
        mHints = hints;
        // Only the foreground is configurable here; mBackColor keeps its white default.
        mForeColor = color;
    }

    /**
     * Encodes the contents into a bitmap using the foreground and background colors.
     * 
     * @param contentsToEncode contents to encode
     * @return bitmap, or null if the contents are null
     * @throws WriterException
     */
    public Bitmap encodeAsBitmap(String contentsToEncode) throws WriterException {
        if (contentsToEncode == null) {
            return null;
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        // Width and height are both mDimension, so the request is square; the bitmap takes its
        // actual size from the returned matrix rather than from mDimension.
        BitMatrix matrix = writer.encode(contentsToEncode, mFormat, mDimension, mDimension, mHints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        Log.i(TAG, "---encodeAsBitmap---width: " + width + ", height: " + height);

        // Row-major buffer where pixel (x, y) sits at y * width + x; with width 200, (5, 2) lands
        // at index 405.
        int[] pixels = new int[width*height];
        for (int y = 0; y < height; y++) {
            int dstY = y * width;
            for (int x = 0; x < width; x++) {
                pixels[dstY + x] = matrix.get(x, y) ? mForeColor : mBackColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width because rows are packed with no padding between them.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Set random foreground color; background color keeps white.
     */
    public void randomColor() {
        // nextInt(3) returns 0, 1 or 2, so the foreground becomes red, green or blue.
        int flag = mRandom.nextInt(3);
        switch (flag) {
        case 0:
            mForeColor = 0xffff0000; // red
            break;

        case 1:
            mForeColor = 0xff00ff00; // green
            break;

        case 2:
            mForeColor = 0xff0000ff; // blue
            break;

        case 3:
            mForeColor = 0xffffff00; // yellow
            break;

        case 4:
            mForeColor = 0xff00ffff; // cyan
            break;

        case 5:
            mForeColor = 0xffff00ff; // magenta
            break;

        default:
            break;
        }
    }
}
