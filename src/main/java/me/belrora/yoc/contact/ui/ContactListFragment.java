/*
 * Contacts tab of the main screen. onCreate builds a custom toolbar with colleagues and others
 * tabs. onActivityCreated attaches a ContactListAdapter to the list and subscribes to the tab
 * group, to the adapter's loading, selection, marked-contact and sync streams, and to the bottom
 * bar's two buttons. When the adapter turns selection mode on, an ActionMode starts with this
 * fragment as its callback; it shows the marked count and a cancel and select-all bar, and tells
 * MainActivity to enter or leave selection mode. Delete and send act on the marked contacts and
 * then finish the mode, while selecting a single contact opens a bottom sheet offering delete.
 */
package me.belrora.yoc.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxRadioGroup;

import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.BottomSectionView;
import me.belrora.yoc.app.ui.LongClickListView;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.contact.ui.invitation.ContactListAdapter;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.analytics.PageTracker;
import me.belrora.yoc.support.db.models.Contact;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ContactListFragment extends BaseFragment implements ActionMode.Callback {
    public static ContactListFragment onForeground() {
        return new ContactListFragment();
    }

    /** onForeground under the name the main screen uses. */
    public static ContactListFragment newInstance() {
        return onForeground();
    }

    /**
     * The toolbar views are inflated once in onCreate and held for the fragment's whole life,
     * since getCustomTitleView returns toolBarView.
     */
    private View toolBarView;
    private RadioGroup tabBar;
    private RadioButton colleaguesTab;
    private RadioButton othersTab;
    private View colleaguesIndicator;
    private View othersIndicator;
    private LinearLayout indicatorLayout;
    private TextView titleView2;

    @Bind(R.id.list) LongClickListView _listView;
    @Bind(R.id.contact_empty_view) TextView _emptyView;
    @Bind(R.id.selectedSection) BottomSectionView _selectedSection;

    private ContactListAdapter presenter;
    /**
     * Set by startActionMode when selection mode turns on; it is null until then.
     */
    private ActionMode actionMode;

    /**
     * Count label inside the action mode's custom view. It is non-null only between
     * onCreateActionMode and onDestroyActionMode, so count updates outside that window are
     * skipped.
     */
    private TextView selectedCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent, because it is handed out through getCustomTitleView rather than
        // attached here.
        toolBarView = View.inflate(getContext(), R.layout.layout_contact_tool_bar, null);
        tabBar = (RadioGroup) toolBarView.findViewById(R.id.tabBar);
        colleaguesTab = (RadioButton) toolBarView.findViewById(R.id.colleagues);
        othersTab = (RadioButton) toolBarView.findViewById(R.id.others);
        colleaguesIndicator = toolBarView.findViewById(R.id.colleaguesIndicatorView);
        othersIndicator = toolBarView.findViewById(R.id.othersIndicatorView);
        indicatorLayout = (LinearLayout) toolBarView.findViewById(R.id.indicatorLayout);
        titleView2 = (TextView) toolBarView.findViewById(R.id.title);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_list, container, false);
        ButterKnife.bind(this, v);
        setHasOptionsMenu(true);
        return v;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For education accounts only the colleagues tab's text changes to R.string.school; the
        // tab still selects filter mode 0.
        if (isEducationAccount()) {
            colleaguesTab.setText(getString(R.string.school));
        }

        // The list shows _emptyView whenever the adapter has no rows; its text becomes
        // R.string.no_contact after a successful sync that loads no contacts.
        _listView.setEmptyView(_emptyView);

        presenter = ModuleRegistry.getContactModule().getContactListAdapter(getContext());
        presenter.attachList(_listView);

        // init bottom section
        _selectedSection.setLeftText(R.string.delete, R.color.red);
        _selectedSection.setRightText(R.string.contacts_send, R.color.secondary_text_dark);

        // switch tab
        bindSubscribe(RxRadioGroup.checkedChanges(tabBar), new Action1<Integer>() {
            @Override
            public void call(Integer id) {
                onTabChanged(id);
            }

            public void onTabChanged(Integer id) {
                if (id == R.id.colleagues) {
                    presenter.setFilterMode(0);
                    colleaguesTab.setTextColor(
                            ContextCompat.getColor(getContext(), R.color.white));
                    colleaguesIndicator.setVisibility(View.VISIBLE);
                    othersTab.setTextColor(
                            ContextCompat.getColor(getContext(), R.color.white_50));
                    othersIndicator.setVisibility(View.INVISIBLE);
                } else {
                    presenter.setFilterMode(1);
                    othersTab.setTextColor(
                            ContextCompat.getColor(getContext(), R.color.white));
                    othersIndicator.setVisibility(View.VISIBLE);
                    colleaguesTab.setTextColor(
                            ContextCompat.getColor(getContext(), R.color.white_50));
                    colleaguesIndicator.setVisibility(View.INVISIBLE);
                }
            }
        });

        // While the flag is true the tabs and indicators are hidden and the plain title shown;
        // false brings the tabs back. The stream is observed on the main thread because it changes
        // views.
        bindSubscribe(presenter.updateHeaderCount().observeOn(AndroidSchedulers.mainThread()),
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isLoading) {
                        updateToolbarVisibility(isLoading);
                    }

                    public void updateToolbarVisibility(Boolean isLoading) {
                        if (isLoading) {
                            tabBar.setVisibility(View.GONE);
                            indicatorLayout.setVisibility(View.GONE);
                            titleView2.setVisibility(View.VISIBLE);
                        } else {
                            tabBar.setVisibility(View.VISIBLE);
                            indicatorLayout.setVisibility(View.VISIBLE);
                            titleView2.setVisibility(View.GONE);
                        }
                    }
                });

        // show contact actions
        bindSubscribe(presenter.observeContactSelected(), new Action1<Contact>() {
            @Override
            public void call(final Contact contact) {
                onContactSelected(contact);
            }

            public void onContactSelected(final Contact contact) {
                showDeleteMenu(contact);
            }
        });

        // show or hide action mode
        bindSubscribe(presenter.observeSelectionMode(), new Action1<Boolean>() {
            @Override
            public void call(Boolean enabled) {
                onSelectionModeChanged(enabled);
            }

            public void onSelectionModeChanged(Boolean enabled) {
                if (enabled) {
                    _selectedSection.setVisibility(View.VISIBLE);
                    actionMode = getActivity().startActionMode(ContactListFragment.this);
                } else {
                    if (actionMode != null) {
                        _selectedSection.setVisibility(View.GONE);
                        actionMode.finish();
                    }
                }
            }
        });

        // show selected count in action bar
        bindSubscribe(presenter.observeMarkedContacts().map(new Func1<List<Contact>, Integer>() {
            @Override
            public Integer call(List<Contact> contacts) {
                return countContacts(contacts);
            }

            public Integer countContacts(List<Contact> contacts) {
                return contacts.size();
            }
        }), new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                showSelectedCount(count);
            }

            public void showSelectedCount(Integer count) {
                if (selectedCountView != null) {
                    selectedCountView.setText(String.format(getString(R.string.message_select_count),
                            count));
                }
            }
        });

        // The left button deletes every marked contact and the right one composes a message to
        // them. Both then finish the action mode, and onDestroyActionMode then switches selection
        // mode off.
        bindSubscribe(_selectedSection.getLeftViewClick$(), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onDeleteSelected(aVoid);
            }

            public void onDeleteSelected(Void aVoid) {
                presenter.deleteContacts(presenter.getMarkedContacts());
                actionMode.finish();
            }
        });

        bindSubscribe(_selectedSection.getRightViewClick$(), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onComposeSelected(aVoid);
            }

            public void onComposeSelected(Void aVoid) {
                presenter.composeMessage(presenter.getMarkedContacts());
                actionMode.finish();
            }
        });

        // After a successful sync, the empty text becomes R.string.no_contact if nothing was
        // loaded, and the list is refreshed; a false result leaves the list untouched.
        bindSubscribe(presenter.observeSyncEvents(), new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                onContactsLoaded(success);
            }

            public void onContactsLoaded(Boolean success) {
                if (success) {
                    if (presenter.isEmpty()) {
                        _emptyView.setText(getString(R.string.no_contact));
                    }
                    presenter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The account counts as educational when its main sources id ends in ".edu" or ".edu.cn"; for
     * example, "school.edu.cn" matches only through the second suffix.
     */
    private boolean isEducationAccount() {
        String url = AccountService.getInstance()
                                   .getAccount()
                                   .getMainSourcesId();
        return url.endsWith(".edu") || url.endsWith(".edu.cn");
    }

    /**
     * Analytics page timing follows this tab being shown or hidden among sibling fragments, rather
     * than onResume and onPause.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            PageTracker.TabContacts.onPageEnd();
        } else {
            PageTracker.TabContacts.onPageStart();
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts, menu);
    }

    /**
     * Only the search item is handled: it logs a search event and opens ContactSearchActivity.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.search:
                AnalyticsEvents.searchContacts.track();
                startActivity(new Intent(getContext(), ContactSearchActivity.class));
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    protected String getTitle() {
        // Empty because the tab's title comes from the custom toolbar view.
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachList in onActivityCreated, which attaches the adapter to the list view
        // created in onCreateView.
        presenter.detachList(_listView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getCustomTitleView() {
        // Asks for the title bar to be visible whenever the custom toolbar is supplied.
        setTitleBarVisible(true);
        return toolBarView;
    }

    /**
     * Builds a bottom sheet with one red delete entry for the given contact. Choosing it deletes
     * only that contact, and any other id is reported as unhandled.
     */
    private void showDeleteMenu(final Contact contact) {
        SpannableStringBuilder deleteText = new SpannableStringBuilder();
        deleteText.append(getString(R.string.delete));
        deleteText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)),
                0, deleteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new com.cocosw.bottomsheet.BottomSheet.Builder(getContext(), R.style.BottomSheet_DialogStyle)
                .title(R.string.contact_operation_hint)
                .sheet(R.id.contact_list_multi_delete, ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_delete), deleteText)
                .listener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled;
                        switch (item.getItemId()) {
                            case R.id.contact_list_multi_delete:
                                presenter.deleteContact(contact);
                                handled = true;
                                break;
                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Replaces the action mode's title area with a custom bar. Cancel finishes the mode and
        // turns selection off, select all calls restoreMarks, and the count label is kept for the
        // marked-count subscription.
        View customView = getActivity().getLayoutInflater().inflate(
                R.layout.layout_action_mode_tool_bar, null);
        mode.setCustomView(customView);

        customView.findViewById(R.id.cancel_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMode.finish();
                presenter.setSelectionMode(false);
            }
        });
        customView.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.restoreMarks();
            }
        });

        selectedCountView = (TextView) customView.findViewById(R.id.selected_count);

        // MainActivity is told to enter selection mode only when it is the host; other hosts are
        // left alone.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).enterSelectionMode();
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing to refresh, since the mode has no menu items.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The mode has no menu items, so no click is consumed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The label is cleared first, so later count emissions skip it. Selection mode is switched
        // off on every exit, whether by the bottom-bar actions, cancel or a back press, which
        // keeps the adapter in step with the screen.
        selectedCountView = null;

        presenter.setSelectionMode(false);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).exitSelectionMode();
        }
    }
}
