/*
 * Receives content other apps share with this app and posts it into a chat conversation the user
 * picks. The flow is split across callbacks: onCreate checks storage permission and login, then
 * starts the conversation picker; onActivityResult takes the picked channel URL, builds the
 * message service for it, and dispatches on the intent's action and MIME type. File shares are
 * copied first through FileUtils, then a confirm dialog lists the copied paths before anything is
 * sent. Once a send starts, the conversation opens and this activity finishes; declining the
 * dialog reopens the picker instead.
 */
package me.belrora.yoc.account.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatMessageService;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.ui.ConversationActivity;
import com.seldatra.mmn.message.ui.ConversationSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.util.FileInformation;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;
import me.belrora.yoc.support.view.dialog.bottom.ContactSelectDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.belrora.yoc.support.util.rx.EmptySubscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * handle content shared from other programs as attachment
 *
 * content shared from other android apps via "ACTION_SEND" and
 * photos shared from apps via "ACTION_SEND_MULTIPLE"
 * are both handled in this class.
 */
public final class SendActionActivity extends Activity {

    /**
     * Tags passed to handleSendFile and compared with equals in its copy callback to choose
     * between sending an image message and sending a document.
     */
    private final String TYPE_IMAGE = "image";
    private final String TYPE_FILE = "file";
    private final String TYPE_TEXT = "text";

    /**
     * Intent action and MIME type of the incoming share, captured in onCreate only once permission
     * is granted and the user is logged in; a null type makes onActivityResult skip dispatching.
     */
    private String action = null;
    private String type = null;

    private int mode = 0;
    public final int getTYPE_NEW() {
        return this.mode;
    }

    /**
     * Built on first access through the shared factory, so the document service is looked up from
     * the module registry at most once per activity instance, and only when a document is actually
     * sent.
     */
    private  final Lazy documentProvider = LazyKt.lazy((Function0)DocumentProviderFactory.INSTANCE);

    /**
     * Returns the lazily created provider; the first call triggers the registry lookup.
     */
    private  final DocumentProvider getDocumentProvider() {
        Lazy documentProvider = this.documentProvider;
        KProperty property = delegatedProperties[0];
        return (DocumentProvider)documentProvider.getValue();
    }
    /**
     * Request code that onActivityResult matches to recognise the conversation picker's result;
     * the permission code is handed to requestPermission for both storage checks.
     */
    final private int REQUEST_CODE_SELECT_CONVERSATION = 21;
    final private int REQUEST_PERMISSION_CODE = 17;

    /**
     * Routes the share by action and case-sensitive MIME prefix: with SEND, "image/png" goes out
     * as an image message, "text/plain" as a text message and anything else, such as
     * "application/pdf", as a document. With SEND_MULTIPLE every type takes the multi-item path,
     * which sends each item as a document. Any other action does nothing.
     */
    private void dispatchAction(String type) {
        if(Intrinsics.areEqual("android.intent.action.SEND", this.action)) {
            if(StringsKt.startsWith(type, "image/", false)) {
                this.handleSendFile(this.TYPE_IMAGE);
            } else if(StringsKt.startsWith(type, "text/", false)) {
                this.handleSendText();
            } else {
                this.handleSendFile(this.TYPE_FILE);
            }
        } else if(Intrinsics.areEqual("android.intent.action.SEND_MULTIPLE", this.action)) {
            if(StringsKt.startsWith(type, "image/", false)) {
                this.handleSendMultipleImages();
            } else {
                // The intent is checked before being handed on, so a null intent fails here with
                // an IllegalStateException rather than inside the multi-file path.
                Intent intent = this.getIntent();
                Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
                this.handleSendMultipleFiles(intent);
            }
        }
    }

    /**
     * Stores into the not-null delegate, passing entry 2 of delegatedProperties as the property
     * metadata.
     */
    private final void setChatMessageService(ChatMessageService chatMessageService) {
        this.chatMessageServiceDelegate.setValue(this, delegatedProperties[2], (Object)chatMessageService);
    }

    /**
     * Reads through the not-null delegate using entry 1 of delegatedProperties.
     */
    private  final String getChannelUrl() {
        return (String)this.channelUrlDelegate.getValue(this, delegatedProperties[1]);
    }

    private final void setChannelUrl(String channelUrl) {
        this.channelUrlDelegate.setValue(this, delegatedProperties[1], channelUrl);
    }

    /**
     * Reading either not-null delegate before it is set throws IllegalStateException.
     * openConversation and every send path therefore depend on onActivityResult having stored the
     * picked channel URL and its message service first.
     */
    private final ReadWriteProperty channelUrlDelegate = Delegates.INSTANCE.notNull();

    private  final ChatMessageService getChatMessageService() {
        return (ChatMessageService)this.chatMessageServiceDelegate.getValue(this, delegatedProperties[2]);
    }

    private final ReadWriteProperty chatMessageServiceDelegate = Delegates.INSTANCE.notNull();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_send_action);
        // Storage permission comes first because shared URIs are later read and copied to the
        // share directory. On grant, a user with no account is sent to login and this activity
        // ends, dropping the share; otherwise the picker starts. On denial the activity simply
        // finishes.
        this.requestPermission(this.REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, (Function1)(new Function1() {
            public Object invoke(Object grant) {
                this.onPermissionResult((Boolean)grant);
                return Unit.INSTANCE;
            }

            public final void onPermissionResult(Boolean grant) {
                if(grant.booleanValue()) {
                    if(AccountService.getInstance().getAccount() == null) {
                        LoginActivity.start((Context)SendActionActivity.this);
                        SendActionActivity.this.finish();
                        return;
                    }

                    SendActionActivity.this.startSelectConversation();
                    // Captured just after launching the picker; they are only read when the
                    // picker's result comes back in onActivityResult.
                    SendActionActivity.this.action = SendActionActivity.this.getIntent().getAction();
                    SendActionActivity.this.type = SendActionActivity.this.getIntent().getType();
                } else {
                    SendActionActivity.this.finish();
                }

            }
        }));
    }

    /**
     * Builds one text message from the SUBJECT extra followed directly by the TEXT extra, with no
     * separator: subject "Hi" and text "there" give "Hithere". With neither extra present an empty
     * string is sent. There is no confirm dialog on this path; the message is sent and the
     * conversation opens.
     */
    public final void handleSendText() {
        this.getIntent().getStringArrayExtra("android.intent.extra.EMAIL");
        this.getIntent().getStringArrayExtra("android.intent.extra.CC");
        String subject = this.getIntent().getStringExtra("android.intent.extra.SUBJECT");
        String text = this.getIntent().getStringExtra("android.intent.extra.TEXT");
        Ref.ObjectRef message = new Ref.ObjectRef();
        message.element = "";
        if(subject != null) {
            message.element = (String)subject;
        }

        if(text != null) {
            String it = (String)text;
            message.element = (String)message.element + it;
        }

        this.getChatMessageService().sendTextMessage((String)message.element);
        this.openConversation();
    }

    /**
     * Copies the single STREAM URI into the share directory, then asks on the main thread for
     * confirmation before sending. The subscription is bound to the activity lifecycle, so it is
     * dropped as the activity winds down. A missing STREAM extra fails the not-null check below
     * before any copy starts. A type other than the two tags copies the file but shows nothing.
     */
    public final void handleSendFile(@NotNull final String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Uri fileUri = (Uri)this.getIntent().getParcelableExtra("android.intent.extra.STREAM");
        FileUtils fileUtils = FileUtils.INSTANCE;
        Context context = (Context)this;
        Intrinsics.checkExpressionValueIsNotNull(fileUri, "fileUri");
        // quitOnCopyFailure is the error handler, so a failed copy ends the share with a notice
        // instead of a confirm dialog.
        com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindToLifecycle(fileUtils.save2ShareDir(context, fileUri).observeOn(AndroidSchedulers.mainThread()), (com.trello.rxlifecycle.LifecycleProvider) this).subscribe((Action1)(new Action1() {
            public void call(Object info) {
                this.onFileLoaded((FileInformation)info);
            }

            public final void onFileLoaded(final FileInformation info) {
                // Both branches wrap the single file in a one-element list for the dialog and
                // defer the send into a Function0 that runs only if the user confirms.
                if(Intrinsics.areEqual(type, SendActionActivity.this.TYPE_IMAGE)) {
                    class ImageSendAction extends Lambda implements Function0 {

                        @Override
                        public Object invoke() {
                            this.sendImage();
                            return Unit.INSTANCE;
                        }

                        public final void sendImage() {
                            // Sends the copied file, not the original URI, as an image message,
                            // then leaves for the conversation.
                            SendActionActivity.this.getChatMessageService().sendImageMessage(new File(info.getPath()));
                            SendActionActivity.this.openConversation();
                        }

                        ImageSendAction() {
                            super(0);
                        }
                    }

                    List<FileInformation> informations = CollectionsKt.toList((Collection)CollectionsKt.listOf(info));
                    SendActionActivity.this.showConfirmDialog(informations, (Function0) new ImageSendAction());
                } else if(Intrinsics.areEqual(type, SendActionActivity.this.TYPE_FILE)) {
                    class DocumentSendAction extends Lambda implements Function0 {

                        @Override
                        public Object invoke() {
                            this.sendDocument();
                            return Unit.INSTANCE;
                        }

                        public final void sendDocument() {
                            // Registers the copied path with the document store, reads the stored
                            // document back by the id it returns, and sends that document; a null
                            // path throws before anything is registered.
                            DocumentProvider provider = SendActionActivity.this.getDocumentProvider();
                            String path = info.getPath();
                            if(path == null) {
                                Intrinsics.throwNpe();
                            }

                            Long documentId = provider.addFile(path);
                            Document document = SendActionActivity.this.getDocumentProvider().findById(documentId);
                            ChatMessageService chatMessageService = SendActionActivity.this.getChatMessageService();
                            Intrinsics.checkExpressionValueIsNotNull(document, "document");
                            chatMessageService.sendDocumentMessage(document);
                            SendActionActivity.this.openConversation();
                        }

                        DocumentSendAction() {
                            super(0);
                        }
                    }

                    List<FileInformation> informations = CollectionsKt.toList((Collection)CollectionsKt.listOf(info));
                    SendActionActivity.this.showConfirmDialog(informations, (Function0) new DocumentSendAction());
                }

            }
        }), this.quitOnCopyFailure);
    }

    /**
     * Handles a failed copy of the shared files, one or several: any copy failure ends the share,
     * and the quit dialog finishes the activity.
     */
    private final Action1 quitOnCopyFailure = new Action1() {
        // Action1 hands the error over as an Object; its details are not shown, and the user sees
        // only the generic notice.
        public void call(Object error) {
            this.onError((Throwable)error);
        }

        public final void onError(Throwable it) {
            SendActionActivity activity = SendActionActivity.this;
            String title = SendActionActivity.this.getString(R.string.notice);
            Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.notice)");
            String message = SendActionActivity.this.getString(R.string.an_unknow_error_occurred);
            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.an_unknow_error_occurred)");
            activity.showQuitDialog(title, message);
        }
    };

    /**
     * The dialog's outcome is ignored: whatever it emits, the activity finishes, so the dialog
     * serves as a last message before leaving.
     */
    private final void showQuitDialog(String title, String message) {
        com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindToLifecycle(ConfirmDialogs.showConfirm((Context)this, title, message, false), (com.trello.rxlifecycle.LifecycleProvider) this).subscribe((Action1)(new Action1() {

            public void call(Object it) {
                this.onQuitConfirmed((Boolean)it);
            }

            public final void onQuitConfirmed(Boolean it) {
                SendActionActivity.this.finish();
            }
        }));
    }

    /**
     * Needs the channel URL that onActivityResult sets, or the not-null delegate throws. Finishing
     * right after the start keeps this activity off the back stack, so pressing back in the
     * conversation does not return here.
     */
    private final void openConversation() {
        ConversationActivity.LAUNCHER.start((Context)this, this.getChannelUrl(), false, null, null);
        this.finish();
    }

    /**
     * Copies every STREAM URI of a multiple share, then confirms all copied paths in one dialog
     * and sends each file as a document, even when the shared items are images. A missing STREAM
     * list does nothing and leaves the activity open. An empty list still reaches the dialog with
     * no paths, because toList emits an empty list when the merge completes without items.
     */
    public final void handleSendMultipleImages() {
        List fileUris = this.getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM");
        if(fileUris != null) {
            Iterable uris = (Iterable)fileUris;
            // Presized to the URI count when the input is a Collection, otherwise to a default
            // capacity of 10. Each copy is converted with toObservable so that merge can combine
            // them.
            Collection observables = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(uris, 10)));

            Iterator uriIterator = uris.iterator();
            while(uriIterator.hasNext()) {
                Uri it = (Uri)uriIterator.next();
                FileUtils fileUtils = FileUtils.INSTANCE;
                Context applicationContext = this.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                observables.add(fileUtils.save2ShareDir(applicationContext, it).toObservable());
            }

            // merge emits results in completion order rather than share order. toList emits once,
            // after every copy completes, on the main thread, because the callbacks show dialogs.
            com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindToLifecycle(Observable.merge((Iterable)((List)observables)).toList().observeOn(AndroidSchedulers.mainThread()), (com.trello.rxlifecycle.LifecycleProvider) this).subscribe((Action1)(new Action1() {
                public void call(Object informations) {
                    this.onFilesLoaded((List)informations);
                }

                public final void onFilesLoaded(final List<FileInformation> informations) {
                    // A null list shows a picture-not-found notice, then quits through
                    // showQuitDialog.
                    if(informations == null) {
                        SendActionActivity activity = SendActionActivity.this;
                        String title = SendActionActivity.this.getString(R.string.notice);
                        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.notice)");
                        String message = SendActionActivity.this.getString(R.string.picture_not_found);
                        Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.picture_not_found)");
                        activity.showQuitDialog(title, message);
                    } else {
                        class MultiDocumentSendAction extends Lambda implements Function0 {

                            @Override
                            public Object invoke() {
                                this.sendDocuments();
                                return Unit.INSTANCE;
                            }

                            /**
                             * Each file is registered with the document store and its send is
                             * subscribed with an empty subscriber, so the sends are started and
                             * their outcome is ignored. The conversation opens as soon as all
                             * sends have started, and they start in the order the copies finished.
                             */
                            public final void sendDocuments() {
                                Iterator<FileInformation> informationIterator = informations.iterator();

                                while(informationIterator.hasNext()) {
                                    FileInformation it = (FileInformation)informationIterator.next();
                                    DocumentProvider provider = SendActionActivity.this.getDocumentProvider();
                                    String path = it.getPath();
                                    if(path == null) {
                                        Intrinsics.throwNpe();
                                    }

                                    Long documentId = provider.addFile(path);
                                    Document document = SendActionActivity.this.getDocumentProvider()
                                            .findById(documentId);
                                    ChatMessageService chatMessageService = SendActionActivity.this.getChatMessageService();
                                    Intrinsics.checkExpressionValueIsNotNull(document, "document");
                                    chatMessageService.sendDocumentMessageOb(document).subscribe(new EmptySubscriber());
                                }

                                SendActionActivity.this.openConversation();
                            }

                            MultiDocumentSendAction() {
                                super(0);
                            }
                        }

                        SendActionActivity.this.showConfirmDialog(informations, (Function0) new MultiDocumentSendAction());
                    }

                }
            }), this.quitOnCopyFailure);
        }

    }

    /**
     * Maps the copied files to their paths for the dialog; any null path throws before the dialog
     * appears. Confirming runs the deferred send. Declining reopens the conversation picker, whose
     * result goes back through onActivityResult and dispatches the same share again to the newly
     * picked conversation, copying its files once more.
     */
    private final void showConfirmDialog(List<FileInformation> informations, final Function0<Unit> onConfirm) {
        ContactSelectDialog dialog = new ContactSelectDialog();
        Context context = (Context)this;
        Iterable informationIterable = (Iterable)informations;
        Collection paths = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(informationIterable, 10)));
        Iterator informationIterator = informationIterable.iterator();

        while(informationIterator.hasNext()) {
            Object item = informationIterator.next();
            FileInformation information = (FileInformation)item;
            String path = information.getPath();
            if(path == null) {
                Intrinsics.throwNpe();
            }

            ((Collection)paths).add(path);
        }

        com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindToLifecycle(dialog.show(context, (List)paths), (com.trello.rxlifecycle.LifecycleProvider) this).subscribe((Action1)(new Action1() {
            public void call(Object confirmed) {
                this.handleConfirmResult((Boolean)confirmed);
            }

            public final void handleConfirmResult(Boolean it) {
                if(it.booleanValue()) {
                    onConfirm.invoke();
                } else {
                    SendActionActivity.this.startSelectConversation();
                }

            }
        }));
    }

    /**
     * Proceeds only when the intent carries a STREAM list. The list itself is not used here,
     * because handleSendMultipleImages reads it again from getIntent.
     */
    public final void handleSendMultipleFiles(@NotNull Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        List photoUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
        if(photoUris != null) {
            // Several files go the way several images go: each is sent as a document.
            this.handleSendMultipleImages();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == -1) {
            if(requestCode == this.REQUEST_CODE_SELECT_CONVERSATION) {
                this.requestPermission(this.REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, (Function1)(new Function1() {
                    public Object invoke(Object grant) {
                        this.onPermissionResult((Boolean)grant);
                        return Unit.INSTANCE;
                    }

                    public final void onPermissionResult(Boolean grant) {
                        if(grant.booleanValue()) {
                            Intent intent = data;
                            if(intent != null) {
                                // The picker returns the conversation as a "channel_url" extra;
                                // null data or a missing extra leaves the activity open with
                                // nothing sent.
                                String it = intent.getStringExtra("channel_url");
                                if(it != null) {
                                    String channelUrl = (String)it;
                                    SendActionActivity.this.setChannelUrl(channelUrl);
                                    SendActionActivity activity = SendActionActivity.this;
                                    ChatService chatService = ChatService.instance;
                                    // A null conversation throws NullPointerException here. The
                                    // message service must be stored before dispatch, because
                                    // every send path reads it through the not-null delegate.
                                    ChatConversation conversation = ChatService.instance.getConversationService().findConversation(channelUrl, true);
                                    if(conversation == null) {
                                        Intrinsics.throwNpe();
                                    }

                                    activity.setChatMessageService(chatService.messageService(conversation));
                                    // Null when onCreate never captured a type, in which case
                                    // nothing is dispatched.
                                    String sharedType = SendActionActivity.this.type;
                                    if(sharedType != null) {
                                        SendActionActivity.this.dispatchAction(sharedType);
                                    }
                                }
                            }
                        } else {
                            UiUtils.longToast((Context)SendActionActivity.this, SendActionActivity.this.getString(R.string.request_permistion));
                        }

                    }
                }));
            }
        } else {
            this.finish();
        }

    }

    /**
     * Starts the picker for a result tagged with request code 21, which onActivityResult matches.
     * It is called from onCreate and again whenever the confirm dialog is declined.
     */
    private final void startSelectConversation() {
        ConversationSelectActivity.Companion.start((android.app.Activity)this, this.REQUEST_CODE_SELECT_CONVERSATION);
    }

    /**
     * Property metadata for the three delegated values: index 0 is the document provider, 1 the
     * channel URL and 2 the chat message service. The accessors above look up the matching entry
     * by index.
     */
    private static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SendActionActivity.class), "_documentProvider", "get_documentProvider()Lme/belrora/yoc/document/model/DocumentProvider;")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SendActionActivity.class), "_channelUrl", "get_channelUrl()Ljava/lang/String;")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SendActionActivity.class), "_chatMessageService", "get_chatMessageService()Lcom/seldatra/mmn/message/model/ChatMessageService;"))};
}
