/*
 * Holds the display names for store cars. The three arrays are instance fields indexed by the
 * numeric value of CarInStore's priceType, transmission and power strings. A code such as "1" must
 * therefore be parsed before lookup, and only codes inside each array's length map to a name.
 * CarInStore itself is a plain string record.
 */
package cn.zaldarix.app.bean;

/**
 * A store on the booking map, with the names used to label the cars it offers.
 */
public class StoreInMapBean {

    /**
     * 计价方式, indexed by CarInStore.priceType.
     */
    public String[] priceTypeName = {"时均", "日均", "天", "周", "月", "季", "年"};

    /**
     * 变速箱, indexed by CarInStore.transmission.
     */
    public String[] transmissionTypeName = {"手", "自"};

    /**
     * 动力, indexed by CarInStore.power.
     */
    public String[] powerTypeName = {"油", "电"};

    /**
     * A car type offered by the store.
     */
    public static class CarInStore {

        public String carTypeId;
        public String carTypePic;
        public String carTypeName;
        public String price;
        public String priceType;
        public String transmission; // "0" 手动, "1" 自动
        public String power; // "0" 油, "1" 电
        public String companyName;
        public String storeName;
        public String distance;
    }
}
