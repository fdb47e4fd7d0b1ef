/*
 * Hosts ProfileFragment and routes activity results, the Up button and Back into it. Back is
 * turned into a synthetic home item, so it follows the same path as Up.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItem;
import android.view.MenuItem;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;

public class ProfileActivity extends Activity {
    public static void start(Context context) {
        Intent i = new Intent(context, ProfileActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, ProfileFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded to the fragment in the content
        // container.
        getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home always returns true here, whatever the fragment returns.
                getSupportFragmentManager().findFragmentById(R.id.content).onOptionsItemSelected(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. Whether the screen closes is left to the fragment's handling
        // of the home item.
        getSupportFragmentManager().findFragmentById(R.id.content).onOptionsItemSelected(new ActionMenuItem(this, 0, android.R.id.home, 0, 0, null));
    }
}
