package me.belrora.yoc.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

/**
 * 描述: 注册账号
 */
public class RegisterActivity extends Activity {
    /**
     * These keys are used for the intent extras here and also as the argument keys of
     * RegisterFragment.
     */
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_AVATAR = "extra_avatar";

    /**
     * The caller gets its result under the given request code. Name and avatar may be null.
     */
    public static void start(Activity activity, int requestCode, String name, String avatar) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_AVATAR, avatar);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        String name = getIntent().getStringExtra(EXTRA_NAME);
        String avatar = getIntent().getStringExtra(EXTRA_AVATAR);

        RegisterFragment registerFragment = RegisterFragment.newInstance(name, avatar);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, registerFragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop screen is started from this activity, so its result is handed on to the
        // fragment in the content container.
        getSupportFragmentManager().findFragmentById(R.id.content)
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_OK to the caller even when registration did not finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
}
