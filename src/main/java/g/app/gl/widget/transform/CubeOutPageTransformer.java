package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CubeOutPageTransformer implements ViewPager.PageTransformer {

    private float rotationAngle;

    public CubeOutPageTransformer() {
        this.rotationAngle = 90;
    }   // Default Rotation Angle

    @Override
    public void transformPage(View view, float pos) {
        int width=view.getWidth();

        // Only visibility is changed here. Alpha is never touched.
        if (pos <= -1.0f) { // Page off screen to left
            view.setVisibility(View.INVISIBLE);
        } else if (pos <= 0.0f) { // Swiping to left side (Previous ViewPager View)
            view.setVisibility(View.VISIBLE);
            // The left page pivots on its right edge and the right page on its left edge. Both
            // turn about their shared border. At pos -0.5 the turn is -45 degrees.
            view.setPivotX(width);
            view.setPivotY(view.getHeight()/2);
            view.setRotationY(this.rotationAngle * pos);    // Rotate it in Y-axis depending upon swipe length
        } else if (pos < 1.0f) { // Swiping to right side (Next ViewPager View)
            view.setPivotX(0);
            view.setPivotY(view.getHeight()/2);
            view.setVisibility(View.VISIBLE);
            view.setRotationY(this.rotationAngle * pos);
        } else { // This page is off screen to the right
            view.setVisibility(View.INVISIBLE);
        }
    }
}
