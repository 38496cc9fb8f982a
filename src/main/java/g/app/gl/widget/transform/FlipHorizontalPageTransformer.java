package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Flips the pages horizontally
 */
public class FlipHorizontalPageTransformer implements ViewPager.PageTransformer {

    private float rotationAngle;

    public FlipHorizontalPageTransformer() {
        this.rotationAngle = 180;
    }   // Default Rotation Angle

    /**
     * Apply a property transformation to the given page.
     *
     * @param page     Apply the transformation to this page
     * @param position Position of page relative to the current front-and-center
     *                 position of the pager. 0 is front and center. 1 is one full
     *                 page position to the right, and -1 is one page position to the left.
     */
    @Override
    public void transformPage(View page, float position) {
        int width=page.getWidth();

        // A page a full position or more away is hidden with both alpha 0 and INVISIBLE.
        if (position <= -1.0f || position >= 1.0f) { // Page off screen to left or those are next pages. PageCount off screen to right
            // Hide the page
            page.setAlpha(0);
            page.setVisibility(View.INVISIBLE);
        } else if (position <= 0.0f) { // Swiping to left side (Next ViewPager View)
            page.setVisibility(View.VISIBLE);
            // 180 * pos turns the page edge-on at ±0.5 and fully over at ±1. pivotX is never set,
            // so the view's current pivot is used.
            page.setRotationY(this.rotationAngle * position);    // Rotate it in Y-axis depending upon swipe length
            page.setAlpha(position + 1);
            // Cancels the slide so the page flips in place rather than moving across.
            page.setTranslationX(-position * width); // Take back in the translation to the parent horizontal center so that it gives cool page ZOOM OUT effect
            page.setScaleY(1);
        } else if (position < 1.0f) { // Swiping to right side (Previous ViewPager View)
            // At 0.5 the alpha is 0.5 and the page is edge-on, turned 90 degrees.
            page.setAlpha(1 - position);
            page.setVisibility(View.VISIBLE);
            page.setRotationY(this.rotationAngle * position);    // Rotate it in Y-axis depending upon swipe length
            page.setTranslationX(-position * width); // Take back in the translation to the parent horizontal center so that it gives cool page ZOOM OUT effect
            page.setScaleY(1);
        }
    }
}
