package g.app.gl.widget.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FlipPageTransformer implements ViewPager.PageTransformer {

    private float rotationAngle;

    public FlipPageTransformer() {
        this.rotationAngle = -90;
    }   // Default Rotation Angle

    @Override
    public void transformPage(View view, float pos) {
        int width=view.getWidth();

        if (pos <= -1.0f || pos >= 1.0f) { // Page off screen to left or those are next pages. PageCount off screen to right
            // Hide the page
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
        } else if (pos <= -0.5f) { // Swiping to left side (Next ViewPager View)
            view.setVisibility(View.VISIBLE);
            // The left page pivots on its right edge. -90 * pos turns it 45 degrees at -0.5 and 90
            // degrees, edge-on, at -1.
            view.setPivotX(width);
            view.setPivotY(view.getHeight()/2);
            view.setRotationY(rotationAngle * pos);    // Rotate it in Y-axis depending upon swipe length
            view.setAlpha(pos+1);
            view.setScaleY((float) (0.5 + (-pos * 0.5)));   // Change Scale depending upon swipe length
        } else if (pos <= 0.0f) { // Swiping to left side (Next ViewPager View)
            view.setPivotX(width);
            view.setPivotY(view.getHeight()/2);
            view.setVisibility(View.VISIBLE);
            // pos belongs to (-0.5, 0]
            view.setRotationY(this.rotationAngle * pos);    // Rotate it in Y-axis depending upon swipe length
            // Meets the outer band at 0.75 when pos is -0.5, so the scale has no jump.
            view.setScaleY((float) (1- (-pos * 0.5)));   // Change Scale depending upon swipe length
            view.setAlpha(pos+1);
        } else if (pos <= 0.5f) { // Swiping to right side (Previous ViewPager View)
            // The right page pivots on its left edge. At pos 0.5 it is turned -45 degrees, with
            // alpha 0.5 and scaleY 0.75.
            view.setPivotX(0);  // Set Pivot at Left corner
            view.setPivotY(view.getHeight()/2);
            view.setVisibility(View.VISIBLE);
            view.setRotationY(this.rotationAngle * pos);    // Rotate it in Y-axis depending upon swipe length
            view.setAlpha(1-pos);
            view.setScaleY((float) (1-(pos * 0.5))); // Change Scale depending upon swipe length
        } else if (pos < 1.0f) { // Swiping to right side (Previous ViewPager View)
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1-pos);
            view.setPivotX(0);
            view.setPivotY(view.getHeight()/2);
            view.setRotationY(this.rotationAngle * pos);
            view.setScaleY((float) (0.5+(pos * 0.5)));
        }
    }
}
