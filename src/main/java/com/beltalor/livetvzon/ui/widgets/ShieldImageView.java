/*
 * Displays an image clipped to a shield outline, then strokes that outline twice on top of it.
 * onSizeChanged rebuilds the path from fractions of the new width and height. onDraw clips the
 * image to the path, then draws a wide stroke and a narrower one over it. The path is the only
 * shared state, so it stays empty until the first size change.
 */
package com.beltalor.livetvzon.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ShieldImageView extends AppCompatImageView {

    private final Path shieldPath  = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShieldImageView(Context context) { super(context); init(); }
    public ShieldImageView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public ShieldImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(); }

    private void init() {
        // Center-crop fills the whole view with the image before the clip, so the shield has no
        // empty corners.
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        shadowPaint.setStyle(Paint.Style.STROKE);
        // dp scales by screen density; at density 2.0 this stroke is 6.4 px wide and the border
        // below is 2.8 px.
        shadowPaint.setStrokeWidth(dp(3.2f));
        shadowPaint.setColor(Color.parseColor("#243B35"));

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1.4f));
        borderPaint.setColor(Color.parseColor("#D7C46F"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change because every point is a fraction of w and h.
        makeShieldPath(w, h);
    }

    private void makeShieldPath(int w, int h) {
        shieldPath.reset();

        // For a 200×300 view the apex sits at (100, 9) and the top corners at (172, 39) and (28,
        // 39).
        shieldPath.moveTo(w * .50f, h * .03f);
        shieldPath.lineTo(w * .86f, h * .13f);
        shieldPath.lineTo(w * .86f, h * .50f);

        // The right side curves down to the bottom tip, which is (100, 288) for a 200×300 view;
        // the next curve mirrors it back up the left side.
        shieldPath.quadTo(
                w * .86f, h * .73f,
                w * .50f, h * .96f
        );

        shieldPath.quadTo(
                w * .14f, h * .73f,
                w * .14f, h * .50f
        );

        shieldPath.lineTo(w * .14f, h * .13f);
        shieldPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore limit the clip to the image, because strokes are centred on the path
        // and the clip would cut off their outer half.
        int count = canvas.save();
        canvas.clipPath(shieldPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);

        // The wider stroke goes first so the thinner one shows along its middle.
        canvas.drawPath(shieldPath, shadowPaint);
        canvas.drawPath(shieldPath, borderPaint);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
