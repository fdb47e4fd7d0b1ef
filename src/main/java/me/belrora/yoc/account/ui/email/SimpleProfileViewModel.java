package me.belrora.yoc.account.ui.email;

import d.g.b.Intrinsics;
import d.g.b.MutablePropertyReference1Impl;
import d.g.b.Reflection;
import d.h.Delegates;
import d.h.ReadWriteProperty;
import d.j.KProperty;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;

import rx.Observable;

@d.Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u00002\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\u0010\u000b\n\0\u0018\u00002\u00020\u0001B\u000f\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0006\u0010\u0010\u001a\u00020\u0011J\u000e\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\rJ\u000e\u0010\u0015\u001a\u00020\u00132\u0006\u0010\u0016\u001a\u00020\rJ\u000e\u0010\u0017\u001a\u00020\u00132\u0006\u0010\u0018\u001a\u00020\rJ\f\u0010\u0019\u001a\b\u0012\u0004\u0012\u00020\u001b0\u001aR*\u0010\u0006\u001a\u00020\u00032\u0006\u0010\u0005\u001a\u00020\u00038F@FX\u0086\u000e\u00a2\u0006\u0012\n\u0004\b\n\u0010\u000b\u001a\u0004\b\u0007\u0010\b\"\u0004\b\t\u0010\u0004R\u0010\u0010\f\u001a\u0004\u0018\u00010\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000e\u001a\u0004\u0018\u00010\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000f\u001a\u0004\u0018\u00010\rX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001c", e = {"Lme/belrora/yoc/account/ui/viewmodel/SimpleProfileViewModel;", "", "accountService", "Lme/belrora/yoc/account/model/AccountService;", "(Lme/belrora/yoc/account/model/AccountService;)V", "<set-?>", "_accountService", "get_accountService", "()Lme/belrora/yoc/account/model/AccountService;", "set_accountService", "_accountService$delegate", "Lkotlin/properties/ReadWriteProperty;", "_company", "", "_jobTitle", "_name", "getProfile", "Lme/belrora/yoc/account/model/Account$Profile;", "setCompany", "", "company", "setJobTitle", "jobTitle", "setName", "name", "updateProfile_", "Lrx/Observable;", "", "app-compileProdEncryptedReleaseKotlin"})
public final class SimpleProfileViewModel {
   private static final KProperty[] delegates = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.b(SimpleProfileViewModel.class), "_accountService", "get_accountService()Lme/belrora/yoc/account/model/AccountService;"))};
   private String name;
   private String company;
   private String jobTitle;
   @org.a.a.NotNull
   private final ReadWriteProperty accountServiceDelegate = Delegates.INSTANCE.notNull();

   public final void setName(@org.a.a.NotNull String name) {
      Intrinsics.f(name, "name");
      this.name = name;
   }

   public final void setCompany(@org.a.a.NotNull String company) {
      Intrinsics.f(company, "company");
      this.company = company;
   }

   public final void setJobTitle(@org.a.a.NotNull String jobTitle) {
      Intrinsics.f(jobTitle, "jobTitle");
      this.jobTitle = jobTitle;
   }

   public SimpleProfileViewModel(@org.a.a.NotNull AccountService accountService) {
      Intrinsics.f(accountService, "accountService");
      this.setAccountService(accountService);
   }

   @org.a.a.NotNull
   public final Account.Profile getProfile() {
      Account.Profile profile = this.getAccountService().getAccount().profile;
      Intrinsics.b(profile, "_accountService.account.profile");
      return profile;
   }

   @org.a.a.NotNull
   public final Observable<Boolean> updateProfile() {
      Account.Profile profile = this.getAccountService().getAccount().profile;
      Intrinsics.b(profile, "_accountService.account.profile");
      // only non-blank edits overwrite the stored profile values
      if(this.name != null && !d.m.q.a((CharSequence)this.name)) {
         profile.name = this.name;
      }

      if(this.jobTitle != null && !d.m.q.a((CharSequence)this.jobTitle)) {
         profile.jobTitle = this.jobTitle;
      }

      if(this.company != null && !d.m.q.a((CharSequence)this.company)) {
         profile.company = this.company;
      }

      Observable<Boolean> observable = this.getAccountService().updateAccountProfile$(profile);
      Intrinsics.b(observable, "_accountService.`updateAccountProfile$`(profile)");
      return observable;
   }

   @org.a.a.NotNull
   public final AccountService getAccountService() {
      return (AccountService)this.accountServiceDelegate.getValue(this, delegates[0]);
   }

   public final void setAccountService(@org.a.a.NotNull AccountService service) {
      Intrinsics.f(service, "<set-?>");
      this.accountServiceDelegate.setValue(this, delegates[0], service);
   }
}
