package me.belrora.yoc.app.model;

import android.content.Context;

import me.belrora.yoc.support.util.FileUtils;

@kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 1, d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0016\u00a8\u0006\u0007"}, d2 = {"Lme/belrora/yoc/app/model/FileUtilsIniter;", "Lme/belrora/yoc/app/model/Init;", "()V", "init", "", "context", "Lme/belrora/yoc/app/model/Application;", "app-compileProdEncryptedReleaseKotlin"})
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
