package com.seldatra.mmn.message.ui;

import kotlin.Unit;
import rx.functions.Func1;

/**
 * Maps click events of the members item to {@link Unit}.
 */
public final class MembersItemClickMapper<T, R> implements Func1 {
   public static final MembersItemClickMapper INSTANCE = new MembersItemClickMapper<>();

   public final void onClick(Void it) {
   }

   MembersItemClickMapper() {
   }

   @Override
   public Object call(Object value) {
      this.onClick((Void)value);
      return Unit.INSTANCE;
   }
}
