/*
 * Builds both children in code rather than from layout attributes. A MapView that fills the frame
 * is added first, so it is drawn beneath, and the button is added over it. Callers reach the map
 * only through getMap and supply the button's action from outside, and the three lifecycle methods
 * just pass the call on to the inner MapView.
 */
package com.ralleria.app.activity.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

/**
 * A map with a "locate me" button in its lower left corner. The hosting activity forwards its
 * lifecycle through onResume, onPause and onDestroy.
 */
public class LocMapView extends FrameLayout {

    private final MapView mMapView;
    private final ImageButton mBtnLoc;

    public LocMapView(Context context) {
        this(context, null);
    }

    public LocMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MapView gets only the context, so attributes given to this layout never reach the
        // map itself.
        mMapView = new MapView(context);
        addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Converts 12 dp to pixels for the current screen density, so at a density of 2.0 this is
        // 24 px, used as the margin on all four sides of the button.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mBtnLoc = new ImageButton(context);
        mBtnLoc.setImageResource(android.R.drawable.ic_menu_mylocation);
        // The colour is ARGB with alpha 0xee, a nearly opaque white, so the map barely shows
        // through behind the button.
        mBtnLoc.setBackgroundColor(0xeeffffff);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        lp.setMargins(margin, margin, margin, margin);
        addView(mBtnLoc, lp);
    }

    public BaiduMap getMap() {
        return mMapView.getMap();
    }

    public void setOnLocButtonClickListener(View.OnClickListener listener) {
        mBtnLoc.setOnClickListener(listener);
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onDestroy() {
        mMapView.onDestroy();
    }
}
