package com.seldatra.mmn.message.ui;

import com.seldatra.mmn.message.model.ChatService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ViewModelFactory extends Lambda implements Function0 {
   public static final ViewModelFactory INSTANCE = new ViewModelFactory();

   @NotNull
   public final SingleChatSettingsViewModel createViewModel() {
      return new SingleChatSettingsViewModel(ChatService.instance.getConversationService2());
   }

   ViewModelFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.createViewModel();
   }
}
