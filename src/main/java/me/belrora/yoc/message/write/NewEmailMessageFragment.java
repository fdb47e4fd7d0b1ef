/*
 * Drives the compose form. It loads the draft into a MessageWritePresenter from saved state or
 * from its arguments, mirrors edits both ways between the NewMessageView and the presenter, and
 * routes the contact and attachment pickers' results back into the presenter. Sending starts from
 * the options menu, and several subscribers to the presenter's sent messages fire app events, stop
 * draft saving and close the screen. A shouldSaveDraft flag decides whether onStop saves a draft.
 * Sending, opening the attachment picker and the host activity's share handling clear it, and it
 * is set again when the picker returns or permission is refused. Compose pages are timed per
 * message type between onResume and onPause.
 */
package me.belrora.yoc.message.write;

import static android.app.Activity.RESULT_OK;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.CONTENT;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.DRAFT_MESSAGE_ID;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.EXTERNAL_TYPE;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.PROCESSED_CONTENT;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.QUOTE_MESSAGE_ID;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.SEND_TO_LIST;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.SEND_TO_LIST_KEY;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.SHARE_ID;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.SUBJECT;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.TYPE;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.TYPE_FORWARD;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.TYPE_NEW;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.TYPE_REPLY;
import static me.belrora.yoc.message.write.NewEmailMessageActivity.TYPE_REPLY_ALL;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.document.AttachmentActivity;
import me.belrora.yoc.message.write.ui.presenter.MessageWritePresenter;
import me.belrora.yoc.message.write.ui.view.NewMessageView;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.analytics.PageTracker;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.CollectionUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * NewEmailMessageFragment show compose a new message view.
 * Determinate a new message presenter and parse target value to message presenter.
 */

public class NewEmailMessageFragment extends BaseFragment {
    /**
     * Injected by the view binder in onCreateView; every binding and listener below reads it.
     */
    @Bind(R.id.newMessageView) NewMessageView _newMessageView;
    /**
     * One of the TYPE_ constants, taken from arguments or saved state; it picks the page tracker
     * and is saved again with the state.
     */
    private int messageType;
    /**
     * Id of an imported shared document, read from arguments only; it is 0 when absent and is
     * handed to the contact picker on a fresh start.
     */
    private long shareId;

    public static NewEmailMessageFragment newInstance(Bundle bundle) {
        NewEmailMessageFragment newMessageFragment = new NewEmailMessageFragment();
        newMessageFragment.setArguments(bundle);
        return newMessageFragment;
    }

    private MessageWritePresenter presenter;
    /**
     * While true, onStop saves the current content as a draft.
     */
    private boolean shouldSaveDraft = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_email_message, container, false);
        // Binding here fills _newMessageView before onActivityCreated wires up its listeners.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Must run before the check below, because it loads the draft recipients into the
        // presenter and sets shareId.
        bindObservables(savedInstanceState);
        // The contact picker opens only on a fresh start with no recipients; after recreation it
        // is not opened again.
        if (CollectionUtils.isEmpty(presenter.getRecipientEmails())
                && savedInstanceState == null) {
            ContactSelectActivity.startWithShareId(this, getActivity(), shareId);
        }
    }

    /**
     * The presenter exists from construction, so the activity can reach it through getPresenter
     * before the view is created.
     */
    public NewEmailMessageFragment() {
        presenter = new MessageWritePresenter(getContext(),
                ModuleRegistry.getMessageModule().getMessageService(), ModuleRegistry.getMessageModule().getAttachmentService(),
                ModuleRegistry.getMessageModule().getSyncService(), ModuleRegistry.getMessageModule().getAttachmentWriter(),
                ModuleRegistry.getContactModule().getContactProvider(), ModuleRegistry.getDocumentModule().getDocumentService());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the quote web view, when the view has one, as the fragment is destroyed.
        if (_newMessageView.getQuoteWebView() != null) {
            _newMessageView.getQuoteWebView().removeAllViews();
            _newMessageView.getQuoteWebView().destroy();
        }
    }

    public MessageWritePresenter getPresenter() {
        return this.presenter;
    }

    private void bindObservables(Bundle bundle) {
        // textChanges emits the current text as soon as it is subscribed; skip(1) drops that first
        // value, so only later changes reach the presenter.
        bindSubscribe(RxTextView.textChanges(_newMessageView.getTitleEditText()).skip(1),
                new Action1<CharSequence>() {
                    @Override public void call(CharSequence text) {
                        presenter.setSubject(text.toString());
                    }
                });

        bindSubscribe(RxTextView.textChanges(_newMessageView.getContentEditText()).skip(1),
                new Action1<CharSequence>() {
                    @Override public void call(CharSequence text) {
                        presenter.setBody(text.toString());
                    }
                });

        // Tapping the recipients area reopens the picker, seeded with the current recipients.
        _newMessageView.getStaticContactsLayout().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ContactSelectActivity.startWithEmails(NewEmailMessageFragment.this, getActivity(),
                        presenter.getRecipientEmails());
            }
        });

        // One of three subscribers to sent messages. It clears draft saving and announces the
        // send, and it fires an extra feedback event when the only recipient, compared ignoring
        // case, is the feedback address.
        bindSubscribe(presenter.observeMessages().observeOn(AndroidSchedulers.mainThread()),
                new Action1<Message>() {
                    @Override public void call(Message message) {
                        List<String> emails = presenter.getRecipientEmails();
                        if (emails.size() == 1
                                && emails.get(0).equalsIgnoreCase("feedback@company.example")) {
                            Events.instance.fireEvent(new Events.OnFeedbackEvent());
                        }
                        shouldSaveDraft = false;
                        Events.instance.fireEvent(new Events.MessageSentEvent(message));
                    }
                });

        // Screens opened from inside the app close as soon as a message comes through.
        bindSubscribe(presenter.observeMessages().observeOn(AndroidSchedulers.mainThread()),
                new Action1<Message>() {
                    @Override public void call(Message message) {
                        Boolean externalType = getArguments().getBoolean(EXTERNAL_TYPE);
                        if (!externalType) {
                            getActivity().finish();
                        }
                    }
                });

        // Screens opened by a share stay open and follow the message's status instead: 1 shows the
        // loading indicator, 0 or 2 hides it and closes the screen, and any other value changes
        // nothing.
        bindSubscribe(presenter.observeMessages().observeOn(AndroidSchedulers.mainThread())
                        .filter(new Func1<Message, Boolean>() {
                            @Override public Boolean call(Message message) {
                                return getArguments().getBoolean(EXTERNAL_TYPE);
                            }
                        })
                        .flatMap(new Func1<Message, Observable<Integer>>() {
                            @Override public Observable<Integer> call(Message message) {
                                return message.observeStatus();
                            }
                        }),
                new Action1<Integer>() {
                    @Override public void call(Integer statusCode) {
                        if (statusCode == 1) {
                            UiUtils.setLoadingVisible(getActivity(), true);
                        } else if (statusCode == 0
                                || statusCode == 2) {
                            UiUtils.setLoadingVisible(getActivity(), false);
                            getActivity().finish();
                        }
                    }
                });

        // Recipient contacts update the names shown in the recipients area.
        bindSubscribe(presenter.observeRecipients(),
                new Action1<List<Contact>>() {
                    @Override public void call(List<Contact> contacts) {
                        _newMessageView.setStaticContactName(contacts);
                    }
                });

        // Each send trigger from the presenter shows a tip toast from a string resource.
        bindSubscribe(presenter.observeSendTriggers(), new Action1<Void>() {
            @Override public void call(Void aVoid) {
                UiUtils.toast(getContext(),
                        getContext().getString(R.string.message_write_send_no_subject_content_tip));
            }
        });

        // Subject and body pushed by the presenter are written into the fields; the text-change
        // subscriptions above see that edit and pass it back to the presenter.
        bindSubscribe(presenter.observeSubject(), new Action1<String>() {
            @Override public void call(String subject) {
                _newMessageView.getTitleEditText().setText(subject);
            }
        });

        bindSubscribe(presenter.observeBody(), new Action1<String>() {
            @Override public void call(String body) {
                _newMessageView.getContentEditText().setText(body);
            }
        });

        // Each send event is handed to the view's showQuote.
        bindSubscribe(presenter.getSendEvents(), new Action1<MessageWritePresenter.SendEvent>() {
            @Override public void call(MessageWritePresenter.SendEvent sendEvent) {
                _newMessageView.showQuote(sendEvent);
            }
        });

        // combineLatest emits only once both id lists have emitted, and then again on every
        // change. The badge shows their total: for example, 2 group ids and 1 contact id give 3.
        bindSubscribe(Observable.combineLatest(presenter.observeGroupIds(), presenter.observeContactIds(),
                new Func2<List<Long>, List<Long>, Integer>() {
                    @Override public Integer call(List<Long> groupIds, List<Long> contactIds) {
                        return groupIds.size() + contactIds.size();
                    }
                }),
                new Action1<Integer>() {
                    @Override public void call(Integer count) {
                        _newMessageView.updateAddFileCount(count);
                    }
                });

        _newMessageView.getAddFileLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the permission request and the picker, so a stop while they are
                // shown saves no draft. It returns to true on denial, or, after a grant, when a
                // result with request code 100 arrives.
                shouldSaveDraft = false;
                requestPermission(200, Manifest.permission.READ_EXTERNAL_STORAGE,
                        new Function1<Boolean, Unit>() {
                            @Override public Unit invoke(Boolean granted) {
                                if (granted) {
                                    // The picker receives copies of the current group and contact
                                    // id lists, so its changes do not touch the presenter's lists
                                    // directly.
                                    AttachmentActivity.start(NewEmailMessageFragment.this,
                                            new ArrayList<>(presenter.getGroupIds()),
                                            new ArrayList<>(presenter.getContactIds()));
                                } else {
                                    shouldSaveDraft = true;
                                }
                                return null;
                            }
                        }
                );
            }
        });

        // Saved state takes precedence over the arguments; setDraft's last argument is true on
        // restore and false on a fresh start.
        if (bundle != null) {
            presenter.setDraft(bundle.getString(SUBJECT),
                    bundle.getString(CONTENT),
                    bundle.getStringArrayList(SEND_TO_LIST),
                    bundle.getString(QUOTE_MESSAGE_ID),
                    bundle.getString(PROCESSED_CONTENT),
                    bundle.getString(DRAFT_MESSAGE_ID),
                    (List<Long>) bundle.getSerializable("ARGS_DOCUMENTS_ID"),
                    (List<Long>) bundle.getSerializable("ARGS_IMAGES_ID"),
                    bundle.getInt(TYPE),
                    true);
            messageType = bundle.getInt(TYPE);
        } else {
            // On a fresh start, an empty documents list is replaced by a new list, while the
            // images list is passed on as given.
            List<Long> selectGroupIds;
            List<Long> groupIds = (List<Long>) getArguments().getSerializable("ARGS_DOCUMENTS_ID");
            if (CollectionUtils.isEmpty(groupIds)) {
                selectGroupIds = new ArrayList<>();
            } else {
                selectGroupIds = groupIds;
            }
            presenter.setDraft(getArguments().getString(SUBJECT),
                    getArguments().getString(CONTENT),
                    (ArrayList<String>) getArguments().getSerializable(SEND_TO_LIST),
                    getArguments().getString(QUOTE_MESSAGE_ID),
                    getArguments().getString(PROCESSED_CONTENT),
                    getArguments().getString(DRAFT_MESSAGE_ID),
                    selectGroupIds,
                    (List<Long>) getArguments().getSerializable("ARGS_IMAGES_ID"),
                    getArguments().getInt(TYPE),
                    false);
            messageType = getArguments().getInt(TYPE);
            // shareId is read only here, so after a restore it stays 0; the picker launch that
            // uses it happens only on a fresh start anyway.
            shareId = getArguments().getLong(SHARE_ID);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // New and forwarded compose pages are timed only when recipients are already set; replies
        // and reply-alls are always timed.
        switch (messageType) {
            case TYPE_NEW:
                if (CollectionUtils.isNotEmpty(presenter.getRecipientEmails())) {
                    PageTracker.ComposeNew.onPageStart();
                }
                break;
            case TYPE_REPLY:
                PageTracker.ComposeReply.onPageStart();
                break;
            case TYPE_REPLY_ALL:
                PageTracker.ComposeReplyAll.onPageStart();
                break;
            case TYPE_FORWARD:
                if (CollectionUtils.isNotEmpty(presenter.getRecipientEmails())) {
                    PageTracker.ComposeForward.onPageStart();
                }
                break;
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Ends the page by the same rule as onResume, so recipients chosen in between decide
        // whether the end call is made.
        switch (messageType) {
            case TYPE_NEW:
                if (CollectionUtils.isNotEmpty(presenter.getRecipientEmails())) {
                    PageTracker.ComposeNew.onPageEnd();
                }
                break;
            case TYPE_REPLY:
                PageTracker.ComposeReply.onPageEnd();
                break;
            case TYPE_REPLY_ALL:
                PageTracker.ComposeReplyAll.onPageEnd();
                break;
            case TYPE_FORWARD:
                if (CollectionUtils.isNotEmpty(presenter.getRecipientEmails())) {
                    PageTracker.ComposeForward.onPageEnd();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_write, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The write item logs a blank subject and then sends; any other item closes the screen.
        // Every item is reported as handled.
        switch (item.getItemId()) {
            case R.id.write:
                if (StringUtils.isBlank(presenter.getSubject())) {
                    AnalyticsEvents.sendWithoutSubject.track();
                }
                presenter.send();
                break;
            default:
                getActivity().finish();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recipient picker results: on cancel, request 2000 keeps the screen open while request 1
        // closes it. An OK result with no emails leaves the recipients unchanged.
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                final ArrayList<String> emails = data.getStringArrayListExtra("ARG_SELECTED_EMAILS");
                if (CollectionUtils.isNotEmpty(emails)) {
                    presenter.setRecipients(emails);

                    _newMessageView.requestContentFocus();
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final ArrayList<String> emails = data.getStringArrayListExtra("ARG_SELECTED_EMAILS");
                if (CollectionUtils.isNotEmpty(emails)) {
                    presenter.setRecipients(emails);
                    _newMessageView.requestContentFocus();
                }
            } else {
                getActivity().finish();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                List<Long> targetImagesIds = (ArrayList<Long>) data.getBundleExtra("ARGS_SELECT_ATTACHMENT_DATA")
                        .getSerializable("ARGS_IMAGES_ID");
                List<Long> targetDocumentsIds = (ArrayList<Long>) data.getBundleExtra("ARGS_SELECT_ATTACHMENT_DATA")
                        .getSerializable("ARGS_DOCUMENTS_ID");
                presenter.setTargetIds(targetDocumentsIds, targetImagesIds);
                if (targetImagesIds.size() > 0
                        || targetDocumentsIds.size() > 0) {
                    AnalyticsEvents.addFilesInCompose.track();
                }
            }
            shouldSaveDraft = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved keys mirror the ones read in bindObservables: SEND_TO_LIST_KEY is the same string
        // as SEND_TO_LIST, the signature goes under PROCESSED_CONTENT, contact ids under the
        // images key and group ids under the documents key.
        outState.putString(SUBJECT, presenter.getSubject());
        outState.putString(CONTENT, presenter.getBody());
        outState.putStringArrayList(SEND_TO_LIST_KEY, presenter.getRecipientAddresses());
        outState.putInt(TYPE, messageType);
        outState.putString(QUOTE_MESSAGE_ID, presenter.getOriginalMessageId());
        outState.putString(PROCESSED_CONTENT, presenter.getSignature());
        outState.putString(DRAFT_MESSAGE_ID, presenter.getDraftId());
        outState.putSerializable("ARGS_IMAGES_ID", new ArrayList<>(presenter.getContactIds()));
        outState.putSerializable("ARGS_DOCUMENTS_ID", new ArrayList<>(presenter.getGroupIds()));
    }

    @Override
    public void onStop() {
        // A draft is saved on every stop unless sending, the attachment picker or the host
        // activity has cleared the flag.
        if (shouldSaveDraft) {
            presenter.saveDraft();
        }
        super.onStop();
    }

    /**
     * Called by the host activity to keep a refused share from being saved as a draft.
     */
    public void setShouldSaveDraft(boolean shouldSaveDraft) {
        this.shouldSaveDraft = shouldSaveDraft;
    }
}
