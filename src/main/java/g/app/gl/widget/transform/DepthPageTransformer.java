package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) { // (-Infinity, -1]
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // (-1, 0]
            // At position -0.5 the page has alpha 0.5 and scaleX 0.5, and it is shifted right by a
            // quarter width.
            float alpha = position + 1;
            view.setAlpha(alpha);
            // pageWidth / 2 is integer division. With width 1081 at -0.5 this gives 540 * 0.5 =
            // 270.
            view.setTranslationX(pageWidth / 2 * -position);
            float scaleFactor;
            scaleFactor = position + 1;
            view.setScaleX(scaleFactor);
            // Only the width shrinks. Height stays at full scale on both sides.
            view.setScaleY(1);

        } else if (position < 1) { // (0, 1)
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract half of the default slide transition
            view.setTranslationX(pageWidth / 2 * -position);
            float scaleFactor;
            scaleFactor = 1 - position;
            view.setScaleX(scaleFactor);
            view.setScaleY(1);

        } else { // [1, +Infinity)
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

}
