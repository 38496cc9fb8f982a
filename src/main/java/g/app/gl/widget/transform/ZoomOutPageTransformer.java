/*
 * Shrinks and fades ViewPager pages as they move away from the centre, and hides pages more than
 * one page width away.
 */
package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float pos) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (pos < -1.0f) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (pos <= 1.0f) { // [-1,1]
            // Both neighbours shrink to 0.85 and fade to half as they leave the centre.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(pos));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // The shrunk page is pulled towards the centre so the gap between pages stays small.
            if (pos < 0) {
                // For a 1000 by 1600 page at scale 0.85 this is 75 - 60 = 15 pixels.
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Alpha maps scales 0.85 to 1 onto 0.5 to 1: at pos 0.1 the scale is 0.9 and alpha is
            // 0.5 + (0.05/0.15)*0.5, about 0.67; from pos 0.15 outward both stay at 0.85 and 0.5.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
