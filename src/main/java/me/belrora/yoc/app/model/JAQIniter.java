/*
 * Runs the JAQ security SDK's initialization, logging its error code instead of failing startup.
 */
package me.belrora.yoc.app.model;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityInit;

import me.belrora.yoc.support.util.AppLog;

/**
 * 提供 jaq 的初始化
 */
public final class JAQIniter implements Init {


    @Override
    public void init(Application context) {
        try {
            // A JAQException is caught and not rethrown, so startInit still returns normally.
            SecurityInit.Initialize(context);
        } catch (JAQException e) {
            AppLog.debug("jaq", "jaq init error code = " + e.getErrorCode());
        }
    }
}
