/*
 * Builds a settings-style row. The constructor inflates a fixed child layout into the row and
 * copies its custom XML attributes into fields. Once the children exist, onFinishInflate replays
 * those fields through the public show methods. Several show methods also hide a rival child, so
 * the icon slot holds either an image or a font glyph, and the right slot holds whichever of text,
 * image or switch was shown last. When the row is its own click listener, a tap anywhere flips the
 * switch, but only if the switch was requested in XML.
 */
package com.selvivio.customwidget.tableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivio.customwidget.R;
import com.selvivio.customwidget.textview.FontAwesomeText;

public class TableView_2 extends RelativeLayout implements View.OnClickListener {
    /**
     * Child views are found by id in onFinishInflate and stay null until then, so any show or get
     * method called earlier fails or returns null.
     */
    private ImageView mIvTableArrow;
    private ImageView mIvTableIconImage;
    private FontAwesomeText mTvTableIconFont;
    private TextView mTvTableLeftText;
    private TextView mTvTableLeftText_2;
    private TextView mTvTableLeftText_3;
    private TextView mTvTableRightText;
    private ImageView mIvTableRightImage;
    private ImageView mIvTableIndicator;
    private SwitchCompat mTbTableToggleButton;
    /**
     * Attribute values are captured in initialise and used once in onFinishInflate; changing the
     * views later does not touch them. The exception is isShowTogglebutton, which onClick reads on
     * every tap.
     */
    private Drawable iconImage;
    private String iconFont;
    private Drawable rightImage;
    private String leftText;
    private String leftText_2;
    private String leftText_3;
    private String rightText;
    private int iconFontColor;
    private boolean isShowTogglebutton;
    private boolean isChangeBackgroud;
    private boolean isShowArrow;
    private boolean isIconLargeSize;
    private float iconImageWidth;
    private float iconImageHeight;

    /**
     * With no attributes, every attribute takes its default: click handling and the arrow are on,
     * and nothing else is shown.
     */
    public TableView_2(Context context) {
        super(context);
        initialise(null);
        // Built in code, so the framework never calls onFinishInflate for this view.
        onFinishInflate();
    }

    /**
     * For a view inflated from XML, the inflater calls onFinishInflate after adding the children,
     * so it is not called here.
     */
    public TableView_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(attrs);
    }

    public TableView_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise(attrs);
    }

    /**
     * Sets padding, inflates the children and caches the attributes; it must run before
     * onFinishInflate, which reads the cache.
     */
    private void initialise(AttributeSet attrs) {
        int space16 = this.getResources().getDimensionPixelSize(R.dimen.space_16);
        int space12 = this.getResources().getDimensionPixelSize(R.dimen.space_12);
        this.setPadding(space16, space12, space16, space12);
        // attachToRoot true puts the inflated views directly under this RelativeLayout, which is
        // why findViewById on the row reaches them.
        LayoutInflater.from(this.getContext()).inflate(R.layout.widget_table_layout_2, this, true);
        // With attrs null, as from the one-argument constructor, each getter below returns its
        // default.
        TypedArray localTypedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.tableView2);

        try {
            if(localTypedArray != null) {
                this.isChangeBackgroud = localTypedArray.getBoolean(R.styleable.tableView2_table_backgroud_change, true);
                this.isShowArrow = localTypedArray.getBoolean(R.styleable.tableView2_show_arrow, true);
                this.iconImage = localTypedArray.getDrawable(R.styleable.tableView2_icon_image);
                this.isIconLargeSize = localTypedArray.getBoolean(R.styleable.tableView2_icon_largeSize, false);
                // getDimension yields pixels, and the default of 29 is used as a pixel value as
                // is; both sizes matter only when icon_largeSize is true.
                this.iconImageWidth = localTypedArray.getDimension(R.styleable.tableView2_icon_imageWidth, 29);
                this.iconImageHeight = localTypedArray.getDimension(R.styleable.tableView2_icon_imageHeight, 29);
                this.iconFont = localTypedArray.getString(R.styleable.tableView2_icon_font);
                // 0 is both the default and the "not set" marker checked in onFinishInflate, so a
                // fully transparent color given in XML is not applied.
                this.iconFontColor = localTypedArray.getColor(R.styleable.tableView2_icon_font_color, 0);
                this.leftText = localTypedArray.getString(R.styleable.tableView2_left_text);
                this.leftText_2 = localTypedArray.getString(R.styleable.tableView2_left_text_2);
                this.leftText_3 = localTypedArray.getString(R.styleable.tableView2_left_text_3);
                this.rightText = localTypedArray.getString(R.styleable.tableView2_right_text);
                this.rightImage = localTypedArray.getDrawable(R.styleable.tableView2_right_image);
                this.isShowTogglebutton = localTypedArray.getBoolean(R.styleable.tableView2_show_togglebutton, false);
            }
        } finally {
            if (localTypedArray != null) {
                localTypedArray.recycle();
            }
        }
    }

    /**
     * The order of calls matters. Icon font comes after icon image, so the font wins if both are
     * set. Right text, right image and switch follow in that order, so the last one present owns
     * the right slot. The switch also hides the arrow shown just before it.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mIvTableArrow = ((ImageView)this.findViewById(R.id.table_layout_arrow));
        this.mIvTableIconImage = ((ImageView)this.findViewById(R.id.table_layout_icon_image));
        this.mTvTableIconFont = ((FontAwesomeText)this.findViewById(R.id.table_layout_icon_font));
        this.mTvTableLeftText = ((TextView)this.findViewById(R.id.table_layout_left_text));
        this.mTvTableLeftText_2 = ((TextView)this.findViewById(R.id.table_layout_left_text_2));
        this.mTvTableLeftText_3 = ((TextView)this.findViewById(R.id.table_layout_left_text_3));
        this.mTvTableRightText = ((TextView)this.findViewById(R.id.table_layout_right_text));
        this.mIvTableRightImage = ((ImageView)this.findViewById(R.id.table_layout_right_image));
        this.mIvTableIndicator = ((ImageView)this.findViewById(R.id.table_layout_new_indicator));
        this.mTbTableToggleButton = ((SwitchCompat)this.findViewById(R.id.table_layout_toggleButton));
        this.setBackgroundResource(R.drawable.table_view_selector);
        if(this.isChangeBackgroud) {
            // Registering also makes the row clickable. A later setOnClickListener from outside
            // replaces this listener, and taps stop flipping the switch.
            setOnClickListener(this);
        }

        if(this.isShowArrow) {
            // 0 is View.VISIBLE; when show_arrow is false, the arrow keeps the visibility the
            // layout gives it.
            this.setTableArrowVisibility(0);
        }

        if(this.iconImage != null) {
            this.showTableIconImage(this.iconImage);
            if(this.isIconLargeSize) {
                this.setTableIconImageWidthAndHeight(this.iconImageWidth, this.iconImageHeight);
            }
        }

        if(this.iconFont != null) {
            this.showTableIconFont(this.iconFont);
            if(this.iconFontColor != 0) {
                this.setTableIconFontColor(this.iconFontColor);
            }
        }

        if(this.leftText != null) {
            this.showLeftText(this.leftText);
        }

        if(this.leftText_2 != null) {
            this.showLeftText_2(this.leftText_2);
        }

        if(this.leftText_3 != null) {
            this.showLeftText_3(this.leftText_3);
        }

        if(this.rightText != null) {
            this.showRightText(this.rightText);
        }

        if(this.rightImage != null) {
            this.showRightImage(this.rightImage);
        }

        if(this.isShowTogglebutton) {
            this.showToggleButton();
        }

    }

    /**
     * No method changes isShowTogglebutton after construction, so only rows that asked for the
     * switch in XML flip it on a tap.
     */
    public void onClick(View v) {
        if(this.isShowTogglebutton) {
            this.mTbTableToggleButton.toggle();
        }

    }

    private void setTableArrowVisibility(int visibility) {
        this.mIvTableArrow.setVisibility(visibility);
    }

    /**
     * Each icon-image overload hides the glyph with GONE (8) and shows the image view with VISIBLE
     * (0). This int version sets the resource as the view's background rather than its image
     * content, so it combines with an image set by the other overloads.
     */
    public final void showTableIconImage(int resid) {
        this.mTvTableIconFont.setVisibility(8);
        if(this.mIvTableIconImage.getVisibility() != 0) {
            this.mIvTableIconImage.setVisibility(0);
        }

        this.mIvTableIconImage.setBackgroundResource(resid);
    }

    public final void showTableIconImage(Bitmap bm) {
        this.mTvTableIconFont.setVisibility(8);
        if(this.mIvTableIconImage.getVisibility() != 0) {
            this.mIvTableIconImage.setVisibility(0);
        }

        this.mIvTableIconImage.setImageBitmap(bm);
    }

    public final void showTableIconImage(Drawable drawable) {
        this.mTvTableIconFont.setVisibility(8);
        if(this.mIvTableIconImage.getVisibility() != 0) {
            this.mIvTableIconImage.setVisibility(0);
        }

        this.mIvTableIconImage.setImageDrawable(drawable);
    }

    /**
     * The cast to RelativeLayout.LayoutParams requires the icon's parent to be a RelativeLayout,
     * and the float sizes are truncated, so 29.7 becomes 29. The existing params object is changed
     * in place; from onFinishInflate this happens before the first layout pass, which then uses
     * the new size.
     */
    public final void setTableIconImageWidthAndHeight(float width, float height) {
        LayoutParams localLayoutParams = (LayoutParams)this.mIvTableIconImage.getLayoutParams();
        localLayoutParams.width = (int)width;
        localLayoutParams.height = (int)height;
    }

    /**
     * This String variant is private and used only for the icon_font attribute. Both variants hide
     * the image view with GONE, so the icon slot shows one or the other.
     */
    private void showTableIconFont(String str) {
        this.mIvTableIconImage.setVisibility(8);
        if(this.mTvTableIconFont.getVisibility() != 0) {
            this.mTvTableIconFont.setVisibility(0);
        }

        this.mTvTableIconFont.setText(str);
    }

    public final void showTableIconFont(int resid) {
        this.mIvTableIconImage.setVisibility(8);
        if(this.mTvTableIconFont.getVisibility() != 0) {
            this.mTvTableIconFont.setVisibility(0);
        }

        this.mTvTableIconFont.setText(resid);
    }

    public final void setTableIconFontColor(int color) {
        this.mTvTableIconFont.setTextColor(color);
    }

    /**
     * The three left texts are independent: showing one never hides another, and no method hides
     * them again.
     */
    public final void showLeftText(String str) {
        if(this.mTvTableLeftText.getVisibility() != 0) {
            this.mTvTableLeftText.setVisibility(0);
        }

        this.mTvTableLeftText.setText(str);
    }

    public final void showLeftText_2(String str) {
        if(this.mTvTableLeftText_2.getVisibility() != 0) {
            this.mTvTableLeftText_2.setVisibility(0);
        }

        this.mTvTableLeftText_2.setText(str);
    }

    public final void showLeftText_3(String str) {
        if(this.mTvTableLeftText_3.getVisibility() != 0) {
            this.mTvTableLeftText_3.setVisibility(0);
        }

        this.mTvTableLeftText_3.setText(str);
    }

    /**
     * Image and switch are made GONE, so the right slot collapses to the text alone.
     */
    public final void showRightText(String str) {
        this.mIvTableRightImage.setVisibility(8);
        this.mTbTableToggleButton.setVisibility(8);
        if(this.mTvTableRightText.getVisibility() != 0) {
            this.mTvTableRightText.setVisibility(0);
        }

        this.mTvTableRightText.setText(str);
    }

    /**
     * In the right-image overloads, the text becomes INVISIBLE (4) and keeps its space, while the
     * switch is GONE. A later showRightText brings the text back and removes the image.
     */
    public final void showRightImage(int resId) {
        this.mTvTableRightText.setVisibility(4);
        this.mTbTableToggleButton.setVisibility(8);
        if(this.mIvTableRightImage.getVisibility() != 0) {
            this.mIvTableRightImage.setVisibility(0);
        }

        this.mIvTableRightImage.setImageResource(resId);
    }

    public final void showRightImage(Bitmap bm) {
        this.mTvTableRightText.setVisibility(4);
        this.mTbTableToggleButton.setVisibility(8);
        if(this.mIvTableRightImage.getVisibility() != 0) {
            this.mIvTableRightImage.setVisibility(0);
        }

        this.mIvTableRightImage.setImageBitmap(bm);
    }

    public final void showRightImage(Drawable drawable) {
        this.mTvTableRightText.setVisibility(4);
        this.mTbTableToggleButton.setVisibility(8);
        if(this.mIvTableRightImage.getVisibility() != 0) {
            this.mIvTableRightImage.setVisibility(0);
        }

        this.mIvTableRightImage.setImageDrawable(drawable);
    }

    /**
     * The arrow is made INVISIBLE rather than GONE, so the row still reserves its space.
     */
    private void showToggleButton() {
        this.mTvTableRightText.setVisibility(4);
        this.mIvTableRightImage.setVisibility(8);
        this.setTableArrowVisibility(4);
        if(this.mTbTableToggleButton.getVisibility() != 0) {
            this.mTbTableToggleButton.setVisibility(0);
        }

    }

    public final void showIndicator() {
        if(this.mIvTableIndicator.getVisibility() != 0) {
            this.mIvTableIndicator.setVisibility(0);
        }

    }

    /**
     * GONE means the hidden indicator takes no space; each visibility check skips a call when the
     * indicator is already in the target state.
     */
    public final void hideIndicator() {
        if(this.mIvTableIndicator.getVisibility() != 8) {
            this.mIvTableIndicator.setVisibility(8);
        }

    }

    /**
     * Callers get the live views, so their changes bypass the rules kept by the show methods, such
     * as one item in the right slot.
     */
    public final ImageView getTableIconImage() {
        return this.mIvTableIconImage;
    }

    public final ImageView getTableRightImage() {
        return this.mIvTableRightImage;
    }

    public final SwitchCompat getTableToggleButton() {
        return this.mTbTableToggleButton;
    }

}
