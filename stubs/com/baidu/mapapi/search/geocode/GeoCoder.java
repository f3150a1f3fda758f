// Stand-in for the Baidu Map SDK's GeoCoder (a geocoding service), which no registry serves: answers from the
// Gazetteer's city centres, posting the result to the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public final class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * 城市加地址里最先出现的城市给出位置，否则 RESULT_NOT_FOUND。回调时才取监听器，故可在本调用之后设置。
     */
    public boolean geocode(GeoCodeOption option) {
        String text = (option.city == null ? "" : option.city) + (option.address == null ? "" : option.address);
        final GeoCodeResult result = new GeoCodeResult(Gazetteer.locate(text));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
