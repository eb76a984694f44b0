/*
 * Exposes a rectangle of a preview frame to ZXing as a LuminanceSource, reading bytes in place
 * from the frame buffer. The buffer's first bytes are indexed as a row-major plane, one byte per
 * pixel, dataWidth bytes per row. getRow copies one row of the crop, and getMatrix copies the
 * whole crop row by row into a packed array.
 */
package camera;

import com.google.zxing.LuminanceSource;

/**
 * The luminance (Y) plane of a YUV preview frame, cropped to a rectangle. The fields are public
 * because DecodeHandler reads the crop back to build the result bitmap.
 */
public final class PlanarYuvSource extends LuminanceSource {

    public final byte[] yuvData;

    public final int dataWidth;

    public final int dataHeight;

    public final int left;

    public final int top;

    public final int width;

    public final int height;

    public PlanarYuvSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        // The crop must end inside the frame: left 100 with width 600 needs a dataWidth of at
        // least 700.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= this.height) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        // A caller's buffer is reused when it is long enough, otherwise a new one is returned, so
        // callers must use the return value.
        if (row == null || row.length < this.width) {
            row = new byte[this.width];
        }
        // Row y of the crop is frame row y+top. With dataWidth 1920, top 10 and left 5, crop row 0
        // starts at byte 10*1920+5 = 19205.
        int offset = (y + this.top) * this.dataWidth + this.left;
        System.arraycopy(this.yuvData, offset, row, 0, this.width);
        return row;
    }

    @Override
    public final byte[] getMatrix() {
        byte[] matrix = new byte[this.width * this.height];
        // The output is packed at width bytes per row, while the input advances by the full frame
        // stride dataWidth on each row.
        int inputOffset = this.top * this.dataWidth + this.left;
        for (int y = 0; y < this.height; y++) {
            System.arraycopy(this.yuvData, inputOffset, matrix, y * this.width, this.width);
            inputOffset += this.dataWidth;
        }
        return matrix;
    }
}
