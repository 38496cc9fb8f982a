/*
 * Shows an alert dialog where the user picks an ARGB colour from a vertical hue strip, a
 * saturation/brightness square and a horizontal alpha strip, then reports it through
 * ColourPickerListener. The choice lives in the shared hsv array plus the alpha field; every touch
 * handler writes them and getColor() combines them. Alpha is kept with 256 added, and the left
 * shift by 24 drops that extra bit. Each touch handler clamps the touch to its view, updates the
 * state, moves its cursor and repaints the new-colour swatch. Cursor placement needs measured
 * sizes, so the first positioning waits for a layout pass, and show() displays the dialog.
 */
package g.app.gl.al.clrpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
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

public class ColourPicker {
    private final AlertDialog dialog;
    private final ColourPickerListener listener;
    private final View hueView;
    private final SelectColourSqure satBriView;
    private final ImageView hueCursor;
    private final View newColorView;
    private final ImageView targetCursor;
    private final ViewGroup container;
    private final ImageView alphaCursor;
    private final View overlay;
    private final ImageView alphaChecker;
    /**
     * Hue in degrees from 0 to 360, saturation and value from 0 to 1; together with alpha this is
     * the only record of the chosen colour.
     */
    private final float[] hsv = new float[3];
    private Context context;
    /**
     * Alpha plus 256, so 256 to 511 stands for 0 to 255; shifting by 24 in getColor discards the
     * 256 bit.
     */
    private int alpha;
    /**
     * Pixels the alpha cursor is pulled left from its computed spot, 3dp converted for this
     * screen.
     */
    private int cursorOffset;
    /**
     * Container padding, taken off child positions when they are turned into cursor margins.
     */
    private int paddingTop;
    private int paddingLeft;

    public ColourPicker(Context context, int color, ColourPickerListener listener) {
        this.listener = listener;
        this.context = context;
        Color.colorToHSV(color, hsv);
        // Stores alpha in the offset form, so an opaque starting colour gives 511.
        alpha = Color.alpha(color) + 256;
        final View view = LayoutInflater.from(this.context).inflate(R.layout.gl_clr_picker, null);
        this.hueView = view.findViewById(R.id.ambilwarna_viewHue);
        this.satBriView = (SelectColourSqure) view.findViewById(R.id.ambilwarna_viewSatBri);
        this.hueCursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
        View oldColorView = view.findViewById(R.id.ambilwarna_oldColor);
        this.newColorView = view.findViewById(R.id.ambilwarna_newColor);
        this.targetCursor = (ImageView) view.findViewById(R.id.ambilwarna_target);
        this.container = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
        this.overlay = view.findViewById(R.id.ambilwarna_overlay);
        this.alphaCursor = (ImageView) view.findViewById(R.id.ambilwarna_alphaCursor);
        this.alphaChecker = (ImageView) view.findViewById(R.id.ambilwarna_alphaCheckered);
        this.cursorOffset = dpToPx(this.context, 3);
        // Dialog colours and theme come from HomeActivity's shared preferences, each with a
        // fallback default.
        int txtColour = HomeActivity.prefs.getInt("DALERTBTNCLR", -15623962);
        view.setBackgroundColor(HomeActivity.prefs.getInt("DALERTBKCLR", Color.WHITE));
        ImageView pointer = (ImageView) view.findViewById(R.id.point_to);
        pointer.setColorFilter(HomeActivity.prefs.getInt("DALERTICCLR", Color.BLACK), PorterDuff.Mode.SRC_ATOP);
        // Seeds the square with the starting hue so it draws correctly before any touch.
        satBriView.setHue(getHue());
        // The old swatch keeps the starting colour while the new swatch follows each edit.
        oldColorView.setBackgroundColor(color);
        newColorView.setBackgroundColor(color);
        // Read once here, so later padding changes are not picked up by the cursor math.
        this.paddingLeft = container.getPaddingLeft();
        this.paddingTop = container.getPaddingTop();

        Button cancel = (Button) view.findViewById(R.id.txt_clr_picker_cancel);
        cancel.setTextColor(txtColour);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel fires only from this button; dismissing the dialog any other way does
                // not call it.
                ColourPicker.this.listener.onCancel(ColourPicker.this);
                dialog.cancel();
            }
        });
        Button ok = (Button) view.findViewById(R.id.txt_clr_picker_ok);
        ok.setTextColor(txtColour);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the combined ARGB colour, alpha included, before closing.
                ColourPicker.this.listener.onOk(ColourPicker.this, getColor());
                dialog.cancel();
            }
        });

        hueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, move and up are handled; returning false for any other action, such
                // as cancel, leaves it unconsumed.
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                float y = event.getY();
                if (y < 0.f) {
                    y = 0.f;
                }
                // Clamped just below the height so the hue stays a little above 0 instead of
                // reaching it.
                if (y > hueView.getMeasuredHeight()) {
                    y = hueView.getMeasuredHeight() - 0.001f;
                }
                // Maps the top to 360 and the bottom toward 0. With a height of 300, y 150 gives
                // 180, and y 0 gives 360, which the next line folds to 0.
                float hue = 360.f - 360.f / hueView.getMeasuredHeight() * y;
                if (hue == 360.f) hue = 0.f;
                setHue(hue);
                // The square redraws for the new hue, and the overlay is rebuilt because its
                // colour also depends on hue.
                satBriView.setHue(getHue());
                updateHueCursor();
                newColorView.setBackgroundColor(getColor());
                updateOverlay();
                return true;
            }
        });
        alphaChecker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                float x = event.getX();
                // x is floored at 1 so the minimum alpha is just above the 256 offset.
                if (x <= 1f) x = 1f;
                if (x > alphaChecker.getMeasuredWidth()) x = alphaChecker.getMeasuredWidth() - 0.001f;
                // Yields the offset form. With a width of 255, x 128 gives 384, which keeps alpha
                // 128 after the shift, and the right end gives 511, opaque.
                int alphaT = Math.round(255.f / alphaChecker.getMeasuredWidth() * x + 256f);
                if (alphaT == 255) alphaT = 0;
                setAlpha(alphaT);
                updateAlphaCursor();
                // Shifting the offset value drops the 256 bit and leaves alpha in the top byte;
                // since & binds tighter than |, getColor() is masked to RGB before the OR.
                alphaT = alphaT << 24;
                int color = alphaT | getColor() & 0x00ffffff;
                newColorView.setBackgroundColor(color);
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
                if (x < 0.f) x = 0.f;
                if (x > satBriView.getMeasuredWidth()) x = satBriView.getMeasuredWidth();
                if (y < 0.f) y = 0.f;
                if (y > satBriView.getMeasuredHeight()) y = satBriView.getMeasuredHeight();
                // Left to right is saturation 0 to 1, top to bottom is value 1 to 0; with a width
                // of 200, x 50 gives saturation 0.25.
                setSaturation(1.f / satBriView.getMeasuredWidth() * x);
                setValue(1.f - (1.f / satBriView.getMeasuredHeight() * y));
                updateSatBriCursor();
                newColorView.setBackgroundColor(getColor());
                updateOverlay();
                return true;
            }
        });

        // Built after the listeners but before any click can fire, so the handlers' dialog
        // reference is set by the time they use it.
        dialog = new AlertDialog.Builder(this.context, HomeActivity.prefs.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)).create();
        dialog.setView(view, 0, 0, 0, 0);
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Measured sizes are zero until layout, so cursors and overlay are placed on the first
        // layout pass; the listener then removes itself so this runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHueCursor();
                updateSatBriCursor();
                updateAlphaCursor();
                updateOverlay();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private int dpToPx(Context context, int dp) {
        // Scales dp by the display density; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    private void updateHueCursor() {
        // Inverse of the hue touch mapping: hue 180 on a 300 px strip gives y 150, while hue 0
        // gives the full height, which is folded to the top because the touch handler turns the
        // top into 0.
        float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360.f);
        if (y == hueView.getMeasuredHeight()) y = 0.f;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        // Margins count from inside the container padding, so the padding is taken off a left edge
        // measured from the container's outer edge.
        layoutParams.leftMargin = hueView.getLeft() - paddingLeft;
        // Half the cursor height is subtracted to centre it on y; the integer division has already
        // rounded down.
        layoutParams.topMargin = (int) (hueView.getTop() + y - Math.floor(hueCursor.getMeasuredHeight() / 2) - paddingTop);
        hueCursor.setLayoutParams(layoutParams);
    }

    private void setSaturation(float sat) {
        hsv[1] = sat;
    }

    private void updateSatBriCursor() {

        // Saturation 0.5 on a 200 px square puts the cursor at x 100; value 1 puts it at the top.
        float x = getSaturation() * satBriView.getMeasuredWidth();
        float y = (1 - getValue()) * satBriView.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetCursor.getLayoutParams();
        layoutParams.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(targetCursor.getMeasuredWidth() / 2) - paddingLeft);
        layoutParams.topMargin = (int) (satBriView.getTop() + y - Math.floor(targetCursor.getMeasuredHeight() / 2) - paddingTop);
        targetCursor.setLayoutParams(layoutParams);
    }

    private void setValue(float val) {
        hsv[2] = val;
    }

    private void updateAlphaCursor() {
        // Pixels per alpha step. Subtracting 256 below undoes the stored offset.
        float x = alphaChecker.getMeasuredWidth() / 255.f;
        RelativeLayout.LayoutParams alphaLayoutParams = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
        // Alpha 128 on a 255 px strip gives x 128, which is then moved left by cursorOffset and
        // turned into a container margin.
        alphaLayoutParams.leftMargin = (int) (x * (getAlpha() - 256f)) - cursorOffset + alphaChecker.getLeft() - paddingLeft;
        alphaCursor.setLayoutParams(alphaLayoutParams);
    }

    private int getColor() {
        // The shift overflows the offset bit away: 384 becomes 0x80000000, which is alpha 128.
        int alphaT = alpha << 24;
        // HSVToColor returns an opaque colour, so only its RGB bytes are kept.
        int argb = Color.HSVToColor(hsv);
        argb = argb & 0x00ffffff;
        return alphaT | argb;
    }

    private float getHue() {
        return hsv[0];
    }

    private float getAlpha() {
        return alpha;
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getValue() {
        return hsv[2];
    }

    private void updateOverlay() {
        // RIGHT_LEFT puts the current opaque colour at the right end and fades it to transparent
        // at the left, the same direction in which the alpha strip maps its right end to opaque.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.RIGHT_LEFT;

        int[] colors = {Color.HSVToColor(hsv), Color.TRANSPARENT};
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        overlay.setBackground(gradientDrawable);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Callbacks from the OK button, which carries the ARGB result, and from the cancel button.
     */
    public interface ColourPickerListener {
        void onOk(ColourPicker dialog, int color);

        void onCancel(ColourPicker dialog);
    }
}
