package com.seldatra.mmn.message.ui;

import com.seldatra.mmn.message.model.ChatService;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

@Metadata(
    k = 3,
    mv = {1, 1, 1},
    bv = {1, 0, 0},
    d1 = {"\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002"},
    d2 = {"<anonymous>", "Lcom/seldatra/mmn/message/ui/SingleChatSettingsViewModel;", "invoke"}
)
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
