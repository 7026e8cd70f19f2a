/*
 * One recharge option: an amount string and its description text.
 */
package cn.zaldarix.app.bean;

/**
 * A recharge option.
 */
public class RechargeTypeBean {

    public String money;
    public String description;
}
