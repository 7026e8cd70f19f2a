/*
 * Holds only the text of one cancellation reason.
 */
package cn.zaldarix.app.bean;

/**
 * A reason the user can pick when cancelling an order.
 */
public class EvaluateBean {

    public String content;
}
