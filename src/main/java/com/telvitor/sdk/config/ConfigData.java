package com.telvitor.sdk.config;

/**
 * 配置数据
 * 为防止部分参数在测试环境中手调导致部分参数需要使用的时候前后不一致
 * 这里的参数值都修改为public
 * 在功能集中的地方调用这些参数，避免到处调用，到处引用，导致环境不通顺
 */
public class ConfigData {

    /**
     * 获取IP地址判断结果的接口
     */
    public String URL_XJIP = null;

    /**
     * 上传用户登录记录
     */
    public String URL_USER_INFO = null;

    /**
     * 发送短信验证码
     */
    public String URL_SEND_VERIFY_CODE = null;

    /**
     * 登录
     */
    public String URL_LOGIN = null;

    /**
     * 查询背包里面所有的道具
     */
    public String URL_BAG = null;

    /**
     * 查询用户是否已经领取了礼包
     */
    public String URL_RECEIVED = null;

    /**
     * 查询奖品
     */
    public String URL_PRIZES = null;

    /**
     * 获取兑换配置
     */
    public String URL_CASH_OUT_CONFIG = null;

    /**
     * 抽奖
     */
    public String URL_DRAW = null;

    /**
     * 兑换
     */
    public String URL_CASH_OUT = null;

    /**
     * 上传用户对广告的操作
     */
    public String URL_ADVERT_UPLOAD = null;

    /**
     * 检测是否自动登录
     */
    public String URL_AUTO_LOGIN = null;

    /**
     * 检测更新接口
     */
    public String URL_APP_INFO = null;

    /**
     * 实名认证接口
     */
    public String URL_IDENTITY = null;

    /**
     * 自动登录的时长
     */
    public int AUTO_LOGIN_TIME = 1000;

    /**
     * 获取验证码后需要等待多长的时间（毫秒），才可以再次获取
     */
    public int VERIFY_CODE_WAIT_TIME = 60000;

    /**
     * H5的引导页面资源路径
     */
    public String H5_LAUNCH = "file:///android_asset/web/index.html";

    /**
     * 官网地址
     */
    public String OFFICIAL_WEBSITE = null;
}
