/*
 * An Init step whose init passes the application to LifecycleHooks.onContextReady and does nothing
 * else.
 */
package me.belrora.yoc.app.model;

import org.jetbrains.annotations.NotNull;

import me.belrora.yoc.support.util.LifecycleHooks;

public final class AMPIniter implements Init {

    public AMPIniter() {

    }

    @Override
    public void init(@NotNull Application context) {
        LifecycleHooks.onContextReady(context);
    }
}
