/*
 * Plain mutable holder for an order lookup result, pairing the order id with the channel's
 * transaction id and an integer state; nothing is validated, so unset strings stay null and state
 * stays 0 until the setters run.
 */
package com.xxx.sdk.plugin.data;

/**
 * 订单查询结果
 *
 */
public class OrderQueryResult {
    private String orderId;
    private String transid;
    private int state;

    public OrderQueryResult() {
    }

    /**
     *
     * @return 订单id
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     *
     * @param orderId 订单id
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     *
     * @return 渠道订单id
     */
    public String getTransid() {
        return transid;
    }

    /**
     *
     * @param transid 渠道订单id
     */
    public void setTransid(String transid) {
        this.transid = transid;
    }

    /**
     *
     * @return 订单状态
     */
    public int getState() {
        return state;
    }

    /**
     *
     * @param state 订单状态
     */
    public void setState(int state) {
        this.state = state;
    }
}
