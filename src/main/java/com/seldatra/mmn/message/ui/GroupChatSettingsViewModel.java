/*
 * View model for group chat settings that passes quit and add-member requests to the conversation
 * service. The outcome of a quit is reported as events on two publish subjects, which are exposed
 * read-only as deleteO and errorO. Callers should subscribe to those streams before calling
 * endMessaging, because a publish subject drops events sent while it has no subscriber.
 */
package com.seldatra.mmn.message.ui;

import android.content.Context;

import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.ChatConversationService;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.rx.ObserveOf;
import me.belrora.yoc.support.util.rx.RxObserveKt;
import org.jetbrains.annotations.NotNull;
import rx.Observable;
import rx.lang.kotlin.SubjectsKt;
import rx.subjects.PublishSubject;

public final class GroupChatSettingsViewModel {
   @NotNull
   private final ChatConversationService service;
   @NotNull
   private final Context context;
   /**
    * 当退出聊天时触发
    **/
   private final PublishSubject<Boolean> _deleteSubject;
   /**
    * Carries the user-facing text taken from string resources, not the throwable itself, so
    * subscribers can show it directly.
    */
   private final PublishSubject<String> _errorSubject;
   @NotNull
   private final Observable<Boolean> deleteO;
   @NotNull
   private final Observable<String> errorO;

   public GroupChatSettingsViewModel(@NotNull ChatConversationService service, @NotNull Context context) {
      super();
      // These checks throw at construction if either argument is null, so the getters can promise
      // non-null values.
      Intrinsics.checkParameterIsNotNull(service, "service");
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.service = service;
      this.context = context;
      this._deleteSubject = SubjectsKt.PublishSubject();
      this._errorSubject = SubjectsKt.PublishSubject();
      // asObservable hides the subject, so outside code can only subscribe and never push its own
      // delete or error events.
      Observable<Boolean> deleteObservable = this._deleteSubject.asObservable();
      Intrinsics.checkExpressionValueIsNotNull(deleteObservable, "_deleteSubject.asObservable()");
      this.deleteO = deleteObservable;
      Observable<String> errorObservable = this._errorSubject.asObservable();
      Intrinsics.checkExpressionValueIsNotNull(errorObservable, "_errorSubject.asObservable()");
      this.errorO = errorObservable;
   }

   @NotNull
   public final ChatConversationService getService() {
      return this.service;
   }

   @NotNull
   public final Context getContext() {
      return this.context;
   }

   @NotNull
   public final Observable<Boolean> getDeleteO() {
      return this.deleteO;
   }

   @NotNull
   public final Observable<String> getErrorO() {
      return this.errorO;
   }

   /**
    * Returns nothing, so the result reaches the caller only through deleteO on success or errorO
    * on failure.
    */
   public final void endMessaging(@NotNull String conversationId) {
      Intrinsics.checkParameterIsNotNull(conversationId, "conversationId");
      RxObserveKt.bindTo(this.service.quitConversation(conversationId), (Function1)(new Function1() {
         public Object invoke(Object arg) {
            this.invoke((ObserveOf<Unit>)arg);
            return Unit.INSTANCE;
         }

         public final void invoke(@NotNull ObserveOf<Unit> $receiver) {
            Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
            $receiver.setNext((Function1)(new Function1() {
               public Object invoke(Object arg) {
                  this.invoke((Unit)arg);
                  return Unit.INSTANCE;
               }

               public final void invoke(@NotNull Unit it) {
                  Intrinsics.checkParameterIsNotNull(it, "it");
                  // Emits true once for each successful quit; the Unit value is only logged.
                  _deleteSubject.onNext(true);
                  AppLog.debug("tag", "退出 -> " + it);
               }
            }));
            $receiver.setError((Function1)(new Function1() {
               public Object invoke(Object arg) {
                  this.invoke((Throwable)arg);
                  return Unit.INSTANCE;
               }

               public final void invoke(@NotNull Throwable error) {
                  Intrinsics.checkParameterIsNotNull(error, "error");
                  // The message is resolved through the stored context when the error arrives, so
                  // that context is used after the call itself has returned.
                  _errorSubject.onNext(getContext().getString(R.string.end_conversation_failed));
                  AppLog.debug("GroupChatSettingsViewModel", error.getMessage());
               }
            }));
         }
      }));
   }

   /**
    * Unlike endMessaging, this uses neither subject: the caller gets the service's observable
    * unchanged and handles success and errors itself.
    */
   @NotNull
   public final Observable<Unit> addChatMembers(@NotNull String id, @NotNull List<String> members) {
      Intrinsics.checkParameterIsNotNull(id, "id");
      Intrinsics.checkParameterIsNotNull(members, "members");
      return this.service.addChatMembers(id, members);
   }
}
