package me.belrora.yoc.account.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.belrora.yoc.BuildConfig;
import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.AppLifecycleHandlers;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.util.ProgressListener;
import me.belrora.yoc.support.util.d.ShortcutInstaller;

/**
 * The app's entry (MAIN/LAUNCHER). Without an account it opens the e-mail input of a first login.
 * With one whose database or saved app version is older than this app, it runs the upgrade and
 * shows its progress; then, as at every cold start, it opens the main screen.
 */
public class LaunchScreenActivity extends Activity implements ProgressListener {

    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        View view = getLayoutInflater().inflate(R.layout.activity_launch_screen, (android.view.ViewGroup) findViewById(R.id.content), true);
        progressBar = (ProgressBar) view.findViewById(R.id.launchProgressBar);
        progressText = (TextView) view.findViewById(R.id.launchProgressText);
        ShortcutInstaller.addShortcut(this);

        Account account = AccountService.getInstance().getAccount();
        if (account == null) {
            EmailInputActivity.companion.start(this, 1, "");
            finish();
            return;
        }
        String savedVersion = Services.getPreferencesManager().getAppPreferences()
                .getString3(AppLifecycleHandlers.getSavedAppVersionKey(AppLifecycleHandlers.INSTANCE));
        if (DatabaseManager.INSTANCE.isNeedUpgrade(account) || !BuildConfig.VERSION_NAME.equals(savedVersion)) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            Application.getInstance().onUpgrade(savedVersion == null ? "" : savedVersion, BuildConfig.VERSION_NAME, account, this);
        } else {
            openMain();
        }
    }

    private void openMain() {
        Application.getInstance().onColdStart();
        Account account = AccountService.getInstance().getAccount();
        Account.Profile profile = account.getProfile();
        String avatarId = profile == null ? null : profile.getAvatarId();
        MainActivity.Companion.start(this, profile == null ? null : profile.getName(),
                avatarId == null ? null : Services.getServerSdk().getAvatarUrl(avatarId, 100));
        finish();
    }

    /**
     * Called from the migration thread: 0 to 50 for the app-version migrations, then up to 100 for
     * the database.
     */
    @Override
    public void onProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressText.setText(getString(R.string.launch_upgrading, progress));
            }
        });
    }

    @Override
    public void onComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    openMain();
                }
            }
        });
    }

    /**
     * An interrupted upgrade leaves the data as it was; the next start tries again.
     */
    @Override
    public void onInterrupted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(R.string.launch_upgrade_interrupted);
            }
        });
    }
}
