/*
 * Checks each home-pager page transformer by applying it once to a fresh, laid-out view at a
 * chosen pager position and then reading the view's properties. The page helper builds that view,
 * so every assertion sees a 1000 by 2000 page whose state comes from exactly one transformPage
 * call. Negative positions are left of centre, zero is centred, and positions of magnitude one or
 * more are off screen. Every comparison uses a zero delta, so the expected floats must match
 * exactly.
 */
package g.app.gl.widget.transform;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home pager's page animations: a page left of, at and right of the centre, and off screen. */
@RunWith(RobolectricTestRunner.class)
public class PageTransformersTest {

    /**
     * Creates a new view on each call so that no property set by an earlier transform leaks into
     * the next assertion.
     */
    private View page(ViewPager.PageTransformer transformer, float position) {
        View view = new View(RuntimeEnvironment.getApplication());
        // An unlaid view reports zero width and height, so the pixel-based expectations below,
        // such as a pivot of 1000 or a translation of 500, depend on this 1000-pixel width.
        view.layout(0, 0, 1000, 2000);
        transformer.transformPage(view, position);
        return view;
    }

    @Test
    public void depthShrinksTheWidthAndFadesBothNeighbours() {
        DepthPageTransformer t = new DepthPageTransformer();
        // Alpha is expected to equal one minus the absolute position here and at 0.25. The page at
        // -0.5 shifts right by 250, a quarter of the width, and the page at 0.25 shifts left by
        // 125, an eighth, so the two sides move in opposite directions.
        View left = page(t, -0.5f);
        assertEquals(0.5f, left.getAlpha(), 0f);
        assertEquals(0.5f, left.getScaleX(), 0f);
        assertEquals(1f, left.getScaleY(), 0f);
        assertEquals(250f, left.getTranslationX(), 0f);
        View right = page(t, 0.25f);
        assertEquals(0.75f, right.getAlpha(), 0f);
        assertEquals(-125f, right.getTranslationX(), 0f);
        assertEquals(1f, page(t, 0f).getAlpha(), 0f);
        // Both edge positions, -1 and 1, are expected to be fully transparent.
        assertEquals(0f, page(t, -1f).getAlpha(), 0f);
        assertEquals(0f, page(t, 1f).getAlpha(), 0f);
    }

    @Test
    public void cubesTurnAboutTheSharedBorder() {
        View outLeft = page(new CubeOutPageTransformer(), -0.5f);
        assertEquals(-45f, outLeft.getRotationY(), 0f);
        // The pivot sits at the right edge (1000) for a left-hand page and at the left edge (0)
        // for a right-hand page, so both turn about the border they share.
        assertEquals(1000f, outLeft.getPivotX(), 0f);
        View outRight = page(new CubeOutPageTransformer(), 0.5f);
        assertEquals(45f, outRight.getRotationY(), 0f);
        assertEquals(0f, outRight.getPivotX(), 0f);
        assertEquals(View.INVISIBLE, page(new CubeOutPageTransformer(), 1f).getVisibility());

        View inLeft = page(new CubeInPageTransformer(), -0.5f);
        assertEquals(-27.5f, inLeft.getRotationY(), 0f);
        assertEquals(500f, inLeft.getTranslationX(), 0f);
        assertEquals(0.5f, inLeft.getAlpha(), 0f);
        assertEquals(0.75f, page(new CubeInPageTransformer(), 0.25f).getAlpha(), 0f);
        assertEquals(View.INVISIBLE, page(new CubeInPageTransformer(), -1f).getVisibility());
    }

    @Test
    public void flipsRotateAndHalveTheHeightAtTheEdge() {
        View flip = page(new FlipPageTransformer(), -0.75f);
        assertEquals(67.5f, flip.getRotationY(), 0f);
        assertEquals(0.875f, flip.getScaleY(), 0f);
        View flipRight = page(new FlipPageTransformer(), 0.25f);
        assertEquals(0.875f, flipRight.getScaleY(), 0f);
        assertEquals(0f, flipRight.getPivotX(), 0f);
        assertEquals(View.INVISIBLE, page(new FlipPageTransformer(), 1.5f).getVisibility());

        View horizontal = page(new FlipHorizontalPageTransformer(), 0.5f);
        assertEquals(90f, horizontal.getRotationY(), 0f);
        assertEquals(-500f, horizontal.getTranslationX(), 0f);
        assertEquals(0.5f, horizontal.getAlpha(), 0f);
    }

    @Test
    public void rotateYZoomsOutAndLeavesOffScreenPagesAlone() {
        View left = page(new RotateYPageTransformer(), -0.5f);
        assertEquals(45f, left.getRotationY(), 0f);
        assertEquals(0.5f, left.getScaleX(), 0f);
        assertEquals(250f, left.getTranslationX(), 0f);
        // Position 2 lies beyond both neighbours, and the expectations are the View defaults of
        // scale 1 and rotation 0, so the page is left as it was.
        View off = page(new RotateYPageTransformer(), 2f);
        assertEquals(1f, off.getScaleX(), 0f);
        assertEquals(0f, off.getRotationY(), 0f);
    }

    @Test
    public void fadesAndZoomsKeepThePageInPlaceWhileItFades() {
        View fade = page(new FadePageTransformer(), 0.5f);
        assertEquals(0.5f, fade.getAlpha(), 0f);
        assertEquals(-500f, fade.getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, page(new FadePageTransformer(), -1f).getVisibility());

        View zoomFadeLeft = page(new ZoomFadePageTransformer(), -0.5f);
        assertEquals(1.5f, zoomFadeLeft.getScaleX(), 0f);
        assertEquals(0.875f, page(new ZoomFadePageTransformer(), 0.5f).getScaleY(), 0f);

        View zoomInRight = page(new ZoomInPageTransformer(), 0.5f);
        assertEquals(1.5f, zoomInRight.getScaleX(), 0f);
        assertEquals(0.5f, page(new ZoomInPageTransformer(), -0.5f).getScaleY(), 0f);

        // At -1 this transformer is expected to keep full alpha and no translation, while at +1
        // alpha drops to 0, so the two edges are handled differently.
        View zoomLeft = page(new ZoomPageTransformer(), -1f);
        assertEquals(1f, zoomLeft.getAlpha(), 0f);
        assertEquals(0f, zoomLeft.getTranslationX(), 0f);
        View zoomRight = page(new ZoomPageTransformer(), 0.5f);
        assertEquals(0.875f, zoomRight.getScaleX(), 0f);
        assertEquals(0f, page(new ZoomPageTransformer(), 1f).getAlpha(), 0f);
    }
}
