/*
 * Paints a single rectangle whose colour at each point is the product of two gradients: white to
 * the current pure hue from left to right, and white to black from top to bottom. Only the hue
 * changes; setHue stores it and asks for a redraw.
 */
package g.app.gl.al.clrpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of the colour pickers for one hue: saturation grows from left to
 * right and value from bottom to top, as the pickers' touch handlers read it.
 */
public class SelectColourSqure extends View {
    private final Paint paint = new Paint();
    /**
     * HSV with saturation and value fixed at 1, so HSVToColor always gives the fully bright, fully
     * saturated hue.
     */
    private final float[] colour = {0f, 1f, 1f};

    public SelectColourSqure(Context context) {
        super(context);
    }

    public SelectColourSqure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHue(float hue) {
        colour[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // White to the pure hue across, multiplied by white to black downwards.
        Shader value = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f, Color.WHITE, Color.HSVToColor(colour), Shader.TileMode.CLAMP);
        // Multiplying gives white at the top left, the pure hue at the top right and black along
        // the bottom; the shaders are rebuilt from the measured size on every draw, so a resize
        // needs no extra work.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), paint);
    }
}
