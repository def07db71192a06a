/*
 * Wraps the default EventBus instance in static helpers, so all callers register, unregister and
 * post through one shared bus. The register and unregister helpers check the current registration
 * first, so calling either one twice does nothing.
 */
package com.mellanix.commonlibrary.event;

import org.greenrobot.eventbus.EventBus;

/**
 * eventBus 管理类
 */

public class EventBusUtils {

    private EventBusUtils() {
    }

    /**
     * 注册订阅者
     *
     * @param subscriber
     */
    public static void register(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws when an already registered subscriber is registered again, so this check
        // turns a second call into a no-op.
        if (!eventBus.isRegistered(subscriber))
            eventBus.register(subscriber);
    }

    /**
     * 注销订阅者
     *
     * @param subscriber
     */
    public static void unregister(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(subscriber))
            eventBus.unregister(subscriber);
    }


    /**
     * 发送消息
     *
     * @param object
     */
    public static void post(Object object) {
        EventBus.getDefault().post(object);
    }

    /**
     * 发送粘性消息
     *
     * @param object
     */
    public static void postSticky(Object object) {
        // Sticky events stay cached on the bus and are also delivered to subscribers that register
        // later.
        EventBus.getDefault().postSticky(object);
    }

}
