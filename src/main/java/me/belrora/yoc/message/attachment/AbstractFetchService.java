/*
 * Base for fetch services that reach a mail server, with one mail session cached per source and
 * thread. Subclasses call getClient with the current thread id and a source id. The first call for
 * a pair builds a session from that source's endpoint and auth settings for the folder given at
 * construction, and later calls reuse the stored session. Session validity changes and refreshed
 * tokens are posted to the app-wide event bus. clearClients empties the cache, so the next request
 * builds new sessions.
 */
package me.belrora.yoc.message.attachment;

import android.util.ArrayMap;

import java.util.Map;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.FetchService;
import me.belrora.yoc.support.mailer.MailAuthInfo;
import me.belrora.yoc.support.mailer.MailSession;
import me.belrora.yoc.support.util.MailSessionFactory;
import me.belrora.yoc.support.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractFetchService<E> extends FetchService<E> {
    private final Account account;
    /**
     * Maps the "source:thread" key to its session. It is only touched inside the synchronized
     * methods, so this object's lock guards it.
     */
    private final Map<String, MailSession> clients;
    private final String folder;

    public AbstractFetchService(Account account, String folder){
        super();
        this.account = account;
        this.clients = new ArrayMap<>();
        this.folder=folder;
    }

    /**
     * maxRetryTimes goes to the FetchService base. The other constructor calls the base's
     * no-argument constructor instead.
     */
    public AbstractFetchService(Account account, String folder, int maxRetryTimes) {
        super(maxRetryTimes);
        this.account = account;
        this.clients = new ArrayMap<>();
        this.folder=folder;
    }

    // one client per source and thread
    protected synchronized MailSession getClient(Long tid, String source) {
        // The key is source id, a ':' and the thread id, e.g. source "s1" on thread 12 gives "s1:12".
        String key = source + ":" + tid;
        MailSession client;
        // The whole check, build and put runs under the method's lock, so two threads never build
        // a session for one key at the same time.
        if (clients.containsKey(key)) {
            client = clients.get(key);
        } else {
            // The source must exist in the account, because createClient reads its endpoint and
            // auth without a null check.
            Source uc = account.getSourceById(source);
            client = createClient(uc, folder);
            clients.put(key, client);
        }
        return client;
    }

    public synchronized void clearClients(Source uc){
        clients.clear();
    }

    private MailSession createClient(final Source source, String folder) {
        // A blank auth alias falls back to the auth name. Incoming and outgoing host, port and
        // security come from the two endpoint halves.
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
                StringUtils.isNotBlank(source.getAuth().getAlias())
                        ? source.getAuth().getAlias() : source.getAuth().getName(),
                source.getAuth().getPassword(),
                source.getAuth().getAtoken(),
                false);
        return MailSessionFactory.INSTANCE.create(null, authInfo, folder,
                new MailSession.OnSessionInvalidStateChangeListener() {
                    @Override
                    public void onSessionInvalidStateChange(boolean isValid) {
                        // Validity changes are posted as sticky events, while token refreshes are
                        // posted as plain events.
                        Events.instance.fireStickyEvent(new Events.MessageSourceValidStateChangedEvent(source, isValid));
                    }
                }, new MailSession.OnRefreshTokenListener() {
                    @Override
                    public void onRefreshToken(@NotNull String atoken) {
                        Events.instance.fireEvent(new Events.RefreshTokenEvent(atoken));
                    }
                });
    }
}
