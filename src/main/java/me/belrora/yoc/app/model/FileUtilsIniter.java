/*
 * Startup step that casts the Application to an Android Context and passes it to
 * FileUtils.INSTANCE.init.
 */
package me.belrora.yoc.app.model;

import android.content.Context;

import me.belrora.yoc.support.util.FileUtils;

public final class FileUtilsIniter implements me.belrora.yoc.app.model.Init {
    
    @java.lang.Override
    public void init(@org.jetbrains.annotations.NotNull
    me.belrora.yoc.app.model.Application context) {
        FileUtils.INSTANCE.init((Context) context);
    }
    
    public FileUtilsIniter() {
        super();
    }
}
