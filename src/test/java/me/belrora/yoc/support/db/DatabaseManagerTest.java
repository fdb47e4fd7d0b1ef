/*
 * Checks the lifecycle of DatabaseManager's per-account database. A fresh account first needs an
 * upgrade. setup() then runs the migrations and reports completion through the listener, possibly
 * on another thread, which leaves the session at schema version 7 and clears the upgrade flag.
 * destroyAccountDatabase() drops the session and deletes the database file.
 */
package me.belrora.yoc.support.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.support.db.migrations.MigrationsListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

    @Test
    public void accountDatabaseOpensAfterLoginAndIsDestroyedAtLogout() throws Exception {
        // The manager is a shared singleton, so the session state checked below belongs to
        // whichever account was set up last.
        DatabaseManager manager = DatabaseManager.INSTANCE;
        manager.init((Application) RuntimeEnvironment.getApplication(), null);
        Account account = new Account();
        account.setId("acc_db");
        // No database exists yet for this account id, so an upgrade is expected before setup.
        assertTrue(manager.isNeedUpgrade(account));

        // setup() may report completion on another thread; the latch lets the test wait for
        // onComplete without polling.
        final CountDownLatch completed = new CountDownLatch(1);
        manager.setup(account, new MigrationsListener() {
            @Override public void onStart() { }
            @Override public void onProgress(float progress) { }
            @Override public void onComplete() { completed.countDown(); }
        });
        // await returns false if onComplete does not arrive within 20 seconds, which fails the
        // test instead of hanging it.
        assertTrue(completed.await(20, TimeUnit.SECONDS));
        assertEquals(7, manager.getDaoSession().getDatabase().getVersion());
        assertFalse(manager.isNeedUpgrade(account));

        // The path is read before the destroy call, because afterwards getDaoSession() returns
        // null and the path can no longer be reached.
        File file = new File(manager.getDaoSession().getDatabase().getPath());
        manager.destroyAccountDatabase(account);
        assertNull(manager.getDaoSession());
        assertFalse(file.exists());
    }
}
