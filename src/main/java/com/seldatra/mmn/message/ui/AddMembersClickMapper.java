package com.seldatra.mmn.message.ui;

import kotlin.Unit;
import rx.functions.Func1;

/**
 * Maps click events of the add-members item to {@link Unit}.
 */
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
