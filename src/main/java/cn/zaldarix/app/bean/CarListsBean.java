/*
 * Public-field record for one car list entry; every value, including prices and percentages, is
 * kept as a string, and electrombile is "1" for an electric car.
 */
package cn.zaldarix.app.bean;

/**
 * A car in the car list.
 */
public class CarListsBean {

    public String carId;
    public String carBigPic; // 车辆大图
    public String brandName;
    public String seriesName;
    public String comCartypeStyle;
    public String electrombile; // "1" 电动车
    public String mileLeft; // 续航
    public String fuelPercentage; // 油量剩余
    public String hourPrice;
    public String lcf;
    public String license; // 车牌号
}
