/*
 * Mutable event object with public fields that posters set and listeners read. Which fields matter
 * depends on the listener: for example, Ad2AppLockView3 reads tag and type and posts adType and
 * eventType.
 */
package com.dorvevio.applock.common;

/**
 * Event posted on EventBus and on AdEventPublisher. The constructor string is the event's name, its source
 * and its message.
 */
public class AdEvent {

    public String tag;
    public int type;
    public int code;
    public int eventType;
    public String name;
    public boolean enabled;
    public String source;
    public String message;
    public String adType;
    public Object payload;

    public AdEvent() {
    }

    public AdEvent(String name) {
        this.name = name;
        this.source = name;
        this.message = name;
    }

    public AdEvent(String name, boolean enabled) {
        this(name);
        this.enabled = enabled;
    }
}
