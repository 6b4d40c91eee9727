/*
 * Response models that fill themselves from JSON replies of the form code, msg, data. Base holds
 * code and msg, can be set from an Error value, and parses through cloneByString, then
 * cloneByJson, which reads code and msg and only when code is 0 calls the overridable
 * cloneByJsonAbs hook. Each subclass overrides that hook to copy its own data fields. Every parse
 * method catches JSONException, prints it and returns the same instance, so a failed parse leaves
 * fields partly set. XJIPResp instead overrides cloneByJson and reads data whatever the code.
 */
package com.telvitor.sdk.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telvitor.sdk.Error;

public class Resp {

    //基础
    public static class Base {
        public int code;
        public String msg;

        public boolean OK() {
            return code == Error.OK.getIndex();
        }

        /**
         * These preset helpers each overwrite code and msg on this instance and return it for
         * chaining.
         */
        public Base Normal() {
            return Error(Error.OK);
        }

        public Base NetWork_Error() {
            return Error(Error.NETWORK_ERROR);
        }

        public Base Params_Error() {
            return Error(Error.PARAMS_ERROR);
        }

        public Base Token_Invalid() {
            return Error(Error.TOKEN_INVALID);
        }

        public Base Unknown_Error() {
            return Error(Error.UNKNOWN_ERROR);
        }

        public Base Not_Logged_In_Error() {
            return Error(Error.NOT_LOGGED_IN);
        }

        /**
         * The int form looks the message up by value through Error.getName, while the enum form
         * takes both code and message from the constant.
         */
        public Base Error(int value) {
            code = value;
            msg = Error.getName(value);
            return this;
        }

        public Base Error(Error error) {
            code = error.getIndex();
            msg = error.getName();
            return this;
        }

        /**
         * Parses the text into a JSONObject and hands it to cloneByJson; malformed JSON leaves the
         * instance unchanged and returns it.
         */
        public <T extends Base> Base cloneByString(String json) {
            try {
                JSONObject object = new JSONObject(json);
                return cloneByJson(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public <T extends Base> Base cloneByJson(JSONObject object) {
            try {
                // getInt and getString throw when a key is missing, so code may already be set
                // while msg keeps its old value.
                code = object.getInt("code");
                msg = object.getString("msg");
                // Only a code of 0 triggers data parsing, so error replies keep whatever data the
                // object already held, which is the defaults on a fresh instance.
                if (code == 0) {
                    return cloneByJsonAbs(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Hook for subclasses; the base has no data to read and returns itself.
         */
        public Base cloneByJsonAbs(JSONObject object) {
            return this;
        }

    }

    //手机号登录
    public static class PhoneLoginResp extends Base {
        /**
         * Created up front so callers never see a null data, even when parsing fails or code is
         * nonzero.
         */
        public data data = new data();

        /**
         * Covariant override returning the subclass. Keys are read in order and the first missing
         * or mistyped one stops the rest, e.g. a missing mobile leaves mobile and age at their old
         * values while user_id through token are already set.
         */
        public PhoneLoginResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONObject dataObject = object.getJSONObject("data");
                data.user_id = dataObject.getInt("user_id");
                data.nickname = dataObject.getString("nickname");
                data.portrait = dataObject.getString("portrait");
                data.token = dataObject.getString("token");
                data.mobile = dataObject.getString("mobile");
                data.age = dataObject.getInt("age");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {

            public int user_id;
            public String nickname;
            public String portrait;
            public String token;
            public String mobile;
            public int age;
        }
    }

    //广告上传
    public static class AdvertUploadResp extends Base {
        public data data = new data();

        public AdvertUploadResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONObject dataObject = object.getJSONObject("data");
                // Only key is read from the data object.
                data.key = dataObject.getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {
            public String key;
        }
    }

    //身份证校验
    public static class IdentityResp extends Base {
        public data data = new data();

        public IdentityResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONObject dataObject = object.getJSONObject("data");
                // Only age is read from the data object.
                data.age = dataObject.getInt("age");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {
            public int age;
        }
    }

    //获取Pns令牌
    public static class PnsKeyResp extends Base {
        public data data = new data();

        public PnsKeyResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONObject dataObject = object.getJSONObject("data");
                // optString and optInt fall back to an empty string and 0 when keys are absent, so
                // here only a missing data object throws.
                data.pns_key = dataObject.optString("pns_key");
                data.addiction = dataObject.optInt("addiction");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {
            public String pns_key;
            public int addiction;
        }
    }

    //验证码发送
    public static class SendVerifyCodeResp extends Base {
        public String data;

        public SendVerifyCodeResp cloneByJsonAbs(JSONObject object) {
            try {
                // Here data is a plain string, not an object.
                data = object.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    //验证token
    public static class CheckTokenResp extends Base {
        public data data = new data();

        public CheckTokenResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONObject dataObject = object.getJSONObject("data");
                // The same user fields as the phone login reply minus token, read in a different
                // order; a missing key stops parsing at that point.
                data.user_id = dataObject.getInt("user_id");
                data.mobile = dataObject.getString("mobile");
                data.nickname = dataObject.getString("nickname");
                data.portrait = dataObject.getString("portrait");
                data.age = dataObject.getInt("age");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {
            public int user_id;
            public String mobile;
            public String nickname;
            public String portrait;
            public int age;
        }
    }

    //获取钱包、积分
    public static class BagResp extends Base {
        public data data = new data();

        public BagResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONObject dataObject = object.getJSONObject("data");
                // Both values are read as doubles, so integer values in the reply convert as well.
                data.integral = dataObject.getDouble("integral");
                data.money = dataObject.getDouble("money");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {
            public double integral;
            public double money;
        }
    }


    //领取奖励
    public static class ReceivedResp extends Base {
        public List<Integer> data = new ArrayList<>();

        public ReceivedResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONArray dataObject = object.getJSONArray("data");
                // Clearing first means a reused instance holds only the latest reply's values; a
                // failure partway through leaves a partial list.
                data.clear();
                for (int i = 0; i < dataObject.length(); i++) {
                    data.add(dataObject.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

    }


    //奖励列表
    public static class PrizesResp extends Base {
        public List<data> data = new ArrayList<>();

        public PrizesResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONArray dataArray = object.getJSONArray("data");
                data.clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    // Each element becomes a new item, and an element with a missing key ends the
                    // loop with earlier items kept.
                    JSONObject itemObject = dataArray.getJSONObject(i);
                    data item = new data();
                    item.key = itemObject.getInt("key");
                    item.prize_type = itemObject.getInt("prize_type");
                    item.prize_num = itemObject.getDouble("prize_num");
                    data.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {
            public int key;
            public int prize_type;
            public double prize_num;
        }


    }

    //抽奖
    public static class DrawResp extends Base {
        public data data = new data();

        public DrawResp cloneByJsonAbs(JSONObject object) {
            try {
                // Reads the same three fields as a prize list item, from a single object rather
                // than an array.
                JSONObject dataObject = object.getJSONObject("data");
                data.key = dataObject.getInt("key");
                data.prize_type = dataObject.getInt("prize_type");
                data.prize_num = dataObject.getDouble("prize_num");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {

            public int key;
            public int prize_type;
            public double prize_num;
        }
    }

    //提现配置
    public static class CashOutConfigResp extends Base {
        public data data = new data();

        public CashOutConfigResp cloneByJsonAbs(JSONObject object) {
            try {
                JSONObject dataObject = object.getJSONObject("data");
                data.is_show = dataObject.getInt("is_show");
                // is_show is assigned before levels is cleared, so a missing levels array leaves
                // the new is_show with an empty list.
                data.levels.clear();
                JSONArray levels = dataObject.getJSONArray("levels");
                for (int i = 0; i < levels.length(); i++) {
                    JSONObject itemObject = levels.getJSONObject(i);

                    // In this declaration data.levels names the nested type, while data.levels.add
                    // below names the list field.
                    data.levels item = new data.levels();
                    item.id = itemObject.getInt("id");
                    item.app_id = itemObject.getInt("app_id");
                    item.level = itemObject.getInt("level");
                    item.num = itemObject.getInt("num");
                    item.money = itemObject.getDouble("money");

                    data.levels.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public static class data {
            public int is_show;
            public List<levels> levels = new ArrayList<>();

            public static class levels {
                public int id;
                public int app_id;
                public int level;
                public int num;
                public double money;
            }
        }
    }

    //提现
    public static class CashOutResp extends Base {

        public String data;

        public CashOutResp cloneByJsonAbs(JSONObject object) {
            try {
                // As in the verify code reply, data is a raw string.
                data = object.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    //ip 判断
    public static class XJIPResp extends Base {
        public int data;

        /**
         * Overrides cloneByJson itself, so data is read whatever the code is and cloneByJsonAbs is
         * never reached; a missing data key leaves code and msg already set.
         */
        public XJIPResp cloneByJson(JSONObject object) {
            try {
                code = object.getInt("code");
                msg = object.getString("msg");
                data = object.getInt("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
