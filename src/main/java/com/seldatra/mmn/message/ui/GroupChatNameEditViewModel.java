/*
 * Turns a server-SDK chat update into a Boolean stream: each response is mapped to its success
 * flag, and any error becomes a single false, so subscribers never receive onError.
 */
package com.seldatra.mmn.message.ui;

import me.belrora.yoc.app.model.Supports;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.functions.Func1;

public final class GroupChatNameEditViewModel {

    @NotNull
    public final Observable<Boolean> updateChatConversation(@NotNull String url, @NotNull String name) {
        // Emits whether the server accepted the change; errors become false
        Observable observable = Supports.getRxServerSdk().updateChatConversation(url, name).map((Func1) SuccessfulResponseFilter.INSTANCE).onErrorReturn((Func1) ErrorToFalseMapper.INSTANCE);
        return observable;
    }
}
