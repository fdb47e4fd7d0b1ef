/*
 * Contract for an OAuth login provider: a display name, an optional email hint, recognition of the
 * callback URL, and extraction of the code from it. getAuthUrl has a default that delegates to
 * DefaultImpls. That default asks the Rx server SDK for an OAuth URL for the email and maps the
 * response to its URL string.
 */
package me.belrora.yoc.account.model;

import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.app.model.Services;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Func1;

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
    public default Observable<String> getAuthUrl(@NotNull String paramString) {
        return DefaultImpls.getAuthUrl(this, paramString);
    }

    public static final class DefaultImpls {
        @NotNull
        public static Observable<String> getAuthUrl(@NotNull OAuthenticator authenticator, String email) {
            // Fails fast on a null email before any request is built.
            Intrinsics.checkParameterIsNotNull(email, "email");
            Observable observable = Services.getRxServerSdk().getOAuthUrl(email).map((Func1) OAuthUrlMapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(observable, "Supports.getRxServerSdk(…mail).map { it.oAuthUrl }");
            return observable;
        }
    }
}
