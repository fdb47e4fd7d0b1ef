/*
 * Shows one contact's profile: a header with avatar, name and optional nickname, a send button,
 * and a three-page pager for form details, related messages and files that stays in step with a
 * radio tab bar. onActivityCreated wires everything: the tab and page listeners, the presenter
 * subscriptions that fill the header, the click handlers and the pager adapter. It needs
 * onCreateView to have bound the views first. The presenter loads the contact by the email
 * argument, and the pages and click handlers read the contact back from it. onDestroyView releases
 * the Binder subscriptions, the presenter and the page listener.
 */
package me.belrora.yoc.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.ui.ConversationActivity;

import java.util.Collections;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.ProfileActivity;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.invitation.ContactProfilePresenter;
import me.belrora.yoc.document.ui.DocumentItem;
import me.belrora.yoc.document.ui.DocumentListFragment;
import me.belrora.yoc.document.ui.ImagePreviewActivity;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.analytics.PageTracker;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.view.custom.ContactAvatarView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 联系人的详细信息
 */
public class ContactProfileFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private static final String EMAIL_ARG = "email";

    @Bind(R.id.tabBar)RadioGroup _tabBar;
    @Bind(R.id.viewPager)ViewPager _viewPager;

    @Bind(R.id.contactAvatar)ContactAvatarView _contactAvatarView;
    @Bind(R.id.nickname)TextView _nicknameView;
    @Bind(R.id.name)TextView _nameView;
    @Bind(R.id.sendMessage)TextView _sendButton;

    @Bind(R.id.profileIndicatorView)View _profileIndicatorView;
    @Bind(R.id.messagesIndicatorView)View _messagesIndicatorView;
    @Bind(R.id.filesIndicatorView)View _filesIndicatorView;

    /**
     * Taken from the contact module in onActivityCreated; it is used for the send-button check and
     * for deletion.
     */
    private ContactProvider contactRepository;
    private ContactProfilePresenter presenter;
    /**
     * Read from the arguments in onActivityCreated, then used by the send click and by the
     * own-account check in the options menu.
     */
    private String email;
    /**
     * Holds the four presenter subscriptions made in onActivityCreated, which are cleared in
     * onDestroyView.
     */
    private final Binder subscriptions = Binder.create();

    public static ContactProfileFragment newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(EMAIL_ARG, email);
        ContactProfileFragment fragment = new ContactProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflbodyText, ViewGroup container, Bundle savedInstanceState) {
        View view = inflbodyText.inflate(R.layout.fragment_contact_profile, container, false);
        ButterKnife.bind(this, view);
        // Lets onCreateOptionsMenu add the more item to the host's menu.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids map to pages 0, 1 and 2 in the same order getItem builds them. Any id
                // other than information or messages, files included, lands on page 2. Each branch
                // shows its own indicator and hides the other two.
                switch (checkedId) {
                    case R.id.information:
                        _viewPager.setCurrentItem(0);

                        _profileIndicatorView.setVisibility(View.VISIBLE);
                        _messagesIndicatorView.setVisibility(View.INVISIBLE);
                        _filesIndicatorView.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.messages:
                        _viewPager.setCurrentItem(1);

                        _messagesIndicatorView.setVisibility(View.VISIBLE);
                        _profileIndicatorView.setVisibility(View.INVISIBLE);
                        _filesIndicatorView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        _viewPager.setCurrentItem(2);

                        _filesIndicatorView.setVisibility(View.VISIBLE);
                        _profileIndicatorView.setVisibility(View.INVISIBLE);
                        _messagesIndicatorView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        // With three pages and a limit of 2 on each side, all three child fragments stay alive
        // once created, so switching tabs does not rebuild the message or file list.
        _viewPager.setOffscreenPageLimit(2);
        // Paired with _viewPager.removeOnPageChangeListener(this) in onDestroyView.
        _viewPager.addOnPageChangeListener(this);

        contactRepository = ModuleRegistry.getContactModule().getContactProvider();
        presenter = new ContactProfilePresenter(getContext(), contactRepository);

        // Each presenter stream is kept in subscriptions so onDestroyView can cancel it along with
        // presenter.unsubscribe; the display name goes to both the avatar title and the name line.
        subscriptions.add(presenter.observeDisplayName().subscribe(new Action1<String>() {
            @Override public void call(String s) {
                _contactAvatarView.setTitle(s);
                _nameView.setText(s);
            }
        }));
        subscriptions.add(presenter.observeContactName().subscribe(new Action1<String>() {
            @Override public void call(String s) {
                // A blank contact name leaves the header as laid out. A non-blank one shows the
                // nickname and shrinks and dims the name to body-text size and secondary colour,
                // the same styling onActivityResult applies.
                if (StringUtils.isNotBlank(s)) {
                    _nicknameView.setVisibility(View.VISIBLE);
                    _nicknameView.setText(s);
                    _nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getContext().getResources().getDimension(R.dimen.body_text));
                    _nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text_dark));
                }

            }
        }));
        subscriptions.add(presenter.observeEmail().subscribe(new Action1<String>() {
            @Override public void call(String s) {
                _contactAvatarView.setEmail(s);
            }
        }));
        subscriptions.add(presenter.observeSubtitle().subscribe(new Action1<String>() {
            @Override public void call(String s) {
                // The value from observeSubtitle is used as the avatar image URL.
                _contactAvatarView.setAvatarUrl(s);
            }
        }));
        bindSubscribe(RxView.clicks(_contactAvatarView), new Action1<Void>() {
            @Override public void call(Void aVoid) {
                // Only a contact with an avatar id opens the preview. The URL is wrapped in a
                // DocumentItem with 0L and passed as a one-item list, previewed from index 0.
                if(presenter.getContact().getAvatarId() != null) {
                    String imageUrl = presenter.getAvatarUrl();
                    DocumentItem photo = new DocumentItem(0L, imageUrl);
                    ImagePreviewActivity.Companion.start(getContext(), Collections.singletonList(photo),
                            0, true,"");
                }
            }

        });
        email = getArguments().getString(EMAIL_ARG);
        // getItem below reads the contact back from the presenter, so the load is started before
        // the adapter is set.
        presenter.loadContact(email);
        // The send button is hidden when the provider reports an email source for this address and
        // shown otherwise; both branches set it explicitly.
        if (contactRepository.hasEmailSource(email)) {
            _sendButton.setVisibility(View.GONE);
        } else {
            _sendButton.setVisibility(View.VISIBLE);
        }
        bindSubscribe(RxView.clicks(_sendButton), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The conversation is requested with this contact's address as the only entry in
                // the list.
                createConversation(Collections.singletonList(email));
            }
        });
        _viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is built for the email of the contact the presenter holds, not for the
                // argument string.
                final String shortEmail = presenter.getContact().getEmail();
                BaseFragment fragment;
                switch (position) {
                    case 0:
                        fragment = ContactProfileFormFragment.newInstance(shortEmail);
                        break;
                    case 1:
                        fragment =ContactMessagesFragment.newInstance(shortEmail);
                        break;
                    // Any position other than 0 or 1 builds the document list with this email and
                    // the other arguments false or null; getCount keeps positions at 2 or below.
                    default:
                        fragment =DocumentListFragment.Companion.newInstance(false,false,false,
                                false,shortEmail,null,null);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Must match the three tab ids and three indicators handled in the tab listener
                // and in onPageSelected.
                return 3;
            }
        });
    }

    private void createConversation(List<String> contactEmail){
        // Loading is shown on subscribe and hidden on terminate, which covers both success and
        // error. observeOn moves the result and error callbacks to the main thread, where they
        // open a screen or show a toast.
        Observable<ChatConversation> observable = ChatService.instance.getConversationService2().createConversation(contactEmail).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                UiUtils.setLoadingVisible(getActivity(), true);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                UiUtils.setLoadingVisible(getActivity(), false);
            }
        }).observeOn(AndroidSchedulers.mainThread());
        bindSubscribe(observable, new Action1<ChatConversation>() {
            @Override
            public void call(ChatConversation conversation) {
                String uid = conversation.getConversationKey();
                // Opens the conversation by its key, then passes the same key to
                // presenter.onSearchChanged.
                ConversationActivity.LAUNCHER.start(getContext(), uid,false,null,null);
                presenter.onSearchChanged(uid);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                UiUtils.toast(getContext(), getString(R.string.create_conversation_failed));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contact_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = false;
        if (item.getItemId() == R.id.more) {
            // For the signed-in account's own address, more opens the own profile screen instead
            // of the contact sheet. The method returns true only when the more item was handled,
            // so other items fall through to the host.
            boolean isMe = AccountService.getInstance().getAccount().isMyself(email);
            if (!isMe) {
                showContactMenu();
            } else{
                ProfileActivity.start(getContext());
            }
            ok = true;
        }
        return ok;
    }


    /**
     * 联系人操作菜单
     */
    private void showContactMenu() {
        final com.cocosw.bottomsheet.BottomSheet.Builder contactForegroundMenu =
                new com.cocosw.bottomsheet.BottomSheet.Builder(getContext(),R.style.BottomSheet_DialogStyle);
        // note opens ContactEditActivity and delete runs deleteContact. Other items return false.
        contactForegroundMenu
                .title(R.string.contact_operation_hint)
                .sheet(R.menu.sheet_profile_contact)
                .listener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean ok = false;
                        switch (item.getItemId()) {
                            case  R.id.note:
                                // The host activity is cast to the app's Activity type that
                                // ContactEditActivity.start takes, along with the presenter's
                                // contact.
                                ContactEditActivity.start((Activity)getActivity(), presenter.getContact());
                                ok = true;
                                break;
                            case  R.id.delete:
                                deleteContact();
                                ok = true;
                                break;
                        }
                        return ok;
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK for request code 4001, the returned nick_name extra drives the header. For
        // example, an empty string hides the nickname and restores the name to subheading size and
        // primary colour. Non-blank text shows the nickname, with the name at body size and
        // secondary colour.
        if(requestCode == 4001 && resultCode == Activity.RESULT_OK){
            String newState = data.getExtras().getString("nick_name");
            _nicknameView.setText(newState);
            if (StringUtils.isBlank(newState)){
                _nicknameView.setVisibility(View.GONE);
                _nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimension(R.dimen.subheading_text));
                _nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_dark));
            }else {
                _nicknameView.setVisibility(View.VISIBLE);
                _nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().getResources().getDimension(R.dimen.body_text));
                _nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text_dark));
            }
        }
        // Results for the document list's request code are passed on to every child fragment,
        // because the host activity forwards results only to this fragment.
        if (resultCode == Activity.RESULT_OK && requestCode == DocumentListFragment.Companion.getRequestCode()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 删除当前联系人，成功后关闭页面
     */
    private void deleteContact() {
        // The deletion result is handled on the main thread: true finishes the host, which is cast
        // from getContext(), and false shows a failure toast.
        bindSubscribe(contactRepository.deleteContact(presenter.getContact())
                .observeOn(AndroidSchedulers.mainThread()), new Action1<Boolean>() {
            @Override public void call(Boolean result) {
                if (result) {
                    ((Activity)getContext()).finish();
                } else {
                    UiUtils.toast(getContext(), R.string.contact_delete_fail);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener and cancelling the presenter and Binder subscriptions here stops
        // callbacks from reaching this fragment's views after they are destroyed.
        _viewPager.removeOnPageChangeListener(this);
        presenter.unsubscribe();
        subscriptions.clear();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors the tab listener: position 0 checks information, 1 checks messages and anything
        // higher checks files. A swipe therefore updates the tab and, through the tab listener,
        // its indicator.
        switch (position) {
            case 0:
                _tabBar.check(R.id.information);
                break;
            case 1:
                _tabBar.check(R.id.messages);
                break;
            default:
                _tabBar.check(R.id.files);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected String getTitle() {
        return getString(R.string.profile);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so each start on resume is closed by an end on
        // pause.
        PageTracker.ContactProfile.onPageEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.ContactProfile.onPageStart();
    }
}
