// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): MarkerView,
// a view inflated from a layout that the chart draws at the selected bar. A subclass fills it in
// refreshContent and says by getXOffset/getYOffset where it sits relative to the top of the bar.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Called with the selected entry before the marker is drawn. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /**
     * Horizontal shift in px from the anchor to the marker's left edge (e.g. -getWidth()/2).
     *
     * @param xpos the anchor's x on the chart
     */
    public abstract int getXOffset(float xpos);

    /**
     * Vertical shift in px from the anchor to the marker's top edge (e.g. -getHeight()).
     *
     * @param ypos the anchor's y on the chart
     */
    public abstract int getYOffset(float ypos);

    /** Measures, lays out and draws the marker with its anchor at (posX, posY). */
    public void draw(Canvas canvas, float posX, float posY) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        int save = canvas.save();
        canvas.translate(posX + getXOffset(posX), posY + getYOffset(posY));
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
