package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    public ZoomPageTransformer() {
    }

    @Override
    public void transformPage(View view, float pos) {
        int pageWidth=view.getWidth();

        // Strictly less than -1, so a page at exactly -1 falls into the next branch with alpha 1.
        if (pos < -1.0f) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (pos <= 0.0f) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Every property the right-side branch changes is reset, so a page moving back to the
            // left shows no leftover fade or shrink.
            view.setTranslationX(0f);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (pos < 1.0f) { // (0,1)
            // Fade the page out.
            view.setAlpha(1 - pos);
            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -pos);
            // Scale the page down (between 0.75 and 1)
            float scaleFactor=0.75f + 0.25f*(1-Math.abs(pos));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // [+1, +Infinity)
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
