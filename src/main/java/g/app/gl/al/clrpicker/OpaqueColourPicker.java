/*
 * Shows the same colour dialog layout without transparency: the alpha cursor, alpha strip and
 * overlay are hidden, and the result is always fully opaque. Touches on the hue strip and the
 * saturation/brightness square write the shared hsv array, move their cursor and repaint the
 * new-colour swatch. getColor() combines hsv with a fixed alpha. Only OK reports to the listener;
 * the cancel button, dismiss() and any other way of closing give no callback. Cursors are first
 * placed on the first layout pass, once the views have sizes.
 */
package g.app.gl.al.clrpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.launcher.HomeActivity;
import app.launcher.R;

public class OpaqueColourPicker {
    private final AlertDialog dialog;
    private final OpaqueColourPickerListener listener;
    private final View hueView;
    private final SelectColourSqure satBriView;
    private final ImageView hueCursor;
    private final View newColorView;
    private final ImageView targetCursor;
    private final ViewGroup container;
    /**
     * Hue in degrees from 0 to 360, saturation and value from 0 to 1; the touch handlers write it
     * and getColor reads it.
     */
    private final float[] hsv = new float[3];
    private int alpha;
    private int paddingTop;
    private int paddingLeft;

    public OpaqueColourPicker(Context context, int color, OpaqueColourPickerListener listener) {
        this.listener = listener;
        // Only hue, saturation and value are taken from the input and its alpha is discarded,
        // although both swatches first show the colour as given.
        Color.colorToHSV(color, hsv);
        // Fixed in the same offset form ColourPicker uses: 511 shifted by 24 overflows to
        // 0xFF000000, so every result is opaque.
        this.alpha = 255 + 256;
        final View view = LayoutInflater.from(context).inflate(R.layout.gl_clr_picker, null);
        this.hueView = view.findViewById(R.id.ambilwarna_viewHue);
        this.satBriView = (SelectColourSqure) view.findViewById(R.id.ambilwarna_viewSatBri);
        this.hueCursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
        View oldColorView = view.findViewById(R.id.ambilwarna_oldColor);
        this.newColorView = view.findViewById(R.id.ambilwarna_newColor);
        this.targetCursor = (ImageView) view.findViewById(R.id.ambilwarna_target);
        this.container = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
        View alphaCursor = view.findViewById(R.id.ambilwarna_alphaCursor);
        // The shared layout's alpha controls and overlay are hidden; GONE also removes the space
        // they take up.
        alphaCursor.setVisibility(View.GONE);
        View alphaChecker = view.findViewById(R.id.ambilwarna_alphaCheckered);
        alphaChecker.setVisibility(View.GONE);
        View overlay = view.findViewById(R.id.ambilwarna_overlay);
        overlay.setVisibility(View.GONE);
        // Button text colour, background, icon tint and dialog theme come from HomeActivity's
        // shared preferences, each with a fallback.
        int txtColour = HomeActivity.prefs.getInt("DALERTBTNCLR", -15623962);
        view.setBackgroundColor(HomeActivity.prefs.getInt("DALERTBKCLR", Color.WHITE));
        ImageView pointer = (ImageView) view.findViewById(R.id.point_to);
        pointer.setColorFilter(HomeActivity.prefs.getInt("DALERTICCLR", Color.BLACK), PorterDuff.Mode.SRC_ATOP);
        // Seeds the square with the starting hue before any touch.
        satBriView.setHue(getHue());
        oldColorView.setBackgroundColor(color);
        newColorView.setBackgroundColor(color);
        // Read once and later subtracted when view positions become cursor margins.
        this.paddingLeft = this.container.getPaddingLeft();
        this.paddingTop = this.container.getPaddingTop();

        Button cancel = (Button) view.findViewById(R.id.txt_clr_picker_cancel);
        cancel.setTextColor(txtColour);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without telling the listener, whose interface has no cancel callback.
                dialog.cancel();
            }
        });
        Button ok = (Button) view.findViewById(R.id.txt_clr_picker_ok);
        ok.setTextColor(txtColour);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opaque colour before closing.
                OpaqueColourPicker.this.listener.onOk(OpaqueColourPicker.this, getColor());
                dialog.cancel();
            }
        });

        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, move and up are handled; any other action returns false and stays
                // unconsumed.
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                float y = event.getY();
                if (y < 0.f) {
                    y = 0.f;
                }
                if (y > hueView.getMeasuredHeight()) {
                    // Kept just under the height so the hue never reaches 0 from the bottom.
                    y = hueView.getMeasuredHeight() - 0.001f;
                }
                // With a 300 px strip, y 150 gives hue 180; y 0 gives 360, which is folded to 0 to
                // match updateHueCursor.
                float hue = 360.f - 360.f / hueView.getMeasuredHeight() * y;
                if (hue == 360.f) hue = 0.f;
                setHue(hue);
                // Keeps the square's drawn hue in step with the chosen one.
                satBriView.setHue(getHue());
                updateHueCursor();
                newColorView.setBackgroundColor(getColor());
                return true;
            }
        });

        satBriView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                float x = event.getX();
                float y = event.getY();
                // Clamped to the square so saturation and value stay within 0 to 1.
                if (x < 0.f) x = 0.f;
                if (x > satBriView.getMeasuredWidth()) x = satBriView.getMeasuredWidth();
                if (y < 0.f) y = 0.f;
                if (y > satBriView.getMeasuredHeight()) y = satBriView.getMeasuredHeight();
                // With a 200 px square, x 50 gives saturation 0.25, and y 0 gives value 1 at the
                // top.
                setSaturation(1.f / satBriView.getMeasuredWidth() * x);
                setValue(1.f - (1.f / satBriView.getMeasuredHeight() * y));
                updateSatBriCursor();
                newColorView.setBackgroundColor(getColor());
                return true;
            }
        });

        // Created after the listeners are attached; no click can fire before show(), so dialog is
        // assigned whenever the handlers use it.
        dialog = new AlertDialog.Builder(context, HomeActivity.prefs.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)).create();
        dialog.setView(view, 0, 0, 0, 0);
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Before layout, measured sizes are zero, so the cursors are placed on the first layout
        // pass and the listener then removes itself.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHueCursor();
                updateSatBriCursor();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setSaturation(float sat) {
        hsv[1] = sat;
    }

    private void setValue(float val) {
        hsv[2] = val;
    }

    private void updateHueCursor() {
        // Reverses the touch mapping: hue 90 on a 360 px strip gives y 270, and hue 0 gives the
        // full height, which is moved to the top.
        float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360.f);
        if (y == hueView.getMeasuredHeight()) y = 0.f;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        // Subtracts the container padding because margins start inside it while getLeft counts
        // from the container's outer edge.
        layoutParams.leftMargin = hueView.getLeft() - paddingLeft;
        layoutParams.topMargin = (int) (hueView.getTop() + y - Math.floor(hueCursor.getMeasuredHeight() / 2) - paddingTop);
        hueCursor.setLayoutParams(layoutParams);
    }

    private void updateSatBriCursor() {
        // Saturation 1 puts the cursor at the right edge and value 0 at the bottom; half the
        // cursor size is then taken off to centre it.
        float x = getSaturation() * satBriView.getMeasuredWidth();
        float y = (1 - getValue()) * satBriView.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetCursor.getLayoutParams();
        layoutParams.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(targetCursor.getMeasuredWidth() / 2) - paddingLeft);
        layoutParams.topMargin = (int) (satBriView.getTop() + y - Math.floor(targetCursor.getMeasuredHeight() / 2) - paddingTop);
        targetCursor.setLayoutParams(layoutParams);
    }

    private int getColor() {
        // The offset alpha overflows in the shift, leaving 0xFF in the top byte, and the RGB comes
        // from hsv.
        int alphaT = alpha << 24;
        int argb = Color.HSVToColor(hsv);
        argb = argb & 0x00ffffff;
        return alphaT | argb;
    }

    private float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getValue() {
        return hsv[2];
    }

    public void show() {
        dialog.show();
    }

    /**
     * Closes the dialog the same way the cancel button does, with no listener call.
     */
    public void dismiss() {
        dialog.cancel();
    }

    /**
     * Only OK reports a result; no cancel callback exists here.
     */
    public interface OpaqueColourPickerListener {
        void onOk(OpaqueColourPicker dialog, int color);
    }
}
