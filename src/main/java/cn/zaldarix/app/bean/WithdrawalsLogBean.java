/*
 * One withdrawal log row: id, type name, amount and date strings.
 */
package cn.zaldarix.app.bean;

/**
 * A withdrawal in the withdrawal log.
 */
public class WithdrawalsLogBean {

    public String id;
    public String typeName;
    public String withdrawalsValue;
    public String date;
}
