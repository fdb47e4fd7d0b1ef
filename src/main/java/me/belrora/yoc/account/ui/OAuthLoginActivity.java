package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import d.g.b.ao;
import d.g.b.bb;
import d.g.b.u;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

@d.q(
    a = 1,
    b = {1, 1, 1},
    c = {1, 0, 0},
    d = "\0\"\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\f\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\0 \u00162\u00020\u0001:\u0001\u0016B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0010\u001a\u00020\u00112\b\u0010\u0012\u001a\u0004\u0018\u00010\u0013H\u0014J\u0010\u0010\u0014\u001a\u00020\u00112\u0006\u0010\u0015\u001a\u00020\u0013H\u0014R*\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u00048B@BX\u0082\u000e\u00a2\u0006\u0012\n\u0004\b\n\u0010\u000b\u001a\u0004\b\u0006\u0010\u0007\"\u0004\b\b\u0010\tR*\u0010\f\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u00048B@BX\u0082\u000e\u00a2\u0006\u0012\n\u0004\b\u000f\u0010\u000b\u001a\u0004\b\r\u0010\u0007\"\u0004\b\u000e\u0010\t\u00a8\u0006\u0017",
    e = {"Lme/belrora/yoc/account/ui/OAuthLoginActivity;", "Lme/belrora/yoc/app/ui/Activity;", "()V", "<set-?>", "", "email", "getEmail", "()Ljava/lang/String;", "setEmail", "(Ljava/lang/String;)V", "email$delegate", "Lkotlin/properties/ReadWriteProperty;", "oauthUrl", "getOauthUrl", "setOauthUrl", "oauthUrl$delegate", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "onSaveInstanceState", "outState", "Companion", "app-compileProdEncryptedReleaseKotlin"}
)
public final class OAuthLoginActivity extends Activity {
   private static final d.j.m[] propertyRefs = new d.j.m[]{(d.j.m)bb.a(new ao(bb.b(OAuthLoginActivity.class), "oauthUrl", "getOauthUrl()Ljava/lang/String;")), (d.j.m)bb.a(new ao(bb.b(OAuthLoginActivity.class), "email", "getEmail()Ljava/lang/String;"))};
   public static final OAuthLoginActivity.Launcher launcher = new OAuthLoginActivity.Launcher((u)null);
   private final d.h.e oauthUrlDelegate = d.h.a_2.a.a();
   private final d.h.e emailDelegate = d.h.a_2.a.a();

   @Override
   protected void onCreate(@org.a.a.c_2 Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      String oauthUrl;
      String email;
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

      this.getSupportFragmentManager().a().b(R.id.content, (Fragment)OAuthLoginFragment.Companion.newInstance(this.getOauthUrl(), this.getEmail())).h();
   }

   @Override
   protected void onSaveInstanceState(@org.a.a.b_2 Bundle outState) {
      outState.putString("oauth_url", this.getOauthUrl());
      outState.putString("email", this.getEmail());
      super.onSaveInstanceState(outState);
   }

   private final void setOauthUrl(String value) {
      this.oauthUrlDelegate.a(this, propertyRefs[0], value);
   }

   private final void setEmail(String value) {
      this.emailDelegate.a(this, propertyRefs[1], value);
   }

   private final String getOauthUrl() {
      return (String)this.oauthUrlDelegate.a(this, propertyRefs[0]);
   }

   private final String getEmail() {
      return (String)this.emailDelegate.a(this, propertyRefs[1]);
   }

   @d.q(
       a = 1,
       b = {1, 1, 1},
       c = {1, 0, 0},
       d = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001e\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\bJ\u001e\u0010\n\u001a\u00020\u000b2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\b\u00a8\u0006\f",
       e = {"Lme/belrora/yoc/account/ui/OAuthLoginActivity$Companion;", "", "()V", "newIntent", "Landroid/content/Intent;", "context", "Landroid/content/Context;", "oauthUrl", "", "email", "start", "", "app-compileProdEncryptedReleaseKotlin"}
   )
   public static final class Launcher {
      private Launcher() {
      }

      public Launcher(u marker) {
         this();
      }

      @org.a.a.b_2
      public final Intent newIntent(@org.a.a.b_2 Context context, @org.a.a.b_2 String oauthUrl, @org.a.a.b_2 String email) {
         Intent intent = new Intent(context, OAuthLoginActivity.class);
         intent.putExtra("oauth_url", oauthUrl);
         intent.putExtra("email", email);
         return intent;
      }

      public final void start(@org.a.a.b_2 Context context, @org.a.a.b_2 String oauthUrl, @org.a.a.b_2 String email) {
         context.startActivity(this.newIntent(context, oauthUrl, email));
      }
   }
}
