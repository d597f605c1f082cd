/*
 * Stand-in for com.kofigyan.stateprogressbar.StateProgressBar (the StateProgressBar library, not
 * served by any registry). Written from ClothAdapter's calls only: a plain View that draws one
 * numbered circle per state, joined by a bar, with each state's label under it, in the colours set.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE, TWO, THREE, FOUR
    }

    private static final int BACKGROUND_COLOR = Color.parseColor("#BDBDBD");
    private static final int NUMBER_BACKGROUND_COLOR = Color.parseColor("#808080");

    private String[] stateDescriptionData = new String[0];
    private int currentStateNumber = 1;
    private boolean allStatesCompleted;
    private int foregroundColor = Color.parseColor("#009688");
    private int stateNumberForegroundColor = Color.parseColor("#EEEEEE");
    private int stateDescriptionColor = NUMBER_BACKGROUND_COLOR;
    private int currentStateDescriptionColor = Color.parseColor("#009688");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float textSize;

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
    }

    public void setStateDescriptionData(String[] stateDescriptionData) {
        this.stateDescriptionData = stateDescriptionData;
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        currentStateNumber = stateNumber.ordinal() + 1;
        invalidate();
    }

    public void setAllStatesCompleted(boolean allStatesCompleted) {
        this.allStatesCompleted = allStatesCompleted;
        invalidate();
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setStateNumberForegroundColor(int color) {
        stateNumberForegroundColor = color;
        invalidate();
    }

    public void setStateDescriptionColor(int color) {
        stateDescriptionColor = color;
        invalidate();
    }

    public void setCurrentStateDescriptionColor(int color) {
        currentStateDescriptionColor = color;
        invalidate();
    }

    private int stateCount() {
        return Math.max(stateDescriptionData.length, StateNumber.values().length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * radius + 2 * textSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = stateCount();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            int state = i + 1;
            boolean reached = allStatesCompleted || state <= currentStateNumber;
            float cx = getPaddingLeft() + cellWidth * i + cellWidth / 2;
            if (i > 0) {
                // the bar from the previous state to this one
                paint.setColor(reached ? foregroundColor : BACKGROUND_COLOR);
                paint.setStrokeWidth(radius / 3);
                canvas.drawLine(cx - cellWidth + radius, cy, cx - radius, cy, paint);
            }
            paint.setColor(reached ? foregroundColor : BACKGROUND_COLOR);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(reached ? stateNumberForegroundColor : NUMBER_BACKGROUND_COLOR);
            canvas.drawText(String.valueOf(state), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            if (i < stateDescriptionData.length) {
                paint.setColor(state == currentStateNumber ? currentStateDescriptionColor : stateDescriptionColor);
                canvas.drawText(stateDescriptionData[i], cx, cy + radius + textSize * 1.5f, paint);
            }
        }
    }
}
