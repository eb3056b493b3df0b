package app.core;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus of the app, for every post, register and sticky event.
 */
public class GlobalBus {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
