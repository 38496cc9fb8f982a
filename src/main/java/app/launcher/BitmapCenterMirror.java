/*
 * Copies a bitmap into a new width-by-height ARGB_8888 bitmap so that the source's center pixel
 * lands on the target's center. A smaller target crops the source around its middle, and a larger
 * one leaves transparent borders.
 */
package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapCenterMirror {

    /**
     * sourceBitmap is recycled before this returns, so the caller must not use it afterwards; only
     * the returned bitmap stays usable.
     */
    static Bitmap copyCentered(Bitmap sourceBitmap, int width, int height) {
        Bitmap bitmapA = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmapA);
        mCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        Bitmap bitmapB = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int hA = bitmapA.getHeight() / 2;
        int wA = bitmapA.getWidth() / 2;
        int yB = height / 2;
        int xB = width / 2;
        int xCountB = xB;
        int yCountB = yB;
        // Four passes fan out from the centers: up-left, up-right, down-left, then down-right,
        // each stopping at whichever edge, source or target, it reaches first. Example: a 100x80
        // source into 50x50 gives centers (50,40) and (25,25), so source columns 25 to 74 and rows
        // 15 to 64 are copied.
        for (int y = hA; y >= 0; y--) {
            xCountB = xB;
            for (int x = wA; x >= 0 && xCountB >= 0 && yCountB >= 0; x--) {
                bitmapB.setPixel(xCountB, yCountB, bitmapA.getPixel(x, y));
                xCountB--;
            }
            xCountB = xB;
            for (int x = wA; x < bitmapA.getWidth() && xCountB < bitmapB.getWidth() && yCountB >= 0; x++) {
                bitmapB.setPixel(xCountB, yCountB, bitmapA.getPixel(x, y));
                xCountB++;
            }
            yCountB--;
        }
        yCountB = yB;
        for (int y = hA; y < bitmapA.getHeight(); y++) {
            xCountB = xB;
            for (int x = wA; x >= 0 && xCountB >= 0 && yCountB < bitmapB.getHeight(); x--) {
                bitmapB.setPixel(xCountB, yCountB, bitmapA.getPixel(x, y));
                xCountB--;
            }
            xCountB = xB;
            for (int x = wA; x < bitmapA.getWidth() && xCountB < bitmapB.getWidth() && yCountB < bitmapB.getHeight(); x++) {
                bitmapB.setPixel(xCountB, yCountB, bitmapA.getPixel(x, y));
                xCountB++;
            }
            yCountB++;
        }
        sourceBitmap.recycle();
        bitmapA.recycle();
        return bitmapB;
    }
}
