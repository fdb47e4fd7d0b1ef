/*
 * Shows EmailSettingFragment in the content container, and start launches it from any context. The
 * fragment is replaced on every onCreate, including after recreation, so a restored fragment gives
 * way to a new one.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public class EmailSettingTipsActivity extends Activity {
    public static void start(Context context) {
        Intent i = new Intent(context, EmailSettingTipsActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, EmailSettingFragment.newInstance()).commit();
    }
}
