/*
 * Builds mail login data for each source from its incoming and outgoing endpoints and its
 * credentials. It then opens a session with that data and counts the source as working if listing
 * folder names throws nothing. The work sits inside fromCallable, so nothing runs until
 * subscription, and every new subscription repeats all the checks.
 */
package me.belrora.yoc.app.model.diagnose;

import android.content.Context;

import java.util.concurrent.Callable;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.support.mailer.MailAuthInfo;
import me.belrora.yoc.support.mailer.MailSession;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.MailSessionFactory;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;

/**
 * Checks every e-mail source of an account by logging in to its incoming mail server and listing
 * its folders. Runs on the subscribing thread.
 */
public class EmailDiagnoser {
    private final Account account;
    private final Context context;

    public EmailDiagnoser(Account account, Context context) {
        this.account = account;
        this.context = context;
    }

    /**
     * Emits true when every source answered, false when one of them failed.
     */
    public Observable<Boolean> diagnose() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean allFine = true;
                for (Source source : account.getEmailSources()) {
                    // check(source) comes first so it runs for every source. With allFine first, a
                    // single failure would short-circuit the && and skip the remaining sources.
                    // For example, if A fails and B works, A gives false and B is still checked,
                    // and the result stays false. An account with no sources yields true.
                    allFine = check(source) && allFine;
                }
                return allFine;
            }
        });
    }

    private boolean check(Source source) {
        // The alias falls back to the auth name when it is blank or empty.
        MailAuthInfo authInfo = new MailAuthInfo(
                source.getEndpoint().getIn().getProtocol(),
                source.getEndpoint().getIn().getHost(),
                source.getEndpoint().getIn().getSecure(),
                source.getEndpoint().getIn().getPort(),
                source.getEndpoint().getOut().getHost(),
                source.getEndpoint().getOut().getPort(),
                source.getEndpoint().getOut().getSecure(),
                source.getAuth().getType(),
                source.getAuth().getName(),
                StringUtils.isNotBlank(source.getAuth().getAlias()) ? source.getAuth().getAlias() : source.getAuth().getName(),
                source.getAuth().getPassword(),
                source.getAuth().getAtoken(),
                false);
        MailSession session = MailSessionFactory.INSTANCE.create(null, authInfo, context.getCacheDir().getAbsolutePath(), null, null);
        try {
            session.listFolderNames();
            return true;
        } catch (Exception e) {
            AppLog.error("EmailDiagnoser", source.getAuth().getName() + ": " + e, e);
            return false;
        } finally {
            // Runs on success and on failure alike. Errors from closing are replaced by an empty
            // stream, so they neither reach the caller nor change the result.
            session.closeStore().onErrorResumeNext(Observable.<Void>empty()).subscribe();
        }
    }
}
