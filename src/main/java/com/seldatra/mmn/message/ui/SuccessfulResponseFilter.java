/*
 * Maps a server SimpleResponse to its success flag; an object of another type fails at the cast,
 * and a null response throws on the call.
 */
package com.seldatra.mmn.message.ui;

import me.belrora.yoc.support.serversdk.api.response.SimpleResponse;

import rx.functions.Func1;

final class SuccessfulResponseFilter<T, R> implements Func1 {
    public static final SuccessfulResponseFilter INSTANCE = new SuccessfulResponseFilter();

    @Override
    public Object call(Object response) {
        return this.isSuccessful((SimpleResponse) response);
    }

    public final boolean isSuccessful(SimpleResponse it) {
        return it.isSuccessful();
    }
}
