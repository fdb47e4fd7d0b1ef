/*
 * Lets the user rename a group chat. newInstance stores the chat URL and current name as
 * arguments, and lazy delegates read them back to prefill an edit field. Each text change
 * invalidates the options menu, so the confirm item is enabled only while the text is not blank.
 * On confirm, the new name goes to the conversation service while a loading indicator shows.
 * Success hands the name back to the activity as a RESULT_OK extra and finishes it; failure shows
 * a toast.
 */
package com.seldatra.mmn.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.seldatra.mmn.R;
import com.seldatra.mmn.message.model.ChatConversationService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import me.belrora.yoc.app.ui.Fragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * 编辑群聊名称
 */
public final class GroupChatNameEditFragment extends Fragment {

    /**
     * Argument key for the chat URL, which is passed as the chat id to updateChatConversation.
     */
    public static final String EXTRA_CHAT_URL = "chatUrl";

    /**
     * The same key serves both the incoming argument and the result extra, so a caller reads the
     * new name under the key it used to pass the old one.
     */
    public static final String EXTRA_CHAT_NAME = "chatName";

    /**
     * Property metadata for the delegates; only index 0 is read, by the view binder for the name
     * field, so that entry must stay first.
     */
    private static final KProperty[] PROPERTY_DELEGATES = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupChatNameEditFragment.class), "_chatNameView", "get_chatNameView()Landroid/widget/EditText;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupChatNameEditFragment.class), "_chatId", "get_chatId()Ljava/lang/String;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupChatNameEditFragment.class), "_chatName", "get_chatName()Ljava/lang/String;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GroupChatNameEditFragment.class), "_chatService", "get_chatService()Lcom/seldatra/mmn/message/model/ChatConversationService;"))
    };
    /**
     * Entry point for building the fragment; its constructor is private, so this field is the only
     * instance.
     */
    public static final GroupChatNameEditFragment.FragmentFactory Companion = new GroupChatNameEditFragment.FragmentFactory();

    /**
     * Bound by id to chat_name_view, so the layout inflated in onCreateView must contain that id.
     */
    private final ReadOnlyProperty chatNameViewDelegate = ViewBinder.bindView(this, R.id.chat_name_view);
    /**
     * Read once on first access. A missing key gives an empty string, but null arguments throw, so
     * the fragment must be created through newInstance.
     */
    private final Lazy chatIdDelegate = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return getChatUrl();
        }

        private String getChatUrl() {
            return GroupChatNameEditFragment.this.getArguments().getString(EXTRA_CHAT_URL, "");
        }
    });
    private final Lazy chatNameDelegate = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return getChatName();
        }

        private String getChatName() {
            return GroupChatNameEditFragment.this.getArguments().getString(EXTRA_CHAT_NAME, "");
        }
    });
    /**
     * The service is fetched once per fragment on first use, through the shared provider.
     */
    private final Lazy chatServiceDelegate = LazyKt.lazy((Function0) ChatServiceProvider.INSTANCE);

    /**
     * Static accessor that lets code outside the class reach the private name field.
     */
    @NotNull
    public static final EditText accessChatNameView(@NotNull GroupChatNameEditFragment fragment) {
        return fragment.getChatNameView();
    }

    private EditText getChatNameView() {
        return (EditText) chatNameViewDelegate.getValue(this, PROPERTY_DELEGATES[0]);
    }

    private String getChatId() {
        return (String) chatIdDelegate.getValue();
    }

    private String getChatName() {
        return (String) chatNameDelegate.getValue();
    }

    private ChatConversationService getChatService() {
        return (ChatConversationService) chatServiceDelegate.getValue();
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater != null ? inflater.inflate(R.layout.fragment_chat_name_edit, container, false) : null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the confirm item never appears.
        this.setHasOptionsMenu(true);
        getChatNameView().setText((CharSequence) getChatName());
        // Puts the cursor after the prefilled text; for "Team" the selection goes to index 4.
        getChatNameView().setSelection(getChatName().length());
        // textChanges emits the current text on subscribe and then on every edit, so the confirm
        // state is checked once at start as well.
        Observable textChanges = RxTextView.textChanges((TextView) getChatNameView());
        // Refresh the menu so the confirm item follows the current name
        bindSubscribe(textChanges, new Function1() {
            @Override
            public Object invoke(Object text) {
                GroupChatNameEditFragment.this.getActivity().invalidateOptionsMenu();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@Nullable Menu menu, @Nullable MenuInflater inflater) {
        // This runs again after every invalidateOptionsMenu, so the enabled state is recomputed
        // from the field each time.
        if (inflater != null) {
            inflater.inflate(R.menu.menu_chat_name_edit, menu);
        }

        if (menu != null) {
            MenuItem item = menu.findItem(R.id.confirm);
            if (item != null) {
                // Confirm is only enabled for a non-blank name
                CharSequence name = getChatNameView().getText().toString();
                // isBlank treats whitespace-only text as empty; for example "   " disables
                // confirm, while " A " enables it.
                item.setEnabled(name != null && !StringsKt.isBlank(name));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        boolean handled;
        // Item ids are compared as boxed values; a null item gives null and falls through to the
        // default handling.
        if (!Intrinsics.areEqual(item != null ? Integer.valueOf(item.getItemId()) : null, Integer.valueOf(R.id.confirm))) {
            handled = super.onOptionsItemSelected(item);
        } else {
            String modify = getChatNameView().getText().toString();
            if (modify == null) {
                return true;
            }

            // A blank name sends no request, but the click is still reported as handled below.
            if (!StringsKt.isBlank((CharSequence) modify)) {
                ChatConversationService chatService = this.getChatService();
                String chatId = this.getChatId();
                // Loading is shown when the subscription starts and hidden on either completion or
                // error; observeOn moves the result callbacks to the main thread, where they touch
                // the activity.
                Observable observable = chatService.updateChatConversation(chatId, modify).doOnSubscribe((Action0) (new Action0() {
                    @Override
                    public final void call() {
                        UiUtils.setLoadingVisible((android.app.Activity) GroupChatNameEditFragment.this.getActivity(), Boolean.valueOf(true));
                    }
                })).doOnTerminate((Action0) (new Action0() {
                    @Override
                    public final void call() {
                        UiUtils.setLoadingVisible((android.app.Activity) GroupChatNameEditFragment.this.getActivity(), Boolean.valueOf(false));
                    }
                })).observeOn(AndroidSchedulers.mainThread());
                bindSubscribe(observable, (Function1) (new Function1() {
                    @Override
                    public Object invoke(Object result) {
                        saveResultAndFinish((Unit) result);
                        return Unit.INSTANCE;
                    }

                    // Reads the field again for the returned name, puts it under EXTRA_CHAT_NAME
                    // with RESULT_OK, and finishes, so the caller sees the name without reloading.
                    private void saveResultAndFinish(Unit it) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_CHAT_NAME, getChatNameView().getText().toString());
                        GroupChatNameEditFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                        GroupChatNameEditFragment.this.getActivity().finish();
                    }
                }), (Function1) (new Function1() {
                    @Override
                    public Object invoke(Object error) {
                        showUpdateError((Throwable) error);
                        return Unit.INSTANCE;
                    }

                    // The Throwable is not inspected; every failure shows the same message, and
                    // the screen stays open for another try.
                    private void showUpdateError(@NotNull Throwable it) {
                        UiUtils.toast(GroupChatNameEditFragment.this.getContext(), GroupChatNameEditFragment.this.getString(R.string.changed_group_name_failed));
                    }
                }));
            }

            // The confirm click is always consumed, whether or not a request was sent.
            handled = true;
        }

        return handled;
    }

    @Override
    @Nullable
    protected String getTitle() {
        // Title text taken from resources, for the base Fragment to show.
        return this.getString(R.string.title_group_edit);
    }

    public static final class FragmentFactory {

        private FragmentFactory() {
        }

        @NotNull
        public final GroupChatNameEditFragment newInstance(@NotNull String chatUrl, @NotNull String chatName) {
            GroupChatNameEditFragment fragment = new GroupChatNameEditFragment();
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_CHAT_URL, chatUrl);
            arguments.putString(EXTRA_CHAT_NAME, chatName);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
