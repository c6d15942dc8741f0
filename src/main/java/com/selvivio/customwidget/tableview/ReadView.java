package com.selvivio.customwidget.tableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivio.customwidget.R;

/**
 * Form row whose value is not typed but picked elsewhere (a dictionary entry, a date, a person) or
 * only shown: a title, the value text, and on the right an optional image, an optional switch and
 * the arrow. Next to its text the value can carry an object, e.g. the picked entry, which
 * getTextValue() returns.
 */
public class ReadView extends LinearLayout {
    private final TextView mTvTitle;
    private final TextView mTvText;
    private final ImageView mIvRightImage;
    private final TableToggleButton mTbToggle;
    private final ImageView mIvArrow;
    private Object mValue;

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Rows get the padding of TableView_2 unless the layout gives one.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int space16 = getResources().getDimensionPixelSize(R.dimen.space_16);
            int space12 = getResources().getDimensionPixelSize(R.dimen.space_12);
            setPadding(space16, space12, space16, space12);
        }
        LayoutInflater.from(context).inflate(R.layout.widget_read_view, this, true);
        mTvTitle = (TextView) findViewById(R.id.widget_read_title);
        mTvText = (TextView) findViewById(R.id.widget_read_text);
        mIvRightImage = (ImageView) findViewById(R.id.widget_read_right_image);
        mTbToggle = (TableToggleButton) findViewById(R.id.widget_read_toggle);
        mIvArrow = (ImageView) findViewById(R.id.widget_read_arrow);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.readView);
        try {
            mTvTitle.setText(a.getString(R.styleable.readView_table_title));
            int titleWidth = a.getDimensionPixelSize(R.styleable.readView_table_title_width, -1);
            if (titleWidth >= 0) {
                mTvTitle.getLayoutParams().width = titleWidth;
            }
            mTvText.setText(a.getString(R.styleable.readView_table_text));
            mTvText.setHint(a.getString(R.styleable.readView_table_text_hint));
            Drawable rightImage = a.getDrawable(R.styleable.readView_right_image);
            if (rightImage != null) {
                mIvRightImage.setImageDrawable(rightImage);
                mIvRightImage.setVisibility(VISIBLE);
            }
            boolean showToggle = a.getBoolean(R.styleable.readView_show_togglebutton, false);
            mTbToggle.setVisibility(showToggle ? VISIBLE : GONE);
            // The switch takes the arrow's place.
            setEditable(!showToggle && a.getBoolean(R.styleable.readView_show_arrow, true));
            setChangeBackgroud(a.getBoolean(R.styleable.readView_table_backgroud_change, true));
        } finally {
            a.recycle();
        }
    }

    /**
     * Sets the shown text only; an object set earlier stays.
     */
    public void setTextValue(String text) {
        mTvText.setText(text);
    }

    /**
     * Sets the shown text and the object behind it.
     */
    public void setTextValue(String text, Object value) {
        mTvText.setText(text);
        mValue = value;
    }

    /**
     * The object set with setTextValue(text, value), or null.
     */
    public Object getTextValue() {
        return mValue;
    }

    public void clearTextValue() {
        mTvText.setText("");
        mValue = null;
    }

    public TextView getmTvText() {
        return mTvText;
    }

    /**
     * The shown text, trimmed.
     */
    public String getmTvTextText() {
        return mTvText.getText().toString().trim();
    }

    public ImageView getmIvRightImage() {
        return mIvRightImage;
    }

    public TableToggleButton getToggleButton() {
        return mTbToggle;
    }

    /**
     * Shows the arrow that marks a row whose value can be picked, or hides it. Clicks are the
     * caller's business.
     */
    public void setEditable(boolean editable) {
        mIvArrow.setVisibility(editable ? VISIBLE : GONE);
    }

    /**
     * With true, the row shows the pressed state of table_view_selector; with false, it has a
     * plain background and is no longer clickable (a later setOnClickListener makes it clickable
     * again).
     */
    public void setChangeBackgroud(boolean changeBackgroud) {
        if (changeBackgroud) {
            setBackgroundResource(R.drawable.table_view_selector);
        } else {
            setBackgroundColor(Color.WHITE);
            setClickable(false);
        }
    }
}
