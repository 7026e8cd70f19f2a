/*
 * Public-field record of one return station: id, name and address.
 */
package cn.zaldarix.app.bean;

/**
 * A station where a car can be returned.
 */
public class StationListBean {

    public String stationId;
    public String stationName;
    public String address;
}
