/*
 * Fills all eighteen inherited ConfigData fields with production values in its constructor.
 * ConfigManager uses it by default and again after setRelease(true), so production endpoints and
 * timings are changed only here.
 */
package com.telvitor.sdk.config;

/**
 * 生产环境的配置集合
 */
public class ConfigRelease extends ConfigData {

    public ConfigRelease() {
        // Same IP-check endpoint as the development configuration.
        URL_XJIP = "https://ip-check.example/api/xjIp";

        // The user, SMS, login and mini-game calls all share one gateway host.
        URL_USER_INFO = "https://sdk-gateway.example/user/login_log";

        URL_SEND_VERIFY_CODE = "https://sdk-gateway.example/sms/send";

        URL_LOGIN = "https://sdk-gateway.example/login";

        URL_BAG = "https://sdk-gateway.example/mini_game/bag";

        URL_RECEIVED = "https://sdk-gateway.example/mini_game/received";

        URL_PRIZES = "https://sdk-gateway.example/mini_game/prizes";

        URL_CASH_OUT_CONFIG = "https://sdk-gateway.example/mini_game/cash_out_config";

        URL_DRAW = "https://sdk-gateway.example/mini_game/draw";

        URL_CASH_OUT = "https://sdk-gateway.example/mini_game/cash_out";

        URL_ADVERT_UPLOAD = "https://sdk-gateway.example/mini_game/advert_upload";

        URL_AUTO_LOGIN = "https://sdk-gateway.example/click_login";

        // App info uses a different host from the gateway shared by the other calls.
        URL_APP_INFO = "https://sdk-api.example/app";

        URL_IDENTITY = "https://sdk-gateway.example/user/identity";

        // Both timings match the ConfigData defaults: 1000, and 60 * 1000 = 60000 ms.
        AUTO_LOGIN_TIME = 1000;

        VERIFY_CODE_WAIT_TIME = 60 * 1000;

        H5_LAUNCH = "file:///android_asset/web/index.html";

        OFFICIAL_WEBSITE = "https://shop.example/#/pages/Store/Store";
    }


}
