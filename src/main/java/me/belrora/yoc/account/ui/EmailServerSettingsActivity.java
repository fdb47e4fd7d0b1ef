/*
 * Hosts EmailServerSettingsFragment for editing a mail server endpoint with its login name and
 * password, and can be started plainly or for a result. The four values arrive as Intent extras on
 * first creation and come from the saved-instance Bundle after recreation, held in fields in
 * between. Up and back presses both go to the fragment in R.id.content, which decides what happens
 * next.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.ActionMenuItem;
import android.view.MenuItem;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.ui.Activity;

public class EmailServerSettingsActivity extends Activity {

    /**
     * These keys serve both as Intent extra names and as saved-state Bundle keys, so each read in
     * onCreate must match its write in the start methods and onSaveInstanceState.
     */
    public static final String EXTRA_FROM = "extra_from";
    public static final String AUTH_NAME = "auth_name";
    public static final String PASSWORD = "password";
    public static final String ENDPOINT = "endpoint";

    private int from;
    private String authName;
    private String password;
    private Source.Endpoint endpoint;

    public static void startForResult(Activity activity, int from, String authName, String password, Source.Endpoint endpoint, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EmailServerSettingsActivity.class)
                .putExtra(EXTRA_FROM, from).putExtra(AUTH_NAME, authName).putExtra(PASSWORD, password)
                .putExtra(ENDPOINT, endpoint), requestCode);
    }

    public static void start(Context context, int from, String authName, String password, Source.Endpoint endpoint) {
        context.startActivity(new Intent(context, EmailServerSettingsActivity.class).putExtra(EXTRA_FROM, from)
                .putExtra(AUTH_NAME, authName).putExtra(PASSWORD, password).putExtra(ENDPOINT, endpoint));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the Intent, so values held at save time are restored
        // instead of the launch values.
        if (savedInstanceState != null) {
            from = savedInstanceState.getInt(EXTRA_FROM);
            authName = savedInstanceState.getString(AUTH_NAME);
            password = savedInstanceState.getString(PASSWORD);
            endpoint = (Source.Endpoint) savedInstanceState.getSerializable(ENDPOINT);
        } else {
            from = getIntent().getExtras().getInt(EXTRA_FROM);
            authName = getIntent().getExtras().getString(AUTH_NAME);
            password = getIntent().getExtras().getString(PASSWORD);
            endpoint = (Source.Endpoint) getIntent().getExtras().getSerializable(ENDPOINT);
        }
        // Only the first creation adds the fragment. After recreation the fragment manager
        // restores the one already in R.id.content along with its own state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, EmailServerSettingsFragment.newInstance(from, authName, password, endpoint)).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_FROM, from);
        outState.putString(AUTH_NAME, authName);
        outState.putString(PASSWORD, password);
        // Endpoint goes in as Serializable, matching the getSerializable cast in onCreate.
        outState.putSerializable(ENDPOINT, endpoint);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Let the fragment decide how to handle navigating up
                getSupportFragmentManager().findFragmentById(R.id.content).onOptionsItemSelected(item);
                // The fragment's return value is ignored, and the press counts as handled either
                // way.
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * super.onBackPressed is never called, so the activity does not finish by itself here. Any
     * exit depends on how the fragment handles the synthetic home item.
     */
    @Override
    public void onBackPressed() {
        // Back is routed to the fragment as a home press
        getSupportFragmentManager().findFragmentById(R.id.content)
                .onOptionsItemSelected(new ActionMenuItem(this, 0, android.R.id.home, 0, 0, null));
    }
}
