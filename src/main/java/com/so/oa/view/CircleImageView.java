/*
 * Draws the view's image as a circle filled by a bitmap shader when the drawable is a
 * BitmapDrawable, and otherwise leaves drawing to the superclass. onMeasure stores the measured
 * width, height and radius, and onDraw and createShader read them back on every draw. The shader
 * is rebuilt on each draw, and its matrix is reused.
 */
package com.so.oa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    private Paint paint = new Paint();
    private Matrix matrix;
    private float width;
    private float height;
    private float radius;


    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    private BitmapShader createShader(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger factor makes the bitmap cover both axes. For example, with a 200x100 view and
        // a 100x100 bitmap, scale is max(2, 1) = 2. There is no translation, so the scaled 200x200
        // bitmap is anchored at the top-left corner.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);
        return bitmapShader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            paint.setShader(createShader(bitmapDrawable));
            // The circle is centred in the measured box with the radius set in onMeasure. Drawing
            // with the shader paint shows only the part of the bitmap inside the circle.
            canvas.drawCircle(width / 2, height / 2, radius, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The radius is half the shorter side, so a 200x100 view gives a radius of 50.
        radius = Math.min(width, height) / 2;
    }
}
