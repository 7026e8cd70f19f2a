/*
 * Public-field campaign record: an id plus a coded type string.
 */
package cn.zaldarix.app.bean;

/**
 * A gift campaign shown on the home screen.
 */
public class GiftsBean {

    public String campaignId;
    public String campaignType; // "1" 充值, "3" 分享, "4" 注册
}
