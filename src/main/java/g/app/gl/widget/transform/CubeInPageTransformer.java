package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zooms In The new Page
 */
public class CubeInPageTransformer implements ViewPager.PageTransformer {

    private float rotationAngle;

    public CubeInPageTransformer() {
        this.rotationAngle = 55;
    }   // Default Rotation Angle

    @Override
    public void transformPage(View view, float pos) {
        int width=view.getWidth();

        if (pos <= -1.0f || pos >= 1.0f) { // Page off screen to left or those are next pages. PageCount off screen to right
            // Hide the page
            view.setAlpha(0);
            // Alpha 0 and INVISIBLE both hide pages a full position or more away.
            view.setVisibility(View.INVISIBLE);
        } else if (pos <= 0.0f) { // Swiping to left side (Next ViewPager View)
            // Setting the pivotX of view to 0 (left margin of screen)
            view.setPivotX(0);  // Set Pivot at Left corner
            // The pivot is on the left edge at mid height. With angle 55, pos -0.5 turns the page
            // -27.5 degrees.
            view.setPivotY(view.getHeight()/2);
            view.setVisibility(View.VISIBLE);
            // pos belongs to (-1, 0]
            view.setRotationY(this.rotationAngle * pos);    // Rotate it in Y-axis depending upon swipe length
            view.setAlpha(pos+1);
            // -pos * width cancels the pager's slide, so the page stays in place while it turns
            // and fades.
            view.setTranslationX(-pos * width); // Take back in the translation to the parent horizontal center so that it gives cool page ZOOM OUT effect
        } else if (pos < 1.0f) { // Swiping to right side (Previous ViewPager View)
            // This side sets no rotation or pivotX, so the view keeps the values it last had.
            view.setAlpha(1-pos);
            view.setPivotY(view.getHeight()/2);
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(-pos * width); // Take back in the translation to the parent horizontal center so that it gives cool page ZOOM OUT effect
        }
    }
}
