package me.belrora.yoc.account.model;

import d.Metadata;
import d.g.b.Intrinsics;

import me.belrora.yoc.app.model.Services;

import org.a.a.NotNull;
import org.a.a.Nullable;

import rx.Observable;
import rx.functions.Func1;

@Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u000e\n\u0002\b\t\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\bf\u0018\u00002\u00020\u0001J\u0012\u0010\n\u001a\u0004\u0018\u00010\u00032\u0006\u0010\u000b\u001a\u00020\u0003H&J\u0016\u0010\f\u001a\b\u0012\u0004\u0012\u00020\u00030\r2\u0006\u0010\u000e\u001a\u00020\u0003H\u0016J\u0012\u0010\u000f\u001a\u00020\u00102\b\u0010\u000b\u001a\u0004\u0018\u00010\u0003H&R\u0012\u0010\u0002\u001a\u00020\u0003X\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0004\u0010\u0005R\u001a\u0010\u0006\u001a\u0004\u0018\u00010\u0003X\u00a6\u000e\u00a2\u0006\f\u001a\u0004\b\u0007\u0010\u0005\"\u0004\b\b\u0010\t\u00a8\u0006\u0011", e = {"Lme/belrora/yoc/account/model/OAuthenticator;", "", "displayName", "", "getDisplayName", "()Ljava/lang/String;", "emailHint", "getEmailHint", "setEmailHint", "(Ljava/lang/String;)V", "codeFromCallbackUrl", "url", "getAuthUrl", "Lrx/Observable;", "email", "isCallbackUrl", "", "app-compileProdEncryptedReleaseKotlin"})
public abstract interface OAuthenticator {
    @NotNull
    public abstract String getDisplayName();

    @Nullable
    public abstract String getEmailHint();

    public abstract void setEmailHint(@Nullable String paramString);

    public abstract boolean isCallbackUrl(@Nullable String paramString);

    @Nullable
    public abstract String codeFromCallbackUrl(@NotNull String paramString);

    @NotNull
    public abstract Observable<String> getAuthUrl(@NotNull String paramString);

    @Metadata(a = 3, b = {1, 1, 1}, c = {1, 0, 0})
    public static final class DefaultImpls {
        @NotNull
        public static Observable<String> getAuthUrl(@NotNull OAuthenticator authenticator, String email) {
            Intrinsics.f(email, "email");
            Observable observable = Services.getRxServerSdk().getOAuthUrl(email).map((Func1) OAuthUrlMapper.INSTANCE);
            Intrinsics.b(observable, "Supports.getRxServerSdk(…mail).map { it.oAuthUrl }");
            return observable;
        }
    }
}
