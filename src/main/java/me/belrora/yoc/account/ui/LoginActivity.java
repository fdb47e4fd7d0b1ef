package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.LoginInfo;
import me.belrora.yoc.app.ui.Activity;

public class LoginActivity extends Activity {

    /**
     * Request code for the server settings screen opened from LoginFragment. A RESULT_OK reply to
     * it finishes the login step.
     */
    public static final int REQUEST_LOGIN = 2001;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startWithInfo(Context context, int type, LoginInfo loginInfo) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", type);
        intent.putExtra("login_info", loginInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when opened through start(), which is treated like every type other than 2 and 3.
        int loginType = getIntent().getIntExtra("login_type", -1);
        LoginInfo loginInfo = (LoginInfo) getIntent().getSerializableExtra("login_info");
        // LoginFragment calls getEmail on this without a null check, so a missing extra is
        // replaced by an empty LoginInfo.
        if (loginInfo == null) {
            loginInfo = new LoginInfo();
        }
        // The title bar is hidden for every type except 2 and 3, including -1.
        if (isStandardLoginType(loginType)) {
            hideTitleBar();
        }
        LoginFragment fragment = LoginFragment.newInstance(loginType, loginInfo);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * Must stay the inverse of LoginFragment.isSpecialLoginType.
     */
    private boolean isStandardLoginType(int loginType) {
        return !(loginType == 2 || loginType == 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            // The server settings screen has logged in (or added the source) itself; the fragment
            // goes on from there as after its own login, and closes this screen.
            ((LoginFragment) getSupportFragmentManager().findFragmentById(R.id.content)).onServerSettingsLogin();
        }
    }

    /**
     * Back does not finish here directly. The first fragment is cast to LoginFragment, and its
     * backToEmailInput reopens email input and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        ((LoginFragment) getSupportFragmentManager().getFragments().get(0)).backToEmailInput();
    }
}
