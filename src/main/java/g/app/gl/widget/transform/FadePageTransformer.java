package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float pos) {
        int pageWidth=view.getWidth();

        if (pos <= -1.0f) { // (-Infinity, -1]
            // This page is way off-screen to the left.
            view.setAlpha(0);
            // Hidden with both alpha 0 and INVISIBLE.
            view.setVisibility(View.INVISIBLE);
        } else if (pos <= 0.0f) { // (-1, 0]
            // Fade the page in while counteracting the slide transition
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1 + pos);
            // -pos * width keeps both pages in the same place, so the swipe is a crossfade. At pos
            // -0.25 the alpha is 0.75.
            view.setTranslationX(pageWidth * -pos);
            // Scale is forced to 1 in both visible bands.
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (pos < 1.0f) { // (0,1)
            // Fade the page out.
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1 - pos);
            view.setTranslationX(pageWidth * -pos);
            view.setScaleX(1);
            view.setScaleY(1);
        } else { // [1,+Infinity)
            // This page is way off-screen to the right.
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
        }
    }

}
