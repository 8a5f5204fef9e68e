package co.mobiwise.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for co.mobiwise's ProgressLayout (not served): a view that fills the share of its width
 * given by the current progress, 0 to 100.
 */
public class ProgressLayout extends View {

    private final Paint paint = new Paint();
    private int currentProgress;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(129, 199, 132));
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = Math.max(0, Math.min(100, currentProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * currentProgress / 100f, getHeight(), paint);
    }
}
