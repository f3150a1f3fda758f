/*
 * Opens the Baidu Map app through intent URIs with the bdapp scheme, either for a fixed driving
 * route or for a geocoder lookup of a given address. Both methods first check through
 * PackageManager that the app package is installed. If it is not, they show a dialog that offers
 * to get the app. Any exception while building or starting the intent is only printed.
 */
package com.tellefen.airepairmanage.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.utils.OpenClientUtil;

/**
 * 调出百度地图进行导航
 */
public class BaiduMapUtil {
    public static void showNavigationMap(Context context) {

        try {
            // The route URI is fixed: origin, destination, mode and region are all written into
            // the string, so every call asks for the same route.
            Intent intent = Intent.parseUri("intent://map/direction?origin=latlng:34.264642646862,108.95108518068|name:我家&destination=大雁塔&mode=driving&region=西安&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
            if (isInstallBaiduMap(context, "com.baidu.BaiduMap")) { //安装了百度地图客户端
                context.startActivity(intent); //启动百度地图app
            } else {//百度地图customer 未安装
                showBaiduMapDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 跳转到百度地图
     * @param context
     * @param position 跳转位置（西安市政府，上海市政府，延安中路1000号）
     */
    public static void showLocationMap(Context context, String position) {

        try {
            // 地址需编码，避免其中的 # 或 & 改变意图内容
            Intent intent = Intent.getIntent("intent://map/geocoder?address=" + Uri.encode(position) + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            if (isInstallBaiduMap(context, "com.baidu.BaiduMap")) { //安装了百度地图客户端
                context.startActivity(intent); //启动百度地图app
            } else {//百度地图customer 未安装
                showBaiduMapDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
        * 通过PackageManager判断是否已安装。
        *  packageName; 百度地图app标识，这里填写"com.baidu.BaiduMap"表示百度地图
    */
    private static boolean isInstallBaiduMap(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that is turned into false; flag 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //动态展示百度客户端下载地址
    private static void showBaiduMapDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the confirm button goes on to OpenClientUtil.getLatestBaiduMapApp; cancel
                // just closes the dialog.
                OpenClientUtil.getLatestBaiduMapApp(context);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
