// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, not served by any registry): MapView, a
// plain view with no map tiles. It draws a neutral background with a grid that moves with the map
// (Web-Mercator projection of the BaiduMap's centre and zoom), each marker (its icon when the icon
// has a size, else a red pin), the my-location dot with its accuracy circle, and hosts the info
// window view above its point. Dragging moves the map; a tap goes to the marker under it or to the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stands in for the SDK's map view. Where the Baidu SDK draws map tiles, this view paints a plain
 * background with a grid, the markers and the my-location dot. It places each point by
 * Web-Mercator projection from the BaiduMap's centre and zoom, and lays out the info window's view
 * above its point. BaiduMap uses apply to work out a new status and onStatusChanged to redraw, and
 * touches go back to the map as drags or taps.
 */
public class MapView extends FrameLayout {

    private final BaiduMap mMap;
    private final float mDensity;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMap = new BaiduMap(this);
        setWillNotDraw(false);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
        invalidate();
    }

    /**
     * Does nothing here, whereas the SDK's MapView pauses its map rendering until onResume is
     * called.
     */
    public void onPause() {
    }

    /** Drops the overlays, the info window and the listeners' targets. */
    public void onDestroy() {
        mMap.clear();
        mMap.setOnMapClickListener(null);
        mMap.setOnMarkerClickListener(null);
        mMap.setOnMapStatusChangeListener(null);
    }

    // ---------- projection ----------

    private double scale(float zoom) {
        return 256d * Math.pow(2, zoom) * mDensity;
    }

    private double worldX(double lng, float zoom) {
        return (lng + 180d) / 360d * scale(zoom);
    }

    private double worldY(double lat, float zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85d, Math.min(85d, lat))));
        return (0.5d - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale(zoom);
    }

    private LatLng fromWorld(double x, double y, float zoom) {
        double lng = x / scale(zoom) * 360d - 180d;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale(zoom)))));
        return new LatLng(lat, lng);
    }

    private float[] toScreen(LatLng p) {
        MapStatus s = mMap.getMapStatus();
        return new float[]{
                (float) (getWidth() / 2f + worldX(p.longitude, s.zoom) - worldX(s.target.longitude, s.zoom)),
                (float) (getHeight() / 2f + worldY(p.latitude, s.zoom) - worldY(s.target.latitude, s.zoom))};
    }

    private LatLng fromScreen(float x, float y) {
        MapStatus s = mMap.getMapStatus();
        return fromWorld(worldX(s.target.longitude, s.zoom) + x - getWidth() / 2f,
                worldY(s.target.latitude, s.zoom) + y - getHeight() / 2f, s.zoom);
    }

    /** The status an update leads to from the current one. */
    MapStatus apply(MapStatus current, MapStatusUpdate u) {
        LatLng target = u.target != null ? u.target : current.target;
        float zoom = Float.isNaN(u.zoom) ? current.zoom : u.zoom;
        if (u.bounds != null) {
            target = u.bounds.getCenter();
            int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            LatLngBounds b = u.bounds;
            // the highest zoom at which the box fills at most 80% of the view
            zoom = 21f;
            while (zoom > 3f && (worldX(b.northeast.longitude, zoom) - worldX(b.southwest.longitude, zoom) > w * 0.8
                    || worldY(b.southwest.latitude, zoom) - worldY(b.northeast.latitude, zoom) > h * 0.8)) {
                zoom -= 1f;
            }
        }
        return new MapStatus(target, zoom);
    }

    void onStatusChanged() {
        requestLayout();
        invalidate();
    }

    // ---------- info window ----------

    void showInfoWindow(InfoWindow window) {
        if (window.mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.mView.getParent()).removeView(window.mView);
        }
        addView(window.mView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow(InfoWindow window) {
        removeView(window.mView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow w = mMap.mInfoWindow;
        if (w != null && w.mView.getParent() == this) {
            float[] p = toScreen(w.mPosition);
            int vw = w.mView.getMeasuredWidth(), vh = w.mView.getMeasuredHeight();
            int l = Math.round(p[0] - vw / 2f), b = Math.round(p[1] + w.mYOffset);
            w.mView.layout(l, b - vh, l + vw, b);
        }
    }

    // ---------- drawing ----------

    private static final int PIN_DP = 24;

    /** The icon of a marker, or null when it has no drawable with a size (a pin is drawn instead). */
    private Drawable icon(Marker m) {
        Drawable d = m.mIcon == null ? null : m.mIcon.load(getContext());
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 ? d : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(242, 239, 233));
        MapStatus s = mMap.getMapStatus();
        float cell = 64 * mDensity;
        float ox = (float) ((getWidth() / 2f - worldX(s.target.longitude, s.zoom)) % cell);
        float oy = (float) ((getHeight() / 2f - worldY(s.target.latitude, s.zoom)) % cell);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setColor(Color.rgb(220, 216, 208));
        for (float x = ox; x < getWidth(); x += cell) {
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        for (float y = oy; y < getHeight(); y += cell) {
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        for (Overlay o : mMap.mOverlays) {
            if (!(o instanceof Marker)) {
                continue;
            }
            Marker m = (Marker) o;
            float[] p = toScreen(m.mPosition);
            Drawable d = icon(m);
            if (d != null) {
                int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
                d.setBounds(Math.round(p[0] - w / 2f), Math.round(p[1] - h), Math.round(p[0] + w / 2f), Math.round(p[1]));
                d.draw(canvas);
            } else {
                float r = PIN_DP * mDensity / 3f;
                Path pin = new Path();
                pin.moveTo(p[0], p[1]);
                pin.lineTo(p[0] - r * 0.8f, p[1] - r * 1.6f);
                pin.lineTo(p[0] + r * 0.8f, p[1] - r * 1.6f);
                pin.close();
                mPaint.setColor(Color.rgb(229, 57, 53));
                canvas.drawPath(pin, mPaint);
                canvas.drawCircle(p[0], p[1] - r * 2f, r, mPaint);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(p[0], p[1] - r * 2f, r / 2.5f, mPaint);
            }
        }

        MyLocationData loc = mMap.mLocationData;
        if (mMap.mLocationEnabled && loc != null) {
            float[] p = toScreen(new LatLng(loc.latitude, loc.longitude));
            double metresPerPx = 40075016.686d * Math.cos(Math.toRadians(loc.latitude)) / scale(s.zoom);
            float halo = (float) (loc.accuracy / metresPerPx);
            if (halo > 0) {
                mPaint.setColor(Color.argb(48, 33, 150, 243));
                canvas.drawCircle(p[0], p[1], halo, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 8 * mDensity, mPaint);
            mPaint.setColor(Color.rgb(33, 150, 243));
            canvas.drawCircle(p[0], p[1], 6 * mDensity, mPaint);
        }
    }

    // ---------- touch ----------

    private Marker markerAt(float x, float y) {
        for (int i = mMap.mOverlays.size() - 1; i >= 0; i--) {
            Overlay o = mMap.mOverlays.get(i);
            if (!(o instanceof Marker)) {
                continue;
            }
            Marker m = (Marker) o;
            float[] p = toScreen(m.mPosition);
            Drawable d = icon(m);
            float w = d != null ? d.getIntrinsicWidth() : PIN_DP * mDensity;
            float h = d != null ? d.getIntrinsicHeight() : PIN_DP * mDensity;
            if (x >= p[0] - w / 2f && x <= p[0] + w / 2f && y >= p[1] - h && y <= p[1]) {
                return m;
            }
        }
        return null;
    }

    /**
     * Handles one finger only. Unlike the SDK's MapView, there is no pinch or double-tap zoom, so
     * the zoom changes only through map status updates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mMap.dragStart();
                }
                if (mDragging) {
                    mMap.dragTo(fromScreen(getWidth() / 2f - (event.getX() - mLastX), getHeight() / 2f - (event.getY() - mLastY)));
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.dragEnd();
                } else {
                    mMap.tap(markerAt(event.getX(), event.getY()), fromScreen(event.getX(), event.getY()));
                    performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mMap.dragEnd();
                }
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
