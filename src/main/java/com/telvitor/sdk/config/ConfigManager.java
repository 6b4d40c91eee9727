/*
 * Holds the single ConfigData object that the rest of the SDK reads, starting with release values
 * and replaced as a whole by setRelease.
 */
package com.telvitor.sdk.config;

/**
 * 参数配置管理类
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";

    private static ConfigManager mInstance = null;

    /**
     * 当前参数配置
     */
    private ConfigData mConfigData = null;

    /**
     * 单例模式
     * @return 类实体
     */
    public static ConfigManager getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigManager();
        }
        return mInstance;
    }

    /**
     * Release values apply until setRelease(false) is called.
     */
    private ConfigManager() {
        // default release
        mConfigData = new ConfigRelease();
    }

    /**
     * 获取当前环境中的参数配置
     *
     * @return 参数配置实体
     */
    public ConfigData getConfigData() {
        return mConfigData;
    }

    /**
     * 设置参数环境是生产环境还是测试环境
     *
     * @param isRelease 是否是生产环境，false-开发环境
     */
    public void setRelease(boolean isRelease) {
        // A new object is built on every call, so a reference taken earlier from getConfigData
        // keeps the old environment's values.
        mConfigData = isRelease ? new ConfigRelease() : new ConfigDebug();
    }
}
