package com.seldatra.mmn.message.ui;

import kotlin.Metadata;
import kotlin.Unit;
import rx.functions.Func1;

/**
 * Maps click events of the add-members item to {@link Unit}.
 */
@Metadata(
    k = 3,
    mv = {1, 1, 0},
    bv = {1, 0, 0},
    d1 = {"\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005"},
    d2 = {"<anonymous>", "", "it", "Ljava/lang/Void;", "kotlin.jvm.PlatformType", "call"}
)
public final class AddMembersClickMapper<T, R> implements Func1 {
   public static final AddMembersClickMapper INSTANCE = new AddMembersClickMapper<>();

   public final void onClick(Void it) {
   }

   AddMembersClickMapper() {
   }

   @Override
   public Object call(Object value) {
      this.onClick((Void)value);
      return Unit.INSTANCE;
   }
}
