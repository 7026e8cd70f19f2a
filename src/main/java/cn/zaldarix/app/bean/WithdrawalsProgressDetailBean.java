/*
 * Public-field withdrawal record whose items list holds its steps in list order; each ProgressItem
 * is built through its constructor from a date string and a description string.
 */
package cn.zaldarix.app.bean;

import java.util.List;

/**
 * A withdrawal and the steps it has gone through.
 */
public class WithdrawalsProgressDetailBean {

    public String id;
    public String cteate_time;
    public String status;
    public List<ProgressItem> items;

    /**
     * One step of a withdrawal.
     */
    public static class ProgressItem {

        public String date;
        public String description;

        public ProgressItem(String date, String description) {
            this.date = date;
            this.description = description;
        }
    }
}
