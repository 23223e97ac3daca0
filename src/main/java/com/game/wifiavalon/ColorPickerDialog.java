/*
 * Shows a color wheel in a dialog and reports the chosen color through OnColorPickedListener. The
 * dialog wraps its caller's listener so that reporting a color also dismisses it, and hands that
 * wrapper to a ColorWheelView that does all drawing and touch handling. Touching anywhere off the
 * center dot turns the touch angle into a color with colorAt and shows it in the dot. Pressing the
 * dot and lifting while still on it confirms that color. colorAt also serves callers directly, and
 * randomColor uses it to pick a color from the same gradient.
 */
package com.game.wifiavalon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.game.config.ScreenSettings;

import java.util.Random;

public class ColorPickerDialog extends Dialog {
    private OnColorPickedListener listener;
    private int initialColor;
    /**
     * Red sits at both ends so the gradient closes into a loop: angle 0 and a full turn give the
     * same color, and the sweep shader shows no seam.
     */
    private final static int[] GRADIENT_COLORS = new int[] { Color.RED,
            Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW,
            Color.RED };

    /**
     * Picks a uniform point in [0, 1) along the gradient, so the result is always a blend of two
     * neighbouring listed colors; since each listed color is opaque, alpha stays 255.
     */
    public static int randomColor() {
        return colorAt(new Random().nextFloat());
    }

    /**
     * Maps t onto the six equal segments between the seven gradient colors and blends the two ends
     * of its segment channel by channel; t at or below 0 and at or above 1 both return red.
     * Example: t = 0.25 gives scaledT 1.5 and index 1, so magenta and blue mix at 0.5, and red
     * becomes 255 + round(-127.5) = 128, giving ARGB (255, 128, 0, 255).
     */
    public static int colorAt(float t) {
        int argb;
        if (t <= 0)
            return GRADIENT_COLORS[0];
        else if (t >= 1)
            return GRADIENT_COLORS[GRADIENT_COLORS.length - 1];
        // Because t < 1 here, scaledT stays below 6, so index is at most 5 and index + 1 never
        // passes the last slot.
        float scaledT = t * (GRADIENT_COLORS.length - 1);
        int index = (int) scaledT;
        int color0 = GRADIENT_COLORS[index];
        int color1 = GRADIENT_COLORS[index + 1];
        // t is reused as the fraction within the segment, from 0 at color0 up to just under 1.
        t = scaledT - index;
        int a0 = Color.alpha(color0);
        int a = lerpChannel(a0, Color.alpha(color1), t);
        int r0 = Color.red(color0);
        int r = lerpChannel(r0, Color.red(color1), t);
        int g0 = Color.green(color0);
        int g = lerpChannel(g0, Color.green(color1), t);
        int b0 = Color.blue(color0);
        int b = lerpChannel(b0, Color.blue(color1), t);
        argb = Color.argb(a, r, g, b);

        return argb;
    }

    private static int lerpChannel(int start, int stop, float t) {

        // Adds the rounded share of the difference to start, so t = 0 returns start exactly and
        // the result stays between the two channel values.
        return start + Math.round((stop - start) * t);
    }

    public interface OnColorPickedListener {
        public void onColorPicked(int color);
    }

    public ColorPickerDialog(Context context, OnColorPickedListener l, int c) {
        super(context);

        listener = l;
        initialColor = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper forwards the pick and then closes the dialog, so the wheel view needs no
        // reference to the dialog.
        OnColorPickedListener l2 = new OnColorPickedListener() {
            public void onColorPicked(int color) {
                listener.onColorPicked(color);
                dismiss();
            }
        };
        Context context = getContext();
        View view = new ColorWheelView(context, l2, initialColor);

        setContentView(view);
        setTitle("Pick a Color");
    }

    /**
     * Draws the ring centered in the view with the current color as a filled dot in the middle.
     * While a press that began on the dot is in progress, a stroked halo surrounds the dot,
     * brighter while the finger is still over it.
     */
    private static class ColorWheelView extends View {

        private RectF ringRect;
        private OnColorPickedListener listener;
        private Paint ringPaint;
        private Paint dotPaint;
        private float centerX;
        private float centerY;
        private float innerRadius;
        /**
         * True only for a gesture whose down event hit the center dot; such gestures confirm the
         * color rather than change it.
         */
        private boolean downInside;
        /**
         * Whether the finger of a center gesture is currently over the dot; it sets the halo's
         * alpha in onDraw.
         */
        private boolean pressed;

        ColorWheelView(Context context, OnColorPickedListener l, int color) {
            super(context);
            listener = l;
            // The sweep is centered on the origin because onDraw first translates the canvas to
            // the view center; null positions spread the seven colors evenly around the circle.
            Shader s = new SweepGradient(0, 0, GRADIENT_COLORS, null);
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setShader(s);
            ringPaint.setStyle(Paint.Style.STROKE);
            float strokeWidth = ScreenSettings.speed * 64.0F;
            ringPaint.setStrokeWidth(strokeWidth);

            dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dotPaint.setColor(color);
            float w = 10 * ScreenSettings.speed;
            dotPaint.setStrokeWidth(w);
            centerX = 200 * ScreenSettings.speed;
            centerY = 200 * ScreenSettings.gain;

            innerRadius = ScreenSettings.speed * 64.0F;
            // Subtracting half the stroke makes the ring's outer edge meet the left and right
            // edges of the measured width; the radius uses only the x scale, while centerY uses
            // gain.
            float radius = centerX - ringPaint.getStrokeWidth() * .5f;
            ringRect = new RectF(-radius, -radius, radius, radius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float x = centerX;

            float y = centerY;

            canvas.translate(x, y);

            canvas.drawOval(ringRect, ringPaint);
            canvas.drawCircle(0, 0, innerRadius, dotPaint);
            if (downInside) {
                // The color is saved before setAlpha alters it and put back with setColor
                // afterwards, so the next filled dot keeps its real alpha; the style goes back to
                // FILL for the same reason.
                int color = dotPaint.getColor();
                dotPaint.setStyle(Paint.Style.STROKE);
                if (pressed)
                    dotPaint.setAlpha(0xFF);
                else
                    dotPaint.setAlpha(0x80);
                canvas.drawCircle(0, 0, innerRadius + dotPaint.getStrokeWidth(),
                        dotPaint);
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(color);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Parent measure specs are ignored; the size is twice the center coordinates, so the
            // ring and dot sit in the middle.
            int w = (int) (200 * ScreenSettings.speed * 2);
            int h = (int) (200 * ScreenSettings.gain * 2);
            setMeasuredDimension(w, h);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - centerX;
            float y = event.getY() - centerY;
            // Only points within innerRadius count as the center; every other point, including
            // beyond the ring, counts as a ring touch.
            boolean inCenter = Math.sqrt(x * x + y * y) <= innerRadius;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downInside = inCenter;
                if (inCenter) {
                    pressed = true;
                    invalidate();
                    break;
                }
                // A touch on the ring falls through and picks a color at once
            case MotionEvent.ACTION_MOVE:
                if (downInside) {
                    if (pressed != inCenter) {
                        pressed = inCenter;
                        invalidate();
                    }
                } else {
                    // atan2 on screen coordinates, where y grows downward, grows clockwise from
                    // the positive x axis, the same way round as the sweep shader, so dividing by
                    // 2π and wrapping negatives into [0, 1) gives the color under the finger.
                    // Example: straight down gives π/2, so t = 0.25, the magenta–blue blend.
                    float angle = (float) Math.atan2(y, x);
                    angle = angle / 6.283185F;
                    if (angle < 0) {
                        angle = angle + 1;
                    }
                    int color = colorAt(angle);
                    dotPaint.setColor(color);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downInside) {

                    if (inCenter) {
                        // Only a lift still over the dot confirms; sliding off first cancels the
                        // pick but keeps the shown color.
                        listener.onColorPicked(dotPaint.getColor());
                    }
                    downInside = false;
                    invalidate();
                }
                break;

            }
            // Returning true for every event keeps the view receiving the rest of each gesture.
            return true;
        }
    }
}
