package com.mj.sdk.bean;

/**
 * 描述：支付参数
 */
public class MJPayParam implements Cloneable {
    /**
     * The game's own order id, sent to the server as cp_order_num.
     */
    private String mOrderID;
    /**
     * The Google Play product id (SKU), sent as appstore_id.
     */
    private String mProductId;
    private String mProductName;
    private String mProductDesc;
    private String mServerId;
    private String mServerName;
    private String mRoleId;
    private String mRoleName;
    /**
     * The price as a decimal string; MJSdkImpl.pay posts the order with a copy whose price is
     * multiplied by 100.
     */
    private String mPrice;
    private String mExtension;

    public MJPayParam() {
    }

    public MJPayParam copy() {
        try {
            return (MJPayParam) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getOrderID() {
        return mOrderID;
    }

    public void setOrderID(String orderID) {
        mOrderID = orderID;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setProductDesc(String productDesc) {
        mProductDesc = productDesc;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }
}
