/*
 * Public-field record for one station; availableCarNum holds the rentable car count as a string.
 */
package cn.zaldarix.app.bean;

/**
 * A station in the car position list, with the number of cars that can be rented there.
 */
public class CarPositionBean {

    public String stationId;
    public String stationName;
    public String availableCarNum; // 可租车辆数
}
