/*
 * Page transition that stacks the two pages at the center. The outgoing page shrinks and fades,
 * while the incoming page shrinks from oversized and fades in.
 */
package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomInPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float pos) {
        int width = view.getWidth();

        // Pages a full width or more from center are hidden and fully transparent.
        if (pos <= -1.0f || pos >= 1.0f) {
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
        } else if (pos <= 0.0f) {
            view.setVisibility(View.VISIBLE);
            //pos belongs to(-1, 0]
            float scaleFactor = 1 + pos;
            // Alpha and scale share 1+pos. At pos -0.5 the page is half size and half opaque.
            view.setAlpha(scaleFactor);
            // Shifting by -pos*width cancels the pager's own slide, so the page stays centered.
            view.setTranslationX(-pos * width); //Take back in the translation to the parent
                                                //horizontal center so that it gives cool page
                                                //ZOOM OUT effect
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (pos < 1.0f) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1 - pos);
            view.setTranslationX(-pos * width);
            // At pos 0.5 the scale is 1.5 and alpha 0.5, so the page shrinks toward 1 as it
            // arrives.
            float scaleFactor = 1 + pos;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
