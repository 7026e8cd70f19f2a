/*
 * Public-field record for one car on the time-rental map; price is read together with priceType
 * (hourly or daily average), and transmission and power use "0"/"1" codes.
 */
package cn.zaldarix.app.bean;

/**
 * A car shown on the time-rental map.
 */
public class DivideCarBean {

    public String carId;
    public String carPic;
    public String carName;
    public String price;
    public String priceType; // "0" 时均, "1" 日均
    public String companyName;
    public String stationName;
    public String license;
    public String distance;
    public String transmission; // "0" 手动, "1" 自动
    public String power; // "0" 油, "1" 电
    public String electricVolume; // 续航
    public String electricPercent; // 电量
}
