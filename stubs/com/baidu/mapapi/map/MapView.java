// Stand-in for the Baidu Map SDK's MapView (a map renderer), which no registry serves: a plain FrameLayout that shows
// each marker and the location icon as child ImageViews, placed by a simple projection around the centre and zoom.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private ImageView locationView;
    private boolean touched;
    private float touchX;
    private float touchY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setClickable(true);
        setBackgroundColor(0xFFE4ECD8);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls do nothing here, while the Baidu MapView pauses, resumes and frees its
     * rendering in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** 标注按 zIndex 叠放，定位图标始终在最上面。标注视图的 tag 是它的 Marker。 */
    void addMarker(final Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            view.setImageResource(marker.icon.resId);
        }
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(marker);
                }
            }
        });
        int index = 0;
        while (index < getChildCount() && getChildAt(index).getTag() instanceof Marker
                && ((Marker) getChildAt(index).getTag()).zIndex <= marker.zIndex) {
            index++;
        }
        addView(view, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** 有定位数据、定位配置且图层开启时显示配置里的图标。 */
    void updateLocation() {
        boolean show = map.locationEnabled && map.locationData != null && map.locationConfig != null;
        if (show && locationView == null) {
            locationView = new ImageView(getContext());
            addView(locationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else if (!show && locationView != null) {
            removeView(locationView);
            locationView = null;
        }
        if (show) {
            BitmapDescriptor icon = map.locationConfig.customMarker;
            locationView.setImageResource(icon != null ? icon.resId : 0);
        }
        requestLayout();
    }

    /** 每度经度的像素数：缩放级别每加一级放大一倍。 */
    private double scale() {
        return getResources().getDisplayMetrics().density * 256 * Math.pow(2, map.zoom) / 360;
    }

    private double latFactor() {
        return Math.cos(Math.toRadians(map.centre.latitude));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        double s = scale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LatLng p;
            if (child.getTag() instanceof Marker) {
                p = ((Marker) child.getTag()).position;
            } else if (child == locationView) {
                p = new LatLng(map.locationData.latitude, map.locationData.longitude);
            } else {
                continue;
            }
            int x = (int) Math.round(getWidth() / 2.0 + (p.longitude - map.centre.longitude) * s);
            int y = (int) Math.round(getHeight() / 2.0 - (p.latitude - map.centre.latitude) * s / latFactor());
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // 标注以底边中点指向位置，定位图标以中心指向位置
            int yTop = child == locationView ? y - h / 2 : y - h;
            child.layout(x - w / 2, yTop, x - w / 2 + w, yTop + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches only record where the finger went down or up; the map never pans or zooms under
        // a gesture, unlike the Baidu MapView.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
            touched = true;
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** 点在地图空白处：以触点（没有触点时以中心）的坐标回调 onMapClick。 */
    @Override
    public boolean performClick() {
        super.performClick();
        // A click with no recorded touch reports the centre, and onMapPoiClick is never called in
        // this stub.
        LatLng point = map.centre;
        if (touched) {
            double s = scale();
            point = new LatLng(map.centre.latitude - (touchY - getHeight() / 2.0) * latFactor() / s,
                    map.centre.longitude + (touchX - getWidth() / 2.0) / s);
            touched = false;
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(point);
        }
        return true;
    }
}
