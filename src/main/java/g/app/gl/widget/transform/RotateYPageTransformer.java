package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Rotate View along Y-Axis and gives zoom out effects
 */
public class RotateYPageTransformer implements ViewPager.PageTransformer {

    private float rotationAngle;

    public RotateYPageTransformer() {
        this.rotationAngle = -90.0f;
    }   // Default Rotation Angle

    @Override
    public void transformPage(View view, float pos) {
        int width=view.getWidth();

        if (pos <= -1.0f) { // Page off screen to left
            // Off-screen pages are left untouched and keep whatever rotation and scale they last
            // had.
            return;
        } else if (pos <= 0.0f) { // Swiping to left side (Previous ViewPager View)
            // -90 * pos: at -0.5 the page turns 45 degrees, and it reaches 90 degrees, edge-on, as
            // it leaves.
            view.setRotationY(this.rotationAngle * pos);
            // width/2 is integer division, so an odd width drops half a pixel.
            view.setTranslationX(width/2 * -pos); // Take back in the translation to the parent horizontal center so that it gives cool page ZOOM OUT effect
            // At pos -0.5 the page is half as wide. Height is not scaled.
            float scaleFactor = (pos + 1);
            view.setScaleX(scaleFactor);    // Do Zoom Out
            view.setScaleY(1);
        } else if (pos < 1.0f) { // Swiping to right side (Next ViewPager View)
            view.setRotationY(this.rotationAngle * pos);
            view.setTranslationX(width/2 * -pos);   // Take back in the translation to the parent horizontal center so that it gives cool page ZOOM OUT effect
            float scaleFactor = 1 - pos;
            view.setScaleX(scaleFactor);    // Do Zoom Out
            view.setScaleY(1);
        } else { // This page is off screen to the right
            return;
        }
    }
}
