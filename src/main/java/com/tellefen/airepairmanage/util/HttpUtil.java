/*
 * Wraps the xUtils x.http() client for GET, POST, multipart upload and file download, builds
 * ImageOptions for image loading, and keeps the login token current. isOutTime compares the stored
 * expiry, in seconds, with the clock; once it has passed, it starts refreshToken and returns true,
 * and callers then skip their own request. refreshToken posts the user id and current token and,
 * on a 200 reply, stores the new token and expiry in Setting. MyCallBack gives empty bodies for
 * every callback, so callers override only what they need.
 */
package com.tellefen.airepairmanage.util;

import android.content.Context;
import android.text.TextUtils;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.entity.TokenModel;
import com.tellefen.airepairmanage.entity.TokenResult;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HttpUtil {
    private static CustomProgressDialog mDialog;
    /**
     * get提交
     * @param params
     * @param callBack
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callBack) {
        return x.http().get(params, callBack);
    }

    /**
     * post提交
     * @param params
     * @param callBack
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callBack) {
        return x.http().post(params, callBack);
    }

    /**
     * 上传文件
     * @param params
     * @param isMultiUpload
     * @param callBack
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable uploadFile(RequestParams params, boolean isMultiUpload,Callback.CommonCallback<T> callBack) {
        // Multipart is set on the caller's params object before posting, so that object keeps the
        // setting afterwards.
        params.setMultipart(isMultiUpload);
        return x.http().post(params, callBack);
    }

    /**
     * 下载文件
     * @param params
     * @param target
     * @param callBack
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable downloadFile(RequestParams params,String target,Callback.ProgressCallback<T> callBack) {
        // Sets the save path and auto-rename on the caller's params, then downloads with a GET
        // whose progress reaches the ProgressCallback.
        params.setAutoRename(true);//自动重命名
        params.setSaveFilePath(target);
        return x.http().get(params, callBack);
    }

    /**
     * 获取ImageOptions参数设置
     * @param defaultImgID 默认显示的图片
     * @param isCircular 是否为圆形图片显示
     * @param roundAngle 图片圆角角度（圆形图片不能同时设置圆角角度）
     * @return
     */
    public static ImageOptions getImageOptions(int defaultImgID, boolean isCircular, int roundAngle){
        // Negative angles are clamped to 0, e.g. -5 gives no rounding; the angle is passed as the
        // radius even when a circular image is asked for.
        int tempRoundAngle = roundAngle > 0 ? roundAngle : 0;
        return new ImageOptions.Builder()
                .setFailureDrawableId(defaultImgID)//加载失败后要显示的图片
                .setCircular(isCircular)//是否为圆形
                .setRadius(tempRoundAngle)// 圆角
                .build();
    }

    /**
     * 刷新token令牌
     */
    public static void refreshToken(final Context mContext) {
        mDialog=CustomProgressDialog.createDialog(mContext);
        RequestParams requestParams = new RequestParams(Constants.REFRESH_TOKEN);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token", Setting.getToken());
        // The post is asynchronous, so refreshToken returns before any new token is stored, and a
        // request built right after it still carries the old token.
        post(requestParams, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if(!TextUtils.isEmpty(result)) {
                    TokenResult tokenResult = GsonTools.changeJsonToBean(result, TokenResult.class);
                    if(tokenResult != null) {
                        if("200".equals(tokenResult.getCode()) && tokenResult.getResult() != null) {
                            TokenModel tokenModel = tokenResult.getResult();
                            LogUtil.i("refreshToken","token刷新成功");
                            // Token and expiry are each replaced only when the reply gives a
                            // non-empty token or a non-zero expiry, so a partial reply updates
                            // only what it carries.
                            if(!TextUtils.isEmpty(tokenModel.getToken())) {
                                Setting.setToken(tokenModel.getToken());
                            }
                            if(tokenModel.getExpired() != 0) {
                                Setting.setExpired(tokenModel.getExpired());
                            }
                        }else {
                            LogUtil.i("refreshToken","token刷新失败:"+result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtil.i("refreshToken","token刷新失败:"+ex.getMessage());
            }
        });
    }

    public static boolean isOutTime(Context mContext) {
        boolean isOutTime = false;
        // Expiry is in seconds and is multiplied by 1000 as a long to compare with milliseconds,
        // e.g. 100 s becomes 100000 ms; a stored expiry of 0 always counts as expired.
        if( Setting.getExpired() * 1000L > System.currentTimeMillis()) {
            //未过期

        }else {
            //过期需要刷新token，然后再请求接口
            System.out.println("开始刷新token");
            // Each call made while the token is expired starts its own refresh request, and the
            // true result tells the caller to skip its request.
            HttpUtil.refreshToken(mContext);
            System.out.println("结束刷新token");
            isOutTime = true;
        }
        return isOutTime;
    }

    /**
     * 对Callback.CommonCallback<T>空实现，方便使用
     * @param <ResultType>
     */
    public static abstract class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType> {
        @Override
        public void onSuccess(ResultType resultType) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }

    }
}
