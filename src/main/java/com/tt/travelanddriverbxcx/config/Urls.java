/*
 * Names the server endpoints as constants. PATH is the API base address and HEADPORTRAIT_PATH is
 * the image server base. Each can be overridden with a system property and is read once when the
 * class loads. Every endpoint is a path that begins with a slash, while neither base ends with
 * one.
 */
package com.tt.travelanddriverbxcx.config;

public class Urls {
    /**
     * Being static final, the value is fixed at class load; a property set later has no effect.
     */
    public final static String PATH = System.getProperty("tt.api.url", "http://203.0.113.10:8081");
    public final static String HEADPORTRAIT_PATH = System.getProperty("tt.picture.url", "http://203.0.113.10:8080");
    //上传图片
    public final static String UPLOAD = "/mobile/upload";
    /**
     * VALUATIONRULE below holds the same path, so editing one constant leaves the other unchanged.
     */
    public static final String GET_VALUATIONRULE = "/mobile/getValuationRule";
    /**
     * This path and LOGIN sit under "/mobileUser", while most other endpoints use "/mobile".
     */
    public static final String GET_VCODE = "/mobileUser/getVCode";

    //登录
    public static final String LOGIN = "/mobileUser/dlogin";
    /**
     * Logout is served under "/mobile" rather than "/mobileUser", which is where login lives.
     */
    public static final String LOGOUT = "/mobile/logout";

    //获取未完成的单子
    public static final String GET_DRIVERUNFINISHEDORDER = "/mobile/getDriverUnFinishedOrder";
    //获取某一个未完成的单子
    public static final String GET_ONE_DRIVER_UNFINISHED_ORDER = "/mobile/getOneDriverUnFinishedOrder";

    //获取已经完成的订单
    public static final String GET_DRIVERFINISHEDORDER = "/mobile/getDriverFinishedOrder";

    //获取司机信息
    public static final String GET_DRIVERUSERINFO = "/mobile/getDriverUserInfo";

    //获取司机收入
    public static final String GET_DRIVERINCOME = "/mobile/getDriverIncome";

    //获取司机收入详情
    public static final String GET_DRIVERINCOMEDETAIL = "/mobile/getDriverIncomeDetail";

    //获取等待中的订单
    public static final String GET_WAITINGFORTHE_ORDER = "/mobile/driverGetOrderList";

    //获取评论
    public static final String GET_EVALUATION = "/mobile/getEvaluation";

    //获取派单信息
    public static final String GET_SINGULARIZATION = "/mobile/getSingularization";

    //        获取司机状态
    public static final String GET_DRIVERSTSTUS = "/mobile/getDriverStatus";

    //获取司机当天的所有消息订单数和在线时长
    public static final String GET_ALLDRIVERMESSAGE = "/mobile/getAllDriverMessage";

    //修改司机接单状态
    public static final String SET_DRIVERONLINESTATUS = "/mobile/setDriverOnlineStatus";

    /*司机端开始行程
    * */
    public static final String TRAVElSTAR = "/mobile/travelStar";

    /*司机端结束行程
    * */
    public static final String TRAVElEND = "/mobile/travelEnd";
    /*计价规则*/
    public static final String VALUATIONRULE = "/mobile/getValuationRule";

    /*获取司机的收支流水*/
    public static final String GET_STREAM = "/mobile/getStream";

    /*查询乘客的支付状态*/
    public static final String GET_USERPAYDETAIL = "/mobile/getUserPayDetail";
    /*获取司机统计*/
    public static final String GET_DRIVER_ANALYSIS = "/mobile/getDriverAnalyisis";

    //接单
    public static final String TAKE_ORDER = "/mobile/takeOrder";
    //派单
    public static final String TAKE_DISPATCHORDER = "/mobile/takeDispatchOrder";

    //版本更新
    public static final String CHECK_DRIVERAPPUPDATE = "/mobile/getDriverVersion";
    //车架号验证
    public static final String CARVAIL = "/mobile/carVali";
    /**
     * The path is sent exactly as written, so its spelling must match the server route.
     */
    public static final String USERVAIL = "/mobile/userVali";
    public static final String UPDATE_TOKEN = "/mobile/updateToken";
}
