/*
 * Hosts OAuthLoginFragment for an OAuth URL and an e-mail address. Launcher.newIntent packs both
 * values as extras. onCreate reads them from the saved state when there is one, and from the
 * intent otherwise. It stores them through not-null delegates and replaces the content with a
 * fragment built from them. onSaveInstanceState writes both back, so a recreated activity rebuilds
 * the fragment with the same values.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public final class OAuthLoginActivity extends Activity {
   /**
    * Index 0 describes oauthUrl and index 1 describes email. Each accessor passes its entry to its
    * own delegate, so the order must match the accessors.
    */
   private static final KProperty[] propertyRefs = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthLoginActivity.class), "oauthUrl", "getOauthUrl()Ljava/lang/String;")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthLoginActivity.class), "email", "getEmail()Ljava/lang/String;"))};
   /**
    * The shared Launcher instance through which callers reach newIntent and start.
    */
   public static final OAuthLoginActivity.Launcher launcher = new OAuthLoginActivity.Launcher((DefaultConstructorMarker)null);
   /**
    * Delegates.notNull throws IllegalStateException on read until a value has been set.
    */
   private final ReadWriteProperty oauthUrlDelegate = Delegates.INSTANCE.notNull();
   private final ReadWriteProperty emailDelegate = Delegates.INSTANCE.notNull();

   @Override
   protected void onCreate(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String oauthUrl;
      String email;
      // Saved values take precedence over the intent, so state written by onSaveInstanceState wins
      // after recreation.
      if(savedInstanceState != null) {
         oauthUrl = savedInstanceState.getString("oauth_url");
         this.setOauthUrl(oauthUrl);
         email = savedInstanceState.getString("email");
         this.setEmail(email);
      } else {
         oauthUrl = this.getIntent().getStringExtra("oauth_url");
         this.setOauthUrl(oauthUrl);
         email = this.getIntent().getStringExtra("email");
         this.setEmail(email);
      }

      // Runs on every onCreate, so after recreation the restored fragment is replaced by a new one
      // built from the restored values.
      this.getSupportFragmentManager().beginTransaction().replace(R.id.content, (Fragment)OAuthLoginFragment.Companion.newInstance(this.getOauthUrl(), this.getEmail())).commit();
   }

   @Override
   protected void onSaveInstanceState(@org.jetbrains.annotations.NotNull Bundle outState) {
      // Both values are written before super so they are part of the state the base class saves.
      outState.putString("oauth_url", this.getOauthUrl());
      outState.putString("email", this.getEmail());
      super.onSaveInstanceState(outState);
   }

   private final void setOauthUrl(String value) {
      this.oauthUrlDelegate.setValue(this, propertyRefs[0], value);
   }

   private final void setEmail(String value) {
      this.emailDelegate.setValue(this, propertyRefs[1], value);
   }

   private final String getOauthUrl() {
      return (String)this.oauthUrlDelegate.getValue(this, propertyRefs[0]);
   }

   private final String getEmail() {
      return (String)this.emailDelegate.getValue(this, propertyRefs[1]);
   }

   public static final class Launcher {
      private Launcher() {
      }

      public Launcher(DefaultConstructorMarker marker) {
         this();
      }

      @org.jetbrains.annotations.NotNull
      public final Intent newIntent(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull String oauthUrl, @org.jetbrains.annotations.NotNull String email) {
         Intent intent = new Intent(context, OAuthLoginActivity.class);
         intent.putExtra("oauth_url", oauthUrl);
         intent.putExtra("email", email);
         return intent;
      }

      public final void start(@org.jetbrains.annotations.NotNull Context context, @org.jetbrains.annotations.NotNull String oauthUrl, @org.jetbrains.annotations.NotNull String email) {
         context.startActivity(this.newIntent(context, oauthUrl, email));
      }
   }
}
