/*
 * Single-method listener through which SDK operations deliver a Resp.Base result.
 */
package com.telvitor.sdk;

import com.telvitor.sdk.utils.Resp;

public interface Callback<T extends Resp.Base> {

    public void onResult(T t);


}
