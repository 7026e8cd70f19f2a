/*
 * Carries one flag, set through the constructor, that tells receivers whether to show the new
 * avatar.
 */
package cn.zaldarix.app.bean;

/**
 * Posted on EventBus after a new avatar has been uploaded, so the avatar is shown again.
 */
public class ShowNewHeadEvent {

    public boolean showNewHead;

    public ShowNewHeadEvent(boolean showNewHead) {
        this.showNewHead = showNewHead;
    }
}
