/*
 * Builds a task search screen. On creation it asks the server for up to three groups of
 * search-range options and shows each group as a row of checkboxes, and checking a box adds its
 * key to a shared map. The filter button opens a filter screen for a result, and the
 * ChoiceFilterModel it returns replaces the stored one. The search button merges the typed
 * keywords, the checked keys and that stored model into one ChoiceFilterModel and opens the
 * results screen with it.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseActivity;
import com.tellefen.airepairmanage.entity.ChoiceFilterModel;
import com.tellefen.airepairmanage.entity.SearchConditionModel;
import com.tellefen.airepairmanage.util.FlowLayout;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

public class SearchTaskActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "SearchTaskActivity";
    /**
     * Passed when the filter screen is opened; onActivityResult switches on the result code only
     * and does not compare this value.
     */
    private static final int REQUEST_CODE = 1001;

    private FlowLayout fl_range1;
    private FlowLayout fl_range2;
    private FlowLayout fl_range3;

    private List<List<SearchConditionModel.ConditionBean>> list;
    private ImageView iv_back_left;
    private ImageView iv_filter;
    private ImageView iv_search;
    private EditText et_input;
    private CustomProgressDialog progressDialog;
    private LayoutInflater inflater;
    /**
     * 所选的搜索范围
     */
    private Map<String,String> choiceMap = new HashMap<>();
    /**
     * 筛选条件
     */
    private ChoiceFilterModel choiceFilterModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_task);
        // The dialog must exist before initData runs, because queryCondition shows it at once.
        progressDialog  = CustomProgressDialog.createDialog(this);
        // Views are bound before initData, since the request callback adds checkboxes to the flow
        // layouts found here.
        initView();
        initData();
        addListener();
    }

    private void initView(){
        inflater = LayoutInflater.from(this);

        iv_back_left = (ImageView)findViewById(R.id.iv_back_left);
        iv_filter = (ImageView)findViewById(R.id.iv_filter);
        iv_search = (ImageView)findViewById(R.id.iv_search);
        et_input = (EditText)findViewById(R.id.et_input);
        fl_range1 = (FlowLayout)findViewById(R.id.fl_range1);
        fl_range2 = (FlowLayout)findViewById(R.id.fl_range2);
        fl_range3 = (FlowLayout)findViewById(R.id.fl_range3);
    }
    private void  initData(){
        list = new ArrayList<>();
        // The range request is only made when HttpUtil.isOutTime returns false; otherwise the
        // three rows stay empty and only a filter can enable search.
        if (!HttpUtil.isOutTime(this)){
            queryCondition();
        }
    }
    private void addListener(){
        iv_back_left.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left://返回上一页
                finish();
                break;
            case R.id.iv_filter://筛选
                Intent intent = new Intent(this,FilterConditionActivity.class);
                //将上次筛选的条件传入
                intent.putExtra("sourceFilterModel",choiceFilterModel);
                // The chosen filter comes back through onActivityResult.
                startActivityForResult(intent,REQUEST_CODE);
                break;
            case R.id.iv_search://搜索
                // Search proceeds when there is text and at least one checked range, or when the
                // stored filter has a set field. Example: text typed but no box checked and no
                // filter gives the empty-condition toast, while a filter with status set and blank
                // text is accepted with empty keywords.
                if((!TextUtils.isEmpty(et_input.getText().toString()) && choiceMap.size()>0)||isHaveFilterCondition(choiceFilterModel)){

                    // The limit is checked only after the condition above passes; with six boxes
                    // checked the toast shows and nothing is sent.
                    if (choiceMap.size()>5){
                        ToastUtil.textToast(this,"搜索范围最多选择5个");
                        return;
                    }
                    // A search made before any filter result has come back starts from a fresh
                    // model.
                    if (choiceFilterModel == null){
                        choiceFilterModel = new ChoiceFilterModel();
                    }
                    //处理搜索的条件
                    choiceFilterModel.setKeywords(et_input.getText().toString());
                    List<String> keyList = new ArrayList<>();
                    // The map stores each key as both key and value, so its values are the
                    // distinct checked keys; HashMap iteration means this order need not match the
                    // on-screen order.
                    for (String key:choiceMap.values()) {
                        keyList.add(key);
                    }
                    choiceFilterModel.setKey(keyList);

                    //打开搜索结果
                    Intent intent1 = new Intent(this,SearchResultActivity.class);
                    intent1.putExtra("choiceFilterModel",choiceFilterModel);
                    startActivity(intent1);
                }else {
                    ToastUtil.textToast(this,"搜索条件不能为空");
                }
                break;
        }
    }
    /**
     * 请求网络，查询支持的搜索范围
     */
    private void queryCondition(){
        progressDialog.show();
        // The user id and token from Setting go in the POST body.
        RequestParams params = new RequestParams(Constants.SEARCH_CONDITION);
        params.addBodyParameter("user_id", Setting.getId());
        params.addBodyParameter("token", Setting.getToken());
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG,"搜索范围查询:" +  result);
                if (!TextUtils.isEmpty(result)){
                    SearchConditionModel conditionModel = GsonTools.changeJsonToBean(result,
                            SearchConditionModel.class);
                    // The code is compared as the string "200". A parse that yields null or any
                    // other code shows the no-ranges toast, while an empty response shows nothing.
                    if (conditionModel != null && "200".equals(conditionModel.getCode())) {
                        if (conditionModel.getResult() != null) {
                            // Each element of the result is one group of options; its index picks
                            // the row it fills.
                            for (int i = 0; i < conditionModel.getResult().size(); i++) {
                                addCheckBox(conditionModel.getResult().get(i),i);
                            }
                        }
                    }
                    else {
                        ToastUtil.textToast(SearchTaskActivity.this,"没有可选的搜索范围");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Hides the dialog shown at the start of queryCondition once the request ends.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 动态添加checkbox
     * @param list
     * @param index
     */
    private void addCheckBox(List<SearchConditionModel.ConditionBean> list,int index){
        // The three cases are identical except for the target flow layout; a group with index 3 or
        // higher matches no case and is not shown.
        switch (index) {//判断是哪个条件
            case 0:
               for (int i = 0; i < list.size(); i++) {
                    // Inflating with attachToRoot false gives the checkbox layout params from the
                    // parent without adding it, so addView below adds it exactly once.
                    CheckBox checkBox=(CheckBox) inflater.inflate(R.layout.check_box,fl_range1,false);
                    checkBox.setText(list.get(i).getName());
                    // The key is captured for the listener: checking puts it in choiceMap,
                    // unchecking removes it. If two boxes share a key they share one entry, so
                    // unchecking either one clears it.
                    final String key = list.get(i).getKey();
                    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked){
                                choiceMap.put(key,key);
                            }else {
                                choiceMap.remove(key);
                            }
                        }
                    });
                    fl_range1.addView(checkBox);
                }
                break;
            case 1:
                for (int i = 0; i < list.size(); i++) {
                    CheckBox checkBox=(CheckBox) inflater.inflate(R.layout.check_box,fl_range2,false);
                    checkBox.setText(list.get(i).getName());
                    final String key = list.get(i).getKey();
                    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked){
                                choiceMap.put(key,key);
                            }else {
                                choiceMap.remove(key);
                            }
                        }
                    });
                    fl_range2.addView(checkBox);
                }
                break;
            case 2:
                for (int i = 0; i < list.size(); i++) {
                    CheckBox checkBox=(CheckBox) inflater.inflate(R.layout.check_box,fl_range3,false);
                    checkBox.setText(list.get(i).getName());
                    final String key = list.get(i).getKey();
                    checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked){
                                choiceMap.put(key,key);
                            }else {
                                choiceMap.remove(key);
                            }
                        }
                    });
                    fl_range3.addView(checkBox);
                }
                
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        LogUtil.i(TAG,"onActivityResult:"+(resultCode == RESULT_OK) + ",requestCode=" + requestCode + ",resultCode=" + resultCode + ",data" + data);
        // Only RESULT_OK with non-null data replaces the stored filter, so leaving the filter
        // screen any other way keeps the previous one. If the extra is absent, getParcelableExtra
        // returns null and the filter is cleared.
        switch (resultCode){
            case RESULT_OK:
                if (data!=null) {
                    choiceFilterModel= data.getParcelableExtra("choiceFilterModel");
                }
                break;
        }
    }

    /**
     * 是否有筛选项
     *
     * @return
     */
    private boolean isHaveFilterCondition(ChoiceFilterModel choiceFilterModel) {
        LogUtil.i(TAG,"筛选条件是1:" + choiceFilterModel);
        if (choiceFilterModel != null) {
            LogUtil.i(TAG,"筛选条件是2:" + choiceFilterModel.toString());
            // True when status, creator, dispatcher or executor id is nonzero, or period is
            // non-empty. Keywords and keys are ignored, so a model that holds only an earlier
            // search's text counts as having no filter.
            return choiceFilterModel.getStatus() != 0 || choiceFilterModel.getCreator_id() != 0 || choiceFilterModel.getDispatcher_id() != 0 || choiceFilterModel.getExecutor_id() != 0 || !TextUtils.isEmpty(choiceFilterModel.getPeriod());
        }
        return false;
    }
}
