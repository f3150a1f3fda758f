/*
 * Shows a map for assigning one task, whose id comes in the "taskId" intent extra, to a repairman.
 * onCreate binds the views and loads the marker icons. It then starts an asynchronous geocode of
 * the "clientAddress" extra within Setting.getCity(), and unless HttpUtil.isOutTime returns true
 * it posts a repairman-list request. The list response goes through the handler to addOverlays,
 * which draws one marker per repairman and stores that repairman's model in the marker's extra
 * Bundle. Tapping a marker fills the info panel and binds the send button to that repairman. A
 * successful send sets the refresh flags of three task fragments and finishes both this screen and
 * the task detail screen.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.BackResultModel;
import com.tellefen.airepairmanage.entity.RepairmanListModel;
import com.tellefen.airepairmanage.entity.RepairmanModel;
import com.tellefen.airepairmanage.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.ui.fragment.task.SendFragment;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 类的功能描述：派单页面
 */
public class SendTaskActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "SendTaskActivity";
    private ImageView iv_back_left;
    private ImageView iv_choice_people;
    private RelativeLayout rl_people_info;
    private ImageView iv_repairman_head;
    private ImageView iv_map_sure_send;
    private TextView tv_repairman_id;
    private TextView tv_repairman_name;
    private TextView tv_accepting;
    private TextView tv_accepted;
    private TextView tv_deadline;
    private GeoCoder geoCoder;
    /**
     * Static reference to the instance, assigned in onCreate, so it holds the most recently
     * created SendTaskActivity.
     */
    public static SendTaskActivity sendTaskActivity;
    private String taskId;
    private String clientAddress;
    private CustomProgressDialog progressDialog;
    private MapView mapView;
    private BaiduMap baiduMap;
    private BitmapDescriptor clientBitmap;
    private BitmapDescriptor notBitmap;
    private BitmapDescriptor haveBitmap;
    private BitmapDescriptor lostBitmap;
    /**
     * Message code the list callback posts to the handler so that the markers are added in
     * handleMessage.
     */
    private static final int QUERY_REPAIRMAN_SUCCESS=1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_task);
        // taskId may be null if the extra is absent; the send button's click then does nothing,
        // because it requires a non-empty taskId.
        taskId=getIntent().getStringExtra("taskId");
        clientAddress=getIntent().getStringExtra("clientAddress");
        progressDialog=CustomProgressDialog.createDialog(this);
        sendTaskActivity=this;
        // Order matters: initView sets baiduMap, which initData and addListener use, and initData
        // creates geoCoder, which addListener registers a listener on.
        initView();
        initMarker();
        initData();
        addListener();
    }

    private void initView(){
        iv_back_left=(ImageView)findViewById(R.id.iv_back_left);
        iv_choice_people=(ImageView)findViewById(R.id.iv_choice_people);
        rl_people_info=(RelativeLayout)findViewById(R.id.rl_people_info);
        iv_repairman_head=(ImageView)findViewById(R.id.iv_repairman_head);
        iv_map_sure_send=(ImageView)findViewById(R.id.iv_map_sure_send);
        tv_repairman_id=(TextView)findViewById(R.id.tv_repairman_id);
        tv_repairman_name=(TextView)findViewById(R.id.tv_repairman_name);
        tv_accepting=(TextView)findViewById(R.id.tv_accepting);
        tv_accepted=(TextView)findViewById(R.id.tv_accepted);
        tv_deadline=(TextView)findViewById(R.id.tv_deadline);
        mapView=(MapView)findViewById(R.id.mapView);
        baiduMap=mapView.getMap();
        // Starts the map at zoom level 15; later updates only move the centre.
        MapStatusUpdate msu= MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(msu);
    }

    private void initMarker(){
        clientBitmap= BitmapDescriptorFactory.fromResource(R.mipmap.client_address);
        haveBitmap=BitmapDescriptorFactory.fromResource(R.mipmap.people_task_have);
        notBitmap=BitmapDescriptorFactory.fromResource(R.mipmap.people_task_not);
        lostBitmap=BitmapDescriptorFactory.fromResource(R.mipmap.people_lost);
    }

    private void initData(){
        geoCoder=GeoCoder.newInstance();
        // Asynchronous request; the coordinates arrive in onGetGeoCodeResult, registered in
        // addListener.
        geoCoder.geocode(new GeoCodeOption().city(Setting.getCity()).address(clientAddress));
        // When isOutTime returns true no list request is sent, so the map shows no repairman
        // markers.
        if(!HttpUtil.isOutTime(this)){
            queryRepairman();
        }
    }

    /**
     * 添加覆盖物
     * @param repairmanList
     */
    private void addOverlays(List<RepairmanModel> repairmanList){
        // After the loop latLng holds the last repairman's position, and the map is centred there.
        LatLng latLng=null;
        BitmapDescriptor bitmap=null;
        MarkerOptions ooA;
        Marker mMarkerA;
        for(RepairmanModel repairmanModel:repairmanList){
            latLng=new LatLng(repairmanModel.getLat(),repairmanModel.getLng());
            // Icon by status string: "1" (idle) uses notBitmap, "2" (busy) uses haveBitmap, and
            // any other value, including null, uses lostBitmap; for example, a status of "3" is
            // drawn as offline. All three branches use zIndex 5.
            if("1".equals(repairmanModel.getRepairman_status())){//闲置
                bitmap=notBitmap;
                ooA=new MarkerOptions().position(latLng).icon(bitmap).zIndex(5);
            }else if("2".equals(repairmanModel.getRepairman_status())){//忙
                bitmap=haveBitmap;
                ooA=new MarkerOptions().position(latLng).icon(bitmap).zIndex(5);
            }else {//离线
                bitmap=lostBitmap;
                ooA=new MarkerOptions().position(latLng).icon(bitmap).zIndex(5);
            }
            mMarkerA=(Marker)(baiduMap.addOverlay(ooA));
            // The model travels with the marker so onMarkerClick can read it back under the key
            // "repairmanModel".
            Bundle bundle=new Bundle();
            bundle.putParcelable("repairmanModel",repairmanModel);
            mMarkerA.setExtraInfo(bundle);
        }
        MapStatusUpdate msu= MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(msu);
    }

    private void addListener() {
        iv_back_left.setOnClickListener(this);
        iv_choice_people.setOnClickListener(this);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if(result==null||result.error!= SearchResult.ERRORNO.NO_ERROR){
                    return;
                }
                // The geocoded client position is fed in as location data, so the location layer
                // draws clientBitmap there rather than at the device's own position.
                MyLocationData data=new MyLocationData.Builder()
                        .latitude(result.getLocation().latitude)
                        .longitude(result.getLocation().longitude)
                        .build();
                baiduMap.setMyLocationData(data);
                // NORMAL mode keeps the map from following the location; true enables the
                // direction display; clientBitmap replaces the default location icon.
                MyLocationConfiguration config=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,clientBitmap);
                baiduMap.setMyLocationConfigeration(config);
                LogUtil.i(TAG,"----GeoCodeResult latitude=---"+result.getLocation().latitude+",longitude="+result.getLocation().longitude);
                // Recentres on the client, which may replace the centre set by addOverlays,
                // depending on which response arrives last.
                MapStatusUpdate msu= MapStatusUpdateFactory.newLatLng(result.getLocation());
                baiduMap.setMapStatus(msu);
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // As in the geocode handler, a null or failed result leaves the map untouched.
                if(result==null||result.error!= SearchResult.ERRORNO.NO_ERROR){
                    return;
                }
                MyLocationConfiguration config=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,clientBitmap);
                baiduMap.setMyLocationConfigeration(config);
                MapStatusUpdate msu= MapStatusUpdateFactory.newLatLng(result.getLocation());
                baiduMap.setMapStatus(msu);
            }
        });
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Shows the info panel; it stays visible until a tap on empty map hides it.
                if(rl_people_info.getVisibility()==View.INVISIBLE||rl_people_info.getVisibility()==View.GONE){
                    rl_people_info.setVisibility(View.VISIBLE);
                }
                // Reads back the model stored by addOverlays; the null check below skips filling
                // the panel if it is missing.
                final RepairmanModel repairmanModel=marker.getExtraInfo().getParcelable("repairmanModel");
                if(repairmanModel!=null){
                    if(!TextUtils.isEmpty(repairmanModel.getPortrait())) {
                        // Loads the portrait through xUtils with default_head_img as the
                        // placeholder; an empty portrait shows the default image directly.
                        x.image().bind(iv_repairman_head, repairmanModel.getPortrait(), HttpUtil.getImageOptions(R.mipmap.default_head_img,true,0));
                    }else {
                        iv_repairman_head.setImageResource(R.mipmap.default_head_img);
                    }
                    // Appending "" turns the id into a string for setText.
                    tv_repairman_id.setText(repairmanModel.getUser_id()+"");
                    tv_repairman_name.setText(repairmanModel.getUser_name());
                    tv_accepting.setText(repairmanModel.getAccepting());
                    tv_accepted.setText(repairmanModel.getAccepted());
                    tv_deadline.setText(repairmanModel.getDeadline());
                    // Each marker tap replaces the send button's listener, so the button always
                    // assigns the task to the most recently tapped repairman.
                    iv_map_sure_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends only if the task id and repairman id are both non-empty and
                            // HttpUtil.isOutTime returns false.
                            if(!TextUtils.isEmpty(taskId)&&!TextUtils.isEmpty(repairmanModel.getUser_id())&&!HttpUtil.isOutTime(SendTaskActivity.this)) {
                                sendTask(taskId, repairmanModel.getUser_id());
                            }
                        }
                    });
                }
                // Returning true marks the tap as handled by this listener.
                return true;
            }

        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // Any tap on the map background hides the repairman panel.
                rl_people_info.setVisibility(View.GONE);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_left://返回
                finish();
                break;
            case R.id.iv_choice_people://手动选择维修人员
                // Manual alternative to the map: passes the same taskId to ChoicePeopleActivity
                // for picking a repairman from there.
                Intent intent=new Intent(this,ChoicePeopleActivity.class);
                intent.putExtra("taskId",taskId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 地图重新回到前台时
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView must follow the Activity lifecycle; onResume, onPause and onDestroy each forward
        // to it.
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location layer, which shows the client icon, is enabled only between onStart and
        // onStop.
        baiduMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        baiduMap.setMyLocationEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 请求维修人员数据
     */
    private void queryRepairman() {
        progressDialog.show();
        // Posts the user id and token from Setting, plus the task id as list_id, to the
        // repairman-list endpoint.
        RequestParams requestParams=new RequestParams(Constants.REPAIRMAN_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token",Setting.getToken());
        requestParams.addBodyParameter("list_id",taskId);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // A null result means the body could not be parsed; the callback then returns
                // without drawing anything.
                RepairmanListModel repairmanListModel = GsonTools.changeJsonToBean(result, RepairmanListModel.class);
                if (repairmanListModel == null) {
                    return;
                }
                // Only code "200" counts as success; any other code is only logged.
                if ("200".equals(repairmanListModel.getCode())) {//请求成功
                    LogUtil.i(TAG, "地图维修人员列表获取成功:"+result);
                    Message msg=Message.obtain();
                    msg.what=QUERY_REPAIRMAN_SUCCESS;
                    Bundle bundle=new Bundle();
                    // The parsed list is carried in the message's Bundle as a Parcelable and read
                    // back under the same key in handleMessage.
                    bundle.putParcelable("repairmanListModel",repairmanListModel);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    LogUtil.i(TAG, "地图维修人员列表获取失败:"+result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished dismisses the dialog after both success and error.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 指派工单
     * @param taskId
     * @param executor_id
     */
    private void sendTask(String taskId, String executor_id) {
        progressDialog.show();
        RequestParams requestParams=new RequestParams(Constants.SEND_TASK);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("token",Setting.getToken());
        requestParams.addBodyParameter("list_id",taskId);
        // Same credentials and list_id as the list request, plus executor_id naming the chosen
        // repairman.
        requestParams.addBodyParameter("executor_id",executor_id);
        HttpUtil.post(requestParams, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LogUtil.i(TAG, "指派工单:"+result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                BackResultModel backResultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                if (backResultModel == null) {
                    return;
                }
                // On code "200" the task is assigned; any other code shows a failure toast and
                // keeps the screen open.
                if ("200".equals(backResultModel.getCode())) {//请求成功
                    ToastUtil.textToast(SendTaskActivity.this,"派单成功");
                    // Static flags read by the task-list fragments.
                    CreateFragment.isRefresh=true;
                    AcceptFragment.isRefresh=true;
                    SendFragment.isRefresh=true;
                    rl_people_info.setVisibility(View.GONE);
                    // Closes the task detail screen through its static instance, then this screen.
                    TaskDetailActivity.taskDetailActivity.finish();
                    finish();
                } else {
                    ToastUtil.textToast(SendTaskActivity.this,"派单失败");
                    LogUtil.i(TAG, "指派工单失败:"+result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, so
     * handleMessage, and through it addOverlays, runs on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case QUERY_REPAIRMAN_SUCCESS://维修人员数据查询成功
                    RepairmanListModel repairmanListModel= msg.getData().getParcelable("repairmanListModel");
                    // Skips drawing when the response has no result list, so addOverlays always
                    // receives a non-null list.
                    if(repairmanListModel!=null&&repairmanListModel.getResult()!=null) {
                        addOverlays(repairmanListModel.getResult());
                    }
                    break;
            }
        }
    };
}
