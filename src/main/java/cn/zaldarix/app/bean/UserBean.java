/*
 * Public-field user record; balance and the status codes are strings, and a zmCreditView of "0"
 * hides the credit item.
 */
package cn.zaldarix.app.bean;

/**
 * The logged-in user, as shown on the personal center and the account screen.
 */
public class UserBean {

    public String userName;
    public String phone;
    public String headPic; // 头像
    public String status; // 认证状态
    public String zmCreditView; // "0" 不显示芝麻信用
    public String balance; // 可用余额
}
