/*
 * Startup step that hands the Application to ImageUtils.initFresco.
 */
package me.belrora.yoc.app.model;

import me.belrora.yoc.support.util.ImageUtils;

/**
 * 进行 Fresco 初始化
 */
public final class FrescoIniter implements Init {

    @Override
    public void init(Application context) {
        ImageUtils.initFresco(context);
    }
}
