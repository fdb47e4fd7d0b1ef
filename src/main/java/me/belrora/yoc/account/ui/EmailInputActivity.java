/*
 * Shows the email input screen. Companion.start packs a login type and an optional email into an
 * Intent. onCreate unpacks them, hands them to an EmailInputFragment placed in R.id.content, and
 * shows the up arrow only for login type 2. An empty email is never put into the Intent, and a
 * missing one is read back as an empty string, so the fragment always receives a non-null email.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public final class EmailInputActivity extends Activity {

    public static final EmailInputActivity.Companion companion = new EmailInputActivity.Companion((DefaultConstructorMarker) null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which is not 2, so needHomeAsup also returns false in that
        // case.
        int loginType = this.getIntent().getIntExtra("login_type", -1);
        String email = this.getIntent().getStringExtra("email");
        EmailInputFragment fragment = EmailInputFragment.Companion.newInstance(loginType, (String) (email != null ? email : ""));
        this.setHomeUpVisible(needHomeAsup());
        this.getSupportFragmentManager().beginTransaction().replace(R.id.content, (Fragment) fragment).commit();
    }

    public final boolean needHomeAsup() {
        return this.getIntent().getIntExtra("login_type", -1) == 2;
    }

    public static final class Companion {
        // Entry point for callers relying on the default (empty) email argument
        public static void start$default(EmailInputActivity.Companion companion, Context context, int loginType, String email, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: start");
            }
            companion.start(context, loginType, (mask & 4) != 0 ? "" : email);
        }

        public final void start(Context context, int loginType, String email) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(email, "email");
            Intent intent = new Intent(context, EmailInputActivity.class);
            intent.putExtra("login_type", loginType);
            // Leaving empty emails out keeps the extra absent, and onCreate turns that back into
            // an empty string.
            if (email != null && email.length() != 0) {
                intent.putExtra("email", email);
            }
            context.startActivity(intent);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
