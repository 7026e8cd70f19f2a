/*
 * Public-field record for a time-rental car's detail. The station, address and coordinate fields
 * locate pick-up and return, three price fields cover the hour, day and mileage rates, and the
 * nested CarInfo holds the car's own attributes. Every value, coordinates and prices included, is
 * a string, so callers parse before doing any arithmetic.
 */
package cn.zaldarix.app.bean;

/**
 * Detail of a car that can be rented by time, with its pick-up station and prices.
 */
public class DividCarDetailBean2 {

    public String carId;
    public String stationId; // 取车网点
    public String latitude;
    public String longitude;
    public String pickCarAddress;
    public String pickCarStationName;
    public String returnCarAddress;
    public String hourPrice;
    public String dayPrice;
    public String mileagePrice;
    public String carBigPic;
    public String carName;
    public String wzcToken;
    public CarInfo carInfo;

    /**
     * The attributes of the car.
     */
    public static class CarInfo {

        public String license; // 车牌照号
        public String power; // "0" 燃油车, "1" 电动车
        public String fuel;
        public String sweptVolume; // 排量
        public String mileLeft; // 续航
        public String fuelPercentage; // 油量
        public String electricVolume; // 续航
        public String electricPercent; // 电量
        public String capacity; // 座位数
        public String age; // 驾龄
    }
}
