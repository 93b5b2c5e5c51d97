/*
 * Shows progress as a pie-shaped slice of a bitmap. init reads the start angle, finish angle,
 * value and drawable resource, and onMeasure lazily decodes that resource and sizes the view to
 * it. onDraw clips the bitmap to a wedge proportional to value/max, stores the result in a cached
 * bitmap and draws it. The cache is rebuilt only when value changes, and setValue and setMax just
 * store numbers, so a new state appears on the next draw.
 */
package ru.ralladex.client.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.android.R;

public class GCircleProgressView extends View {

    private int startAngle = 90;
    private int finishAngle = 90;
    private int value = 0;
    /**
     * Value that the cached bmClipped was built for; it starts at 0, so the first draw with a
     * positive value builds the cache.
     */
    private int drawValue = 0;
    private int max = 100;
    /**
     * Resource id of the progress image. It is 0 until the attributes supply one, and onMeasure
     * decodes its bitmap from this id.
     */
    private int progressDrawable = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF ovalRect = new RectF();

    private Bitmap bmProgress = null;
    private Bitmap bmClipped = null;

    public GCircleProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GCircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null); // turn off hardware acceleration
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GCircleProgressView, defStyle, defStyle);
        try {
            startAngle = ta.getInt(0, startAngle);
            finishAngle = ta.getInt(1, finishAngle);
            value = ta.getInt(2, value);
            progressDrawable = ta.getResourceId(3, progressDrawable);
        } finally {
            ta.recycle();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!this.isInEditMode()) {
            if (bmProgress == null) {
                initBitmap();
            }
            // The view always takes the bitmap's own size and ignores the measure specs.
            setMeasuredDimension(bmProgress.getWidth(), bmProgress.getHeight());
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void onDraw(Canvas canvas) {
        // A value of zero or below draws nothing at all.
        if (value > 0) {
            if (drawValue != value) {
                drawValue = value;
                clipPath.reset();
                // At value == max the path stays empty after reset, so the whole bitmap is copied
                // unclipped.
                if (value != max) {
                    // This is integer arithmetic. For example, value 25, max 100, start 90 and
                    // finish 450 give 25*360/100 = 90 degrees, while both angles at their default
                    // of 90 give a sweep of 0.
                    int sweepAngle = value * (finishAngle - startAngle) / max;

                    // The width serves as the side for both axes, so the oval assumes a square
                    // bitmap.
                    int sideSquare = bmProgress.getWidth(); // Сторона квадрата
                    int centerX = sideSquare / 2, centerY = sideSquare / 2; // Центр квадрата

                    ovalRect.left = centerX - (sideSquare >> 1);
                    ovalRect.top = centerY - (sideSquare >> 1);
                    ovalRect.right = ovalRect.left + sideSquare;
                    ovalRect.bottom = ovalRect.top + sideSquare;

                    int gradus = startAngle;

                    int gradus90 = 90 - gradus;

                    clipPath.setLastPoint(centerX, centerY);

                    float sin = (float) sideSquare * (float) Math.cos(Math.PI / 180) * gradus90;
                    clipPath.lineTo(centerX, sin);

                    clipPath.addArc(ovalRect, gradus, sweepAngle);
                    clipPath.lineTo(centerX, centerY);
                }
                // The previous clipped bitmap is recycled before a new one replaces it, which
                // frees its pixels.
                if (bmClipped != null) {
                    bmClipped.recycle();
                    bmClipped = null;
                }

                // The slice is rendered once into an ARGB bitmap, so later frames with the same
                // value only copy it to the canvas.
                bmClipped = Bitmap.createBitmap(bmProgress.getWidth(), bmProgress.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvasClip = new Canvas(bmClipped);
                if (!clipPath.isEmpty()) {
                    canvasClip.clipPath(clipPath);
                }
                canvasClip.drawBitmap(bmProgress, 0f, 0f, paint);
            }
            canvas.save();
            canvas.drawBitmap(bmClipped, 0f, 0f, paint);
            canvas.restore();
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValue(int value) {
        this.value = value;
    }

    private void initBitmap() {
        bmProgress = BitmapFactory.decodeResource(GameActivity.getInstance().getResources(), progressDrawable);
    }

}
