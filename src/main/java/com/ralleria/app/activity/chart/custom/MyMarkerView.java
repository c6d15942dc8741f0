package com.ralleria.app.activity.chart.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.ralleria.app.R;

import java.text.DecimalFormat;

/**
 * Bubble shown above a tapped bar with the bar's value. The layout must hold a TextView with id
 * tv_content.
 */
public class MyMarkerView extends MarkerView {

    /** Whole numbers show without decimals, others with up to two, e.g. 12 and 12.5. */
    private static final DecimalFormat FORMAT = new DecimalFormat("#,##0.##");

    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(FORMAT.format(e.getVal()));
    }

    /** Centres the bubble horizontally on the bar. */
    @Override
    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    /** Places the bubble just above the value. */
    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
