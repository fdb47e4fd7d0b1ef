package me.belrora.yoc.account.ui.email;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.support.serversdk.api.response.GetEmailSourceEndpointInfosResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * The mail server settings of one address: the incoming and outgoing server the form shows, with
 * the servers the backend knows for the address's domain when the protocol changes; the login
 * (fromType 0), the added source (2) or the updated source (1) saved with them; and the source's
 * removal.
 */
public class SourceSettingsPresenter {

    private final Context context;
    private final AccountService accountService;
    private final String email;
    private final Source.Endpoint initialEndpoint;
    private final String initialInProtocol;
    private final String initialInHost;
    private final Source source;
    private String receiverDomain;
    private String inProtocol;

    private final PublishSubject<Source.EndpointInfo> receiverSubject = PublishSubject.create();
    private final PublishSubject<Source.EndpointInfo> sendSubject = PublishSubject.create();
    private final BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create(false);
    private final PublishSubject<Boolean> saveResultSubject = PublishSubject.create();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public SourceSettingsPresenter(Context context, AccountService accountService, String email, Source.Endpoint endpoint) {
        this.context = context;
        this.accountService = accountService;
        this.email = email;
        this.initialEndpoint = endpoint;
        this.initialInProtocol = baseProtocol(endpoint.getIn().getProtocol());
        this.initialInHost = endpoint.getIn().getHost();
        this.inProtocol = initialInProtocol;
        this.receiverDomain = initialInHost;
        this.source = findSource(accountService.getAccount(), email);
    }

    private static Source findSource(Account account, String email) {
        if (account == null || email == null) {
            return null;
        }
        for (Source s : account.getEmailSources()) {
            if (s.getAuth() != null && email.equals(s.getAuth().getName())) {
                return s;
            }
        }
        return null;
    }

    /** "imaps" and "imap" both give "imap"; "pops" and "pop" give "pop". */
    private static String baseProtocol(String protocol) {
        return protocol != null && protocol.endsWith("s") ? protocol.substring(0, protocol.length() - 1) : protocol;
    }

    /**
     * The account's own login address cannot be removed here.
     */
    public boolean isReadOnly() {
        Account account = accountService.getAccount();
        return source != null && account != null && source.getId() != null && source.getId().equals(account.getLoginSrcId());
    }

    /** Emits on the main thread. */
    public Observable<Source.EndpointInfo> getReceiverEndpoint() {
        return receiverSubject.asObservable();
    }

    /** Emits on the main thread. */
    public Observable<Source.EndpointInfo> getSendEndpoint() {
        return sendSubject.asObservable();
    }

    /**
     * True for a saved source that signs in through OAuth rather than a password.
     */
    public Observable<Boolean> observeOAuth() {
        return Observable.just(source != null && source.getAuth() != null && !"password".equals(source.getAuth().getType()));
    }

    /**
     * False once the saved source's sign-in was found invalid, which offers re-authorisation.
     */
    public boolean isAuthorized() {
        return source == null || source.isValid();
    }

    public Observable<Boolean> observeLoading() {
        return loadingSubject.asObservable();
    }

    public Observable<Boolean> observeSaveResult() {
        return saveResultSubject.asObservable();
    }

    public Source getSource() {
        return source;
    }

    public void setReceiverDomain(String domain) {
        receiverDomain = domain;
    }

    public boolean isProtocolChanged() {
        return initialInProtocol != null && !initialInProtocol.equals(inProtocol);
    }

    public boolean isHostChanged() {
        return initialInHost != null && !initialInHost.equals(receiverDomain);
    }

    /**
     * protocol is "imap", "imaps", "pop", "pops" (receiving) or "smtp", "smtps" (sending); a
     * trailing "s" means TLS. The form is given the server the backend knows for the domain with
     * that protocol and TLS choice, else the protocol's usual port on the host typed so far.
     */
    public void setProtocol(String protocol, final boolean receiving) {
        final String base = baseProtocol(protocol);
        final boolean tls = protocol.endsWith("s");
        if (receiving) {
            inProtocol = base;
        }
        final String host = receiving ? receiverDomain : initialEndpoint.getOut().getHost();
        subscriptions.add(accountService.getEmailSourceEndpointInfos$(email, Collections.singletonList(base))
                .map(new Func1<GetEmailSourceEndpointInfosResponse, Source.EndpointInfo>() {
                    @Override
                    public Source.EndpointInfo call(GetEmailSourceEndpointInfosResponse response) {
                        List<? extends me.belrora.yoc.support.serversdk.api.entity.Source.EndpointInfo> infos = response.getSourceEndpointInfos();
                        if (infos != null) {
                            for (me.belrora.yoc.support.serversdk.api.entity.Source.EndpointInfo info : infos) {
                                if (base.equals(baseProtocol(info.getProtocol())) && tls == "tls".equals(info.getSecure())) {
                                    return endpointInfo(base, info.getSecure(), info.getHost(), info.getPort());
                                }
                            }
                        }
                        return defaultEndpointInfo(base, tls, host);
                    }
                })
                .onErrorReturn(new Func1<Throwable, Source.EndpointInfo>() {
                    @Override
                    public Source.EndpointInfo call(Throwable throwable) {
                        return defaultEndpointInfo(base, tls, host);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Source.EndpointInfo>() {
                    @Override
                    public void call(Source.EndpointInfo info) {
                        (receiving ? receiverSubject : sendSubject).onNext(info);
                    }
                }));
    }

    private static Source.EndpointInfo defaultEndpointInfo(String protocol, boolean tls, String host) {
        int port;
        if ("imap".equals(protocol)) {
            port = tls ? 993 : 143;
        } else if ("pop".equals(protocol)) {
            port = tls ? 995 : 110;
        } else {
            port = tls ? 465 : 25;
        }
        return endpointInfo(protocol, tls ? "tls" : "none", host, port);
    }

    private static Source.EndpointInfo endpointInfo(String protocol, String secure, String host, int port) {
        Source.EndpointInfo info = new Source.EndpointInfo();
        info.setProtocol(protocol);
        info.setSecure(secure);
        info.setHost(host);
        info.setPort(port);
        return info;
    }

    /**
     * fromType 0 logs in with these servers; 2 adds the address as a source; any other value
     * updates the saved source, sending the servers only when they changed. An OAuth
     * re-authorisation passes its code as authCode.
     */
    public void save(int fromType, boolean settingsChanged, String name, String password, String authCode, Source.Endpoint endpoint) {
        Observable<?> request;
        if (fromType == 0) {
            request = accountService.loginWithEndpoint$(name, password, endpoint);
        } else if (fromType == 2) {
            request = accountService.saveSourceWithEndpoint$(name, password, null, endpoint, true);
        } else {
            request = accountService.saveSourceWithEndpoint$(name, password, authCode, settingsChanged ? endpoint : null, true);
        }
        run(request.toList().map(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return true;
            }
        }));
    }

    /**
     * A removed source closes the screen like a saved one.
     */
    public void deleteSource() {
        if (source != null) {
            run(accountService.removeSource$(source));
        }
    }

    private void run(Observable<Boolean> request) {
        subscriptions.add(request
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        loadingSubject.onNext(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        loadingSubject.onNext(false);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        saveResultSubject.onNext(success);
                    }
                }));
    }

    public void release() {
        subscriptions.unsubscribe();
    }
}
