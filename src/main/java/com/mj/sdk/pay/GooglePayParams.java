/*
 * Pairs a purchase request's parameters with its platform order id while the purchase runs.
 */
package com.mj.sdk.pay;

import com.mj.sdk.bean.MJPayParam;

public class GooglePayParams {

    public MJPayParam payParam;
    public String platformOrder;


    public GooglePayParams(MJPayParam payParam, String platformOrder) {
        this.payParam = payParam;
        this.platformOrder = platformOrder;
    }
}
