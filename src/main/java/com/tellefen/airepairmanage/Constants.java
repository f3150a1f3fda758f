/*
 * Holds every server endpoint as a string constant. Each one is built as the server root, then a
 * shared API prefix, then a controller/action path. Changing the root therefore moves all
 * endpoints together. The constants are computed once, when the class is first loaded, and cannot
 * change for the rest of the process.
 */
package com.tellefen.airepairmanage;

/**
 * 接口地址。所有地址由同一个服务器根地址拼成，根地址取系统属性 airepair.server，
 * 默认为正式服务器。
 */
public class Constants {
    /** 服务器根地址 */
    public static final String SERVER = System.getProperty("airepair.server", "http://www.repair-service.example");
    /**
     * The root is read from the system property only at class initialisation, so setting the
     * property later has no effect. For example, with root R, LOGIN becomes R +
     * "/index.php/Api/User/login", and TASK_LIST becomes R + "/index.php/Api/Worklist/lists".
     */
    private static final String API = SERVER + "/index.php/Api/";

    /** 登录 */
    public static final String LOGIN = API + "User/login";
    /** 注册账号 */
    public static final String REGISTER_ACCOUNT = API + "User/register";
    /** 获取验证码 */
    public static final String GET_CONFIRM_CODE = API + "User/getCode";
    /** 注册公司 */
    public static final String REGISTER_COMPANY = API + "Company/register";
    /** 版本信息 */
    public static final String GET_VERSION_INFO = API + "Version/info";
    /** 刷新token */
    public static final String REFRESH_TOKEN = API + "User/refreshToken";
    /** 推广二维码 */
    public static final String SPREAD_QR_CODE = API + "User/spread";
    /** 设备列表（带device_id时为该设备的故障） */
    public static final String DEVICE_LIST = API + "Device/lists";
    /** 分组 */
    public static final String USER_GROUP = API + "Group/lists";
    /** 分组成员 */
    public static final String USER_GROUP_MEMBER = API + "Group/members";
    /** 派单 */
    public static final String SEND_TASK = API + "Dispatch/assigned";
    /** 创建工单 */
    public static final String TASK_CREATE = API + "Worklist/add";
    /** 编辑工单 */
    public static final String EDIT_TASK = API + "Worklist/edit";
    /** 工单详情 */
    public static final String TASK_DETAIL = API + "Worklist/detail";
    /** 筛选条件 */
    public static final String FILTER_CONDITION = API + "Search/filter";
    /** 抢单列表 */
    public static final String ROB_TASK_LIST = API + "Pool/lists";
    /** 抢单 */
    public static final String ROB_TASK = API + "Pool/grab";
    /** 搜索结果 */
    public static final String SEARCH_RESULT = API + "Search/result";
    /** 搜索范围 */
    public static final String SEARCH_CONDITION = API + "Search/condition";
    /** 地图上的维修员 */
    public static final String REPAIRMAN_LIST = API + "Dispatch/repairmen";
    /** 添加备注 */
    public static final String ADD_REMARK = API + "Worklist/remark";
    /** 修改工单状态 */
    public static final String UPDATE_STATUS = API + "Worklist/status";
    /** 提醒列表 */
    public static final String REMIND_LIST = API + "Message/lists";
    /** 提醒设为已读 */
    public static final String UPDATE_REMIND_STATUS = API + "Message/read";
    /** 工单列表 */
    public static final String TASK_LIST = API + "Worklist/lists";
}
