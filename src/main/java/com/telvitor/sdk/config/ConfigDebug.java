/*
 * Fills all eighteen inherited ConfigData fields with development-environment values in its
 * constructor, so ConfigManager.setRelease(false) switches every endpoint and timing value at
 * once.
 */
package com.telvitor.sdk.config;

/**
 * 开发环境的参数配置集合
 */
public class ConfigDebug extends ConfigData {

    public ConfigDebug() {
        // The IP-check endpoint is identical in both environments; only the service URLs below
        // point at the development host.
        URL_XJIP = "https://ip-check.example/api/xjIp";

        URL_USER_INFO = "http://203.0.113.15:8082/user/login_log";

        URL_SEND_VERIFY_CODE = "http://203.0.113.15:8082/sms/send";

        // Login and app info use port 8080 on this host, while the other calls use 8082.
        URL_LOGIN = "http://203.0.113.15:8080/login";

        URL_BAG = "http://203.0.113.15:8082/mini_game/bag";

        URL_RECEIVED = "http://203.0.113.15:8082/mini_game/received";

        URL_PRIZES = "http://203.0.113.15:8082/mini_game/prizes";

        URL_CASH_OUT_CONFIG = "http://203.0.113.15:8082/mini_game/cash_out_config";

        URL_DRAW = "http://203.0.113.15:8082/mini_game/draw";

        URL_CASH_OUT = "http://203.0.113.15:8082/mini_game/cash_out";

        URL_ADVERT_UPLOAD = "http://203.0.113.15:8082/mini_game/advert_upload";

        URL_AUTO_LOGIN = "http://203.0.113.15:8082/click_login";

        URL_APP_INFO = "http://203.0.113.15:8080/app";

        URL_IDENTITY = "http://203.0.113.15:8082/user/identity";

        // Both timings equal the ConfigData defaults; 60 * 1000 ms is the 60000 ms default.
        AUTO_LOGIN_TIME = 1000;

        VERIFY_CODE_WAIT_TIME = 60 * 1000;

        H5_LAUNCH = "file:///android_asset/web/index.html";

        OFFICIAL_WEBSITE = "http://203.0.113.15:8081/#/pages/Store/Store";
    }
}
