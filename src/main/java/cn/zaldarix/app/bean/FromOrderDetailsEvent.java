package cn.zaldarix.app.bean;

/**
 * Posted on EventBus when the user leaves an order detail screen.
 */
public class FromOrderDetailsEvent {
}
