/*
 * An ImageView that clips its normal drawing to the largest circle centred in the view.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件 (头像): 图片按控件的内切圆裁剪后显示.
 */
public class CircleImageViewPower extends ImageView {

    private final Path circle = new Path();

    public CircleImageViewPower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // Rebuilt on each draw so it follows size changes. A 200×100 view gives a centre of (100,
        // 50) and a radius of 50.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore confine the clip to this draw.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
