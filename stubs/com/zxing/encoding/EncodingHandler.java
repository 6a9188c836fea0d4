// Stand-in for the zxing Android sample's QR encoder (outside code): draws text as a QR code
// bitmap with zxing core's QRCodeWriter (UTF-8). The bitmap is size x size, or larger when size is
// too small for a readable code (at least 4 px a module, e.g. for a view not yet laid out: 0).
package com.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public final class EncodingHandler {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int MIN_PIXELS_PER_MODULE = 4;

    private EncodingHandler() {
    }

    public static Bitmap createQRCode(String text, int size) throws WriterException {
        // Null or empty text throws WriterException here; the sample's encoder hands the text
        // straight to zxing, which throws IllegalArgumentException for empty text.
        if (text == null || text.length() == 0) {
            throw new WriterException("nothing to encode");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix;
        try {
            // at size 0 the writer gives one pixel a module: that is the code's natural width
            int natural = writer.encode(text, BarcodeFormat.QR_CODE, 0, 0, hints).getWidth();
            int side = Math.max(size, natural * MIN_PIXELS_PER_MODULE);
            matrix = writer.encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (IllegalArgumentException e) {
            throw new WriterException(e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                pixels[row + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
