/*
 * Holds the SDK's cached user state in public fields and converts it to and from JSON text, which
 * SaveManager writes to disk. toJson writes seven keys named exactly like the fields, and
 * cloneBy(JSONObject) reads the same seven back, so a key renamed on one side breaks the round
 * trip. User_temp_data is neither written by toJson nor touched by any cloneBy overload, so it
 * lives only in memory.
 */
package com.telvitor.sdk.save;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存数据类
 */
public class SaveData {
    /**
     * XJIP接口的判断结果
     */
    public boolean SDK_IsXJIP = false;

    /**
     * 用户手机号码
     */
    public String User_phone = null;

    /**
     * 用户的ID
     */
    public int User_userID = 0;

    /**
     * 用户的名称
     */
    public String User_name = null;

    /**
     * 用户的TOKEN
     */
    public String User_token = null;

    /**
     * 用户头像的链接
     */
    public String User_portrait = null;

    /**
     * 用户的年龄
     */
    public int User_age = -1;

    /**
     * 用户的临时存储区域
     */
    public String User_temp_data = null;

    /**
     * 存储数据对象的克隆,从一个字符串内读取内容复制到自身对象中
     *
     * @param data 需要复制的数据
     * @return this
     */
    public SaveData cloneBy(String data) {
        // When the text cannot be parsed, the error is printed and the object is returned with its
        // fields unchanged.
        try {
            JSONObject jsonObject = new JSONObject(data);
            return cloneBy(jsonObject);
        } catch (JSONException err) {
            err.printStackTrace();
        }
        return this;
    }

    /**
     * 存储数据对象的克隆,从一个对象内读取内容复制到自身对象中
     *
     * @param object 需要复制的数据
     * @return this
     */
    public SaveData cloneBy(JSONObject object) {
        // opt* calls fall back to defaults for missing keys, so absent fields become false, an
        // empty string or 0 rather than the declared defaults; for example, a missing User_age
        // gives 0, not -1.
        this.SDK_IsXJIP = object.optBoolean("SDK_IsXJIP");
        this.User_phone = object.optString("User_phone");
        this.User_userID = object.optInt("User_userID");
        this.User_name = object.optString("User_name");
        this.User_token = object.optString("User_token");
        this.User_portrait = object.optString("User_portrait");
        this.User_age = object.optInt("User_age");
        return this;
    }

    /**
     * 存储数据对象的克隆,从一个对象内读取内容复制到自身对象中
     *
     * @param data 需要复制的数据
     * @return this
     */
    public SaveData cloneBy(SaveData data) {
        // Used by SaveManager.clear with a fresh SaveData to reset the seven persisted fields to
        // their declared defaults.
        this.SDK_IsXJIP = data.SDK_IsXJIP;
        this.User_phone = data.User_phone;
        this.User_userID = data.User_userID;
        this.User_name = data.User_name;
        this.User_token = data.User_token;
        this.User_portrait = data.User_portrait;
        this.User_age = data.User_age;
        return this;
    }

    /**
     * 将对象以JSON的方式返回
     *
     * @return JSON转换后的结果
     */
    public String toJson() {
        // null is returned if building the JSON throws.
        String result = null;
        try {
            JSONObject object = new JSONObject();
            object.put("SDK_IsXJIP", this.SDK_IsXJIP);
            // org.json drops a key when its value is null, so a null User_phone is omitted here
            // and reads back as an empty string through cloneBy.
            object.put("User_phone", this.User_phone);
            object.put("User_userID", this.User_userID);
            object.put("User_name", this.User_name);
            object.put("User_token", this.User_token);
            object.put("User_portrait", this.User_portrait);
            object.put("User_age", this.User_age);
            result = object.toString();
        } catch (JSONException err) {
            err.printStackTrace();
        }
        return result;
    }

}
