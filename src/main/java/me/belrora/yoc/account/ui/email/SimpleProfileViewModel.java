package me.belrora.yoc.account.ui.email;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;

import rx.Observable;

public final class SimpleProfileViewModel {
   private static final KProperty[] delegates = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SimpleProfileViewModel.class), "_accountService", "get_accountService()Lme/belrora/yoc/account/model/AccountService;"))};
   private String name;
   private String company;
   private String jobTitle;
   @org.jetbrains.annotations.NotNull
   private final ReadWriteProperty accountServiceDelegate = Delegates.INSTANCE.notNull();

   public final void setName(@org.jetbrains.annotations.NotNull String name) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      this.name = name;
   }

   public final void setCompany(@org.jetbrains.annotations.NotNull String company) {
      Intrinsics.checkParameterIsNotNull(company, "company");
      this.company = company;
   }

   public final void setJobTitle(@org.jetbrains.annotations.NotNull String jobTitle) {
      Intrinsics.checkParameterIsNotNull(jobTitle, "jobTitle");
      this.jobTitle = jobTitle;
   }

   public SimpleProfileViewModel(@org.jetbrains.annotations.NotNull AccountService accountService) {
      Intrinsics.checkParameterIsNotNull(accountService, "accountService");
      this.setAccountService(accountService);
   }

   @org.jetbrains.annotations.NotNull
   public final Account.Profile getProfile() {
      Account.Profile profile = this.getAccountService().getAccount().profile;
      Intrinsics.checkExpressionValueIsNotNull(profile, "_accountService.account.profile");
      return profile;
   }

   @org.jetbrains.annotations.NotNull
   public final Observable<Boolean> updateProfile() {
      Account.Profile profile = this.getAccountService().getAccount().profile;
      Intrinsics.checkExpressionValueIsNotNull(profile, "_accountService.account.profile");
      // only non-blank edits overwrite the stored profile values
      if(this.name != null && !kotlin.text.StringsKt.isBlank((CharSequence)this.name)) {
         profile.name = this.name;
      }

      if(this.jobTitle != null && !kotlin.text.StringsKt.isBlank((CharSequence)this.jobTitle)) {
         profile.jobTitle = this.jobTitle;
      }

      if(this.company != null && !kotlin.text.StringsKt.isBlank((CharSequence)this.company)) {
         profile.company = this.company;
      }

      Observable<Boolean> observable = this.getAccountService().updateAccountProfile$(profile);
      Intrinsics.checkExpressionValueIsNotNull(observable, "_accountService.`updateAccountProfile$`(profile)");
      return observable;
   }

   @org.jetbrains.annotations.NotNull
   public final AccountService getAccountService() {
      return (AccountService)this.accountServiceDelegate.getValue(this, delegates[0]);
   }

   public final void setAccountService(@org.jetbrains.annotations.NotNull AccountService service) {
      Intrinsics.checkParameterIsNotNull(service, "<set-?>");
      this.accountServiceDelegate.setValue(this, delegates[0], service);
   }
}
