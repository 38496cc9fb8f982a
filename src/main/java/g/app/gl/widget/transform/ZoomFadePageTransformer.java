package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomFadePageTransformer implements ViewPager.PageTransformer {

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
            // Both pages stay in place while their alpha and size change.
            view.setTranslationX(pageWidth * -pos);
            // The left page grows as it fades: at pos -0.5 the scale is 1.5 and the alpha 0.5, and
            // the scale reaches 2 near -1.
            view.setScaleX(1-pos);
            view.setScaleY(1-pos);
        } else if (pos < 1.0f) { // (0,1)
            // Fade the page out.
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1 - pos);
            view.setTranslationX(pageWidth * -pos);
            // Scale the page down (between 0.75 and 1)
            float scaleFactor=0.75f + 0.25f*(1-Math.abs(pos));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // [1,+Infinity)
            // This page is way off-screen to the right.
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
        }
    }
}
