/*
 * Public-field carrier of the chosen return station's id and address.
 */
package cn.zaldarix.app.bean;

/**
 * Carries the return station the user picked.
 */
public class ReturnCarEvent {

    public String returnCarStationId;
    public String returnCarStationAddress;
}
