/*
 * Runs a fixed, ordered list of startup steps against the Application.
 */
package me.belrora.yoc.app.model;

import java.util.Arrays;
import java.util.List;

/**
 * 应用初始化入口，所有需要初始化的组件都在这个里面定义。
 * 要添加新的初始化逻辑，需要实现 Init 接口，之后将新的初始化逻辑添加到列表中。
 */
public final class Initializer {

    /**
     * List order is run order, from StartupIniter first to JAQIniter last. Arrays.asList makes the
     * list fixed-size, so add or remove throws.
     */
    private final List<Init> components = Arrays.asList(
            new StartupIniter(),
            new EarlyIniter(),
            new BaseIniter(),
            new AMPIniter(),
            new FrescoIniter(),
            new YocMailLoggerServiceIniter(),
            new LateIniter(),
            new JAQIniter()
    );

    public final List<Init> getComponents() {
        return components;
    }

    /**
     * An exception from any step other than JAQIniter's caught one stops the loop and skips every
     * later step.
     */
    public final void startInit(final Application context) {
        for (Init component : components) {
            component.init(context);
        }
    }

}
