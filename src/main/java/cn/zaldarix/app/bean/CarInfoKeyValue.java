/*
 * Plain holder that pairs a car attribute's label with the drawable resource id of its icon; it is
 * filled through setters and read through getters.
 */
package cn.zaldarix.app.bean;

/**
 * One attribute of a car shown in the detail grid: a label and the drawable id of its icon.
 */
public class CarInfoKeyValue {

    private String name;
    private int picId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }
}
