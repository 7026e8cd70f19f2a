/*
 * Implements Serializable, which lets it travel in a Bundle; every field, including points, fine
 * and time, is a string.
 */
package cn.zaldarix.app.bean;

import java.io.Serializable;

/**
 * A traffic violation.
 */
public class PeccancyBean implements Serializable {

    public String peccancyCode;
    public String peccancyCore; // 扣分
    public String peccancyCost; // 罚款
    public String peccancyTime; // yyyy-MM-dd HH:mm
    public String peccancyPlace;
    public String status;
}
