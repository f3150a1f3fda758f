/*
 * Fetches a promotion URL for the signed-in user and shows it as a QR code. onCreate reads the
 * screen width, binds the views and calls getQrCode, which posts the user id and token from
 * Setting. On a "200" response with a non-empty URL, EncodingHandler renders a square bitmap into
 * iv_qrcode; every other outcome is only logged and leaves the image empty. The progress dialog is
 * shown before the request and dismissed in onFinished.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.QrCodeModel;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ScreenUtil;
import com.tellefen.airepairmanage.util.zxing.EncodingHandler;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import org.xutils.http.RequestParams;

/**
 * 类的功能描述：推广页面
 */

public class SpreadActivity extends BaseActivity{

    private String TAG="SpreadActivity";
    private ImageView iv_back_left;
    private CustomProgressDialog progressDialog;
    private ImageView iv_qrcode;
    private int screenWidth;
    private Bitmap qrcodeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_activity);
        progressDialog=CustomProgressDialog.createDialog(this);
        // Sets the QR code size: each side is screenWidth − 100 px, so a width of 1080 gives a
        // 980×980 bitmap.
        screenWidth= ScreenUtil.getWidth(this);
        initView();
        initData();
        addListener();

    }

    private void initView(){
        iv_back_left=(ImageView)findViewById(R.id.iv_back_left);
        iv_qrcode=(ImageView)findViewById(R.id.iv_qrcode);
    }

    private void initData(){
        getQrCode();
    }

    private void addListener(){
        // Clicks on the back arrow go to onClick, which closes the screen.
        iv_back_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取推广二维码
     */
    private void getQrCode(){
        progressDialog.show();
        RequestParams params=new RequestParams(Constants.SPREAD_QR_CODE);
        params.addBodyParameter("user_id",Setting.getId());
        params.addBodyParameter("token",Setting.getToken());
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body or unparseable JSON returns silently, leaving the image empty.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                QrCodeModel qrCodeModel= GsonTools.changeJsonToBean(result, QrCodeModel.class);
                if (qrCodeModel == null) {
                    return;
                }
                if ("200".equals(qrCodeModel.getCode())) {//请求成功
                    QrCodeModel.QrCodeResult qrCodeResult=qrCodeModel.getResult();
                    if(qrCodeResult!=null&&!TextUtils.isEmpty(qrCodeResult.getUrl())){
                        LogUtil.i(TAG, "推广二维码接口访问成功:"+result);
                        // The bitmap is kept in qrcodeBitmap as well as shown in iv_qrcode.
                        qrcodeBitmap= EncodingHandler.createQRImage(qrCodeResult.getUrl(),screenWidth-100,screenWidth-100);
                        iv_qrcode.setImageBitmap(qrcodeBitmap);
                    }else {
                        LogUtil.i(TAG, "推广二维码接口访问失败:"+result);
                    }
                } else {
                    LogUtil.i(TAG, "推广二维码接口访问失败:"+result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors are only logged; the dialog is still dismissed in onFinished.
                LogUtil.i(TAG, "推广二维码接口访问失败:");
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

}
