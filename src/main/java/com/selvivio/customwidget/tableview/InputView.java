/*
 * Builds a horizontal form row from a layout resource and configures its children once from XML
 * attributes read in the constructor. The title, edit box and action image are found by id after
 * inflation, so the layout must hold those ids with matching view types. Afterwards, code writes
 * the value with setTextValue, reads it trimmed, and can reveal the action image by giving it a
 * click listener.
 */
package com.selvivio.customwidget.tableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivio.customwidget.R;
import com.selvivio.customwidget.textview.ClearableEditText;

/**
 * Form row whose value is typed: a title, the edit box and an optional action image at the end
 * (e.g. to pick a contact or look up the place).
 */
public class InputView extends LinearLayout {
    private final TextView mTvTitle;
    private final ClearableEditText mEtText;
    private final ImageView mIvRightImage;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default padding applies only when no side has any; setting a single side in XML
        // keeps the other sides at zero.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int space16 = getResources().getDimensionPixelSize(R.dimen.space_16);
            int space12 = getResources().getDimensionPixelSize(R.dimen.space_12);
            setPadding(space16, space12, space16, space12);
        }
        if (getBackground() == null) {
            // The default row color is used only when the XML sets no background.
            setBackgroundResource(R.color.widget_row_normal);
        }
        // Inflating must come before the findViewById calls; the inflated views become children of
        // this row.
        LayoutInflater.from(context).inflate(R.layout.widget_input_view, this, true);
        mTvTitle = (TextView) findViewById(R.id.widget_input_title);
        mEtText = (ClearableEditText) findViewById(R.id.widget_input_text);
        mIvRightImage = (ImageView) findViewById(R.id.widget_input_right_image);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.inputView);
        try {
            mTvTitle.setText(a.getString(R.styleable.inputView_table_title));
            // -1 marks the attribute as absent, and then the title keeps its width from the
            // layout. A width of zero is applied.
            int titleWidth = a.getDimensionPixelSize(R.styleable.inputView_table_title_width, -1);
            if (titleWidth >= 0) {
                mTvTitle.getLayoutParams().width = titleWidth;
            }
            // 0 is read as unset, so the input type from the layout stays.
            int inputType = a.getInt(R.styleable.inputView_android_inputType, 0);
            if (inputType != 0) {
                mEtText.setInputType(inputType);
            }
            int maxLength = a.getInt(R.styleable.inputView_android_maxLength, -1);
            if (maxLength >= 0) {
                // This replaces any filters set in the layout instead of adding to them.
                mEtText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            mEtText.setHint(a.getString(R.styleable.inputView_table_text_hint));
            String text = a.getString(R.styleable.inputView_table_text);
            if (text != null) {
                // Going through setTextValue places the cursor after the initial text too.
                setTextValue(text);
            }
            Drawable rightImage = a.getDrawable(R.styleable.inputView_right_image);
            if (rightImage != null) {
                mIvRightImage.setImageDrawable(rightImage);
                mIvRightImage.setVisibility(VISIBLE);
            }
        } finally {
            // Recycling in finally returns the array even when reading an attribute throws.
            a.recycle();
        }
    }

    /**
     * Sets the text and puts the cursor after it.
     */
    public void setTextValue(String text) {
        mEtText.setText(text);
        // length() is read after setText, so the cursor lands after the text as stored, once any
        // length filter has cut it.
        mEtText.setSelection(mEtText.length());
    }

    public ClearableEditText getmEtText() {
        return mEtText;
    }

    /**
     * The typed text, trimmed.
     */
    public String getmEtTextText() {
        // A value of only spaces reads as empty, while the box itself keeps the spaces.
        return mEtText.getText().toString().trim();
    }

    /**
     * Shows the action image (right_image, or a plain placeholder) and runs the listener on a
     * click on it. Null is ignored.
     */
    public void setRightImageOnClickListener(OnClickListener listener) {
        // A null listener leaves the visibility and any earlier listener unchanged.
        if (listener != null) {
            mIvRightImage.setVisibility(VISIBLE);
            mIvRightImage.setOnClickListener(listener);
        }
    }
}
