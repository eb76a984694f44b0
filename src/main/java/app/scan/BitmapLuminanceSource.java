/*
 * Copies the bitmap's ARGB pixels once at construction and lets ZXing's RGBLuminanceSource turn
 * them into luminance, then serves single rows and the whole matrix from that copy.
 */
package app.scan;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * The luminance of a whole bitmap, for decoding an image picked from the album.
 */
public final class BitmapLuminanceSource extends LuminanceSource {

    public final RGBLuminanceSource source;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        // One int per pixel with the stride equal to the width, so a 640x480 bitmap fills 307200
        // packed entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        return this.source.getRow(y, row);
    }

    @Override
    public final byte[] getMatrix() {
        return this.source.getMatrix();
    }
}
