/*
 * Builds and drives the account settings tab, a RecyclerView list of rows for the profile,
 * company, linked email and cloud-storage sources and app actions. notifyItemsChanged is the one
 * rebuild path: it joins getTopItem, getAccountItem and getBottomItem into one list and hands it
 * to SettingsViewModel, which is also the RecyclerView adapter. Rebuilds are triggered by the
 * company-info and source-list streams subscribed in onResume, by the EventBus source-validity
 * event and by results from the company editor. Each row carries a click callback that starts
 * another screen, a bottom sheet, a share chooser or a cloud auth dialog. The RecyclerView must be
 * bound in onActivityCreated before any rebuild can show.
 */
package me.belrora.yoc.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.seldatra.mmn.account.AccountUtils;
import com.seldatra.mmn.cloudstorage.service.CloudStorageService;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageAuthDialog;
import com.seldatra.mmn.message.ui.ChatContactSelectTabsActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.ConfigService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.account.ui.email.SettingsItem;
import me.belrora.yoc.account.ui.email.SettingsItemType;
import me.belrora.yoc.account.ui.email.SettingsViewModel;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.analytics.PageTracker;
import me.belrora.yoc.support.serversdk.impl.entity.ShareImpl;
import me.belrora.yoc.support.util.AppInfo;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.FileUtils;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.view.ViewBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public final class SettingsFragment extends me.belrora.yoc.app.ui.Fragment {
    public static final SettingsFragment.Companion Companion = new SettingsFragment.Companion((DefaultConstructorMarker) null);
    /**
     * Property references for the delegated fields; only index 3 (_recyclerView) is read, as the
     * key passed to the view binder's getValue.
     */
    private static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsFragment.class), "_contactProvider", "get_contactProvider()Lme/belrora/yoc/contact/model/ContactProvider;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsFragment.class), "_account", "get_account()Lme/belrora/yoc/account/model/Account;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsFragment.class), "_viewModel", "get_viewModel()Lme/belrora/yoc/account/ui/viewmodel/SettingsViewModel;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingsFragment.class), "_recyclerView", "get_recyclerView()Landroid/support/v7/widget/RecyclerView;"))};
    /**
     * Resolved on first use and kept for the fragment's life; used to send invitations and to
     * build the view model.
     */
    private final Lazy _contactProvider$delegate = LazyKt.lazy(new Function0() {
        public Object invoke() {
            return ModuleRegistry.getContactModule().getContactProvider();
        }
    });
    /**
     * Resolved on first use and then kept, so every row built later reads the same Account
     * instance.
     */
    private final Lazy _account$delegate = LazyKt.lazy(new Function0() {
        public Object invoke() {
            return AccountService.getInstance().getAccount();
        }
    });
    /**
     * Set in the constructor; created lazily because SettingsViewModel needs getContext(), which
     * is only non-null once the fragment is attached.
     */
    private final Lazy _viewModel$delegate;
    /**
     * Bound to R.id.recyclerView through ViewBinder, so it can only be read after onCreateView has
     * returned the inflated layout.
     */
    private final ReadOnlyProperty _recyclerView$delegate;
    /**
     * Request codes told apart in onActivityResult; the three values 1024, 1 and 2 must stay
     * distinct or results would go to the wrong branch.
     */
    private final int REQUEST_CODE_FOR_SELECT_CONTACTS;
    private final int REQUEST_CODE_FOR_COMPANY_EDIT;
    private final int REQUEST_CODE_FOR_ACCOUNT_SETTINGS;
    
    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no inflater there is no view to return, so the fragment shows nothing.
        return inflater != null ? inflater.inflate(R.layout.fragment_settings, container, false) : null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AccountService instance = AccountService.getInstance();
        // Company info arrives as a Pair whose first element is the company name; results are
        // moved to the main thread before the list is rebuilt.
        Observable companyInfo = instance.getCompanyInfo().observeOn(AndroidSchedulers.mainThread());
        this.bindSubscribe(companyInfo, new Function1() {
            public Object invoke(Object p1) {
                this.onCompanyInfo((Pair) p1);
                return Unit.INSTANCE;
            }

            public final void onCompanyInfo(Pair<String, String> it) {
                // Only the company is passed; the settings red dot goes in as null, which
                // getBottomItem turns into false.
                SettingsFragment.this.notifyItemsChanged((String) it.getFirst(), (Boolean) null);
            }
        });
        // bindToLifecycle ends this subscription at the lifecycle event matching the one it was
        // made in, so a new one made on each onResume does not pile up.
        com.trello.rxlifecycle.kotlin.RxlifecycleKt.bindToLifecycle(instance.getAccount().getSourceList$().observeOn(AndroidSchedulers.mainThread()), (com.trello.rxlifecycle.LifecycleProvider) this).subscribe((Action1) new Action1() {
            @Override
            public void call(Object p1) {
                this.onSourcesChanged((List) p1);
            }

            public final void onSourcesChanged(List<Source> sources) {
                // Any change to the source list rebuilds every row with a null company, so the
                // company row falls back to the account's display name.
                SettingsFragment.this.notifyItemsChanged((String) null, (Boolean) null);
            }
        });
    }
    
    /**
     * Shows a grid bottom sheet with two share routes: picking contacts to invite by email, or
     * sending the invitation text, with the installed package attached, through the system share
     * chooser.
     */
    public final void onSocialShareItemClicked() {
        (new com.cocosw.bottomsheet.BottomSheet.Builder(this.getContext(), R.style.BottomSheet_CustomizedDialog)).grid().title(R.string.social_title).sheet(R.menu.sheet_other_social_share).listener((MenuItem.OnMenuItemClickListener) (new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.social_email:
                        // The picker's result comes back under REQUEST_CODE_FOR_SELECT_CONTACTS,
                        // where onActivityResult sends the selected emails to the contact
                        // provider's invite call.
                        ChatContactSelectTabsActivity.LAUNCHER.start(SettingsFragment.this, kotlin.collections.CollectionsKt.arrayListOf(new String[0]), kotlin.collections.CollectionsKt.arrayListOf(new String[0]), SettingsFragment.this.REQUEST_CODE_FOR_SELECT_CONTACTS);
                        break;
                    case R.id.social_more:
                        ShareImpl shareImpl = new ShareImpl(String.valueOf(SettingsFragment.this.getString(R.string.invitation_title)), SettingsFragment.this.getString(R.string.invitation_content) + " " + SettingsFragment.this.getString(R.string.invitation_link), new Date());
                        // The built ShareImpl goes to ConfigService as the default; the title and
                        // content of the object it returns are what get shared.
                        ShareImpl shareData = ConfigService.INSTANCE.readLocalShare(shareImpl);
                        Intent sharingIntent = new Intent("android.intent.action.SEND");
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra("android.intent.extra.SUBJECT", shareData.title);
                        sharingIntent.putExtra("android.intent.extra.TEXT", shareData.content);
                        FileUtils fileUtils = FileUtils.INSTANCE;
                        Context context = SettingsFragment.this.getContext();
                        // The app's own installer goes with the invitation: copied into the share
                        // folder and handed out through the file provider.
                        try {
                            // sourceDir is the path of the installed package file; createShareFile
                            // copies it under the app's name with an .apk suffix.
                            String apkPath = fileUtils.createShareFile(context.getApplicationInfo().sourceDir, context.getString(R.string.app_name) + ".apk");
                            // A null path means no copy was made; the share then goes out with
                            // text only.
                            if (apkPath != null) {
                                sharingIntent.putExtra("android.intent.extra.STREAM", (Parcelable) android.support.v4.content.FileProvider.getUriForFile(context, com.seldatra.mmn.common.config.AppConfig.getFileProviderAuthority(), new java.io.File(apkPath)));
                            }
                        } catch (java.io.IOException e) {
                            me.belrora.yoc.support.util.AppLog.error("SettingsFragment", "cannot share the installer", e);
                        }
                        // The chooser opens even when the copy failed, since the IOException is
                        // only logged.
                        SettingsFragment.this.startActivity(Intent.createChooser(sharingIntent, (CharSequence) SettingsFragment.this.getString(R.string.invitation_send_file_with)));
                        break;
                    default:
                        break;
                }

                // Returning true marks every menu item, the default included, as handled.
                return true;
            }
        })).show();
    }
    
    /**
     * Rebuilds all rows from current account data; companyName and showSettingsRedDot may be null,
     * and a null red-dot flag means off.
     */
    private final void notifyItemsChanged(String companyName, Boolean showSettingsRedDot) {
        // The avatar row gets a red dot when the profile lacks a company or a job title, for
        // example company "Acme" with a blank job title gives true.
        boolean showProfileRedDot = StringUtils.isBlank(this.get_account().getProfile().getCompany()) || StringUtils.isBlank(this.get_account().getProfile().getJobTitle());
        // a missing or blank company name falls back to the one derived from the account
        String company = (companyName == null || kotlin.text.StringsKt.isBlank((CharSequence) companyName)) ? AccountUtils.getDisplayName(this.get_account()) : companyName;
        // With companyName "  " the blank check picks AccountUtils.getDisplayName(account)
        // instead; a null from that still reaches getTopItem, which then shows the not-set text.
        List topItem = this.getTopItem(company, showProfileRedDot);
        List accountItem = this.getAccountItem();
        List bottomItem = this.getBottomItem(showSettingsRedDot);
        SettingsViewModel viewModel = this.get_viewModel();
        // Row order is top, then accounts, then bottom; with two sources this gives 4 + 3 + 9 = 16
        // items.
        viewModel.setItems(kotlin.collections.CollectionsKt.plus((java.util.Collection) kotlin.collections.CollectionsKt.plus((java.util.Collection) topItem, (Iterable) accountItem), (Iterable) bottomItem));
    }
    
    private final List getTopItem(String company, boolean showProfileRedDot) {
        // Four rows: a divider, the avatar row showing the profile name, the company row and a
        // closing divider; both clickable rows ignore nothing but the value passed to their
        // callback.
        return kotlin.collections.CollectionsKt.listOf(new SettingsItem[]{new SettingsItem((String) null, (String) null, SettingsItemType.Divider, false, (Integer) null, (Function1) null), new SettingsItem((String) null, this.get_account().profile.name, SettingsItemType.Avatar, showProfileRedDot, (Integer) null, new Function1() {
            public Object invoke(Object p1) {
                this.openProfile((String) p1);
                return Unit.INSTANCE;
            }

            public final void openProfile(@Nullable String it) {
                ProfileActivity.start(SettingsFragment.this.getContext());
            }
        }), new SettingsItem(this.getContext().getString(R.string.account_person_company), (company != null ? company : this.getContext().getString(R.string.company_name_not_set)), SettingsItemType.Company, false, (Integer) null, new Function1() {
            public Object invoke(Object p1) {
                this.editCompany((String) p1);
                return Unit.INSTANCE;
            }

            public final void editCompany(@Nullable String it) {
                // The row's value is compared with the not-set text, so the placeholder opens the
                // editor empty instead of prefilled with the placeholder itself.
                if (!SettingsFragment.this.getString(R.string.company_name_not_set).equals(it)) {
                    // The editor needs a non-null name, so a null value stops here with a
                    // NullPointerException.
                    if (it == null) {
                        throw new NullPointerException();
                    }
                    CompanyNameEditActivity.Companion.start(SettingsFragment.this, it, SettingsFragment.this.REQUEST_CODE_FOR_COMPANY_EDIT);
                } else {
                    CompanyNameEditActivity.Companion.start(SettingsFragment.this, "", SettingsFragment.this.REQUEST_CODE_FOR_COMPANY_EDIT);
                }

            }
        }), new SettingsItem((String) null, (String) null, SettingsItemType.Divider, false, (Integer) null, (Function1) null)});
    }
    
    /**
     * Makes one row per account source, then appends the add-account row that opens a sheet for
     * adding an email or cloud-storage account.
     */
    private final List getAccountItem() {
        Iterable sources = (Iterable) this.get_account().sources;
        // collectionSizeOrDefault presizes the list with the source count, or 10 when sources is
        // not a Collection.
        Collection destination = (Collection) (new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(sources, 10)));

        for (Object item : sources) {
            final Source it = (Source) item;
            SettingsItemType itemType;
            // Type 3 is shown as a cloud row; every other type, including unknown values, is shown
            // as an email row.
            switch (it.type) {
                case 3:
                    itemType = SettingsItemType.Cloud;
                    break;
                default:
                    itemType = SettingsItemType.EmailAccount;
                    break;
            }

            Function1 onClick;
            switch (it.type) {
                case 3:
                    // A cloud row reopens authorisation for its storage type; when dataType
                    // matches no CloudStorageType the click does nothing.
                    onClick = new Function1() {
                        public Object invoke(Object p1) {
                            CloudStorageType type = CloudStorageType.Companion.fromValue(it.dataType);
                            if (type != null) {
                                SettingsFragment.this.toAuth(type);
                            }
                            return Unit.INSTANCE;
                        }
                    };
                    break;
                default:
                    onClick = new Function1() {
                        public Object invoke(Object p1) {
                            // An email row opens the email input screen in mode 2 with the
                            // source's auth name, or an empty string when the source has no auth.
                            EmailInputActivity.companion.start(SettingsFragment.this.getContext(), 2, it.auth != null ? it.auth.name : "");
                            return Unit.INSTANCE;
                        }
                    };
                    break;
            }

            // The row title is the auth name, so a source without auth shows no title.
            String name = it != null && it.auth != null ? it.auth.name : null;
            String desc = (String) null;
            // Invalid sources set the row's flag argument to true, the same slot that carries the
            // red-dot flag on other rows.
            boolean invalid = !it.isValid();
            CloudStorageType storageType = CloudStorageType.Companion.fromValue(it.dataType);
            // The icon comes from the storage type when dataType maps to one; otherwise the
            // generic email icon is used, so an email row whose dataType happens to match a
            // storage type takes that storage icon.
            Integer icon = storageType != null ? Integer.valueOf(storageType.getIconRes()) : Integer.valueOf(R.mipmap.ic_account_email);
            destination.add(new SettingsItem(name, desc, itemType, invalid, icon, onClick));
        }

        List accountItems = (List) destination;
        String desc = (String) null;
        String addAccount = this.getString(R.string.add_account);
        SettingsItemType singleBlue = SettingsItemType.singleBlue;
        // The add-account row has its text in the second slot and no icon.
        SettingsItem addAccountItem = new SettingsItem(desc, addAccount, singleBlue, false, (Integer) null, new Function1() {
            public Object invoke(Object p1) {
                this.onAddAccountClicked((String) p1);
                return Unit.INSTANCE;
            }

            public final void onAddAccountClicked(@Nullable String it) {
                // The sheet has three entries in order: add email, add cloud storage and cancel.
                com.roselism.bottomsheet.BottomSheetBuilder builder = new com.roselism.bottomsheet.BottomSheetBuilder((Activity) SettingsFragment.this.getActivity());
                builder.sheet(SettingsFragment.this.getString(R.string.add_email_account), (View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        EmailInputActivity.companion.start(SettingsFragment.this.getContext(), 2, "");
                    }
                }));
                builder.sheet(SettingsFragment.this.getString(R.string.add_storage_account), (View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        SettingsFragment.this.showAddCloudSheet();
                    }
                }));
                // Cancel has an empty listener; the sheet itself handles dismissal.
                builder.sheet(SettingsFragment.this.getString(R.string.cancel), (View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                    }
                }));
                builder.build().show();
            }
        });
        // The add-account row always comes last among the account rows, also when there are no
        // sources.
        return kotlin.collections.CollectionsKt.plus((java.util.Collection) accountItems, addAccountItem);
    }
    
    private final List getBottomItem(Boolean showSettingsRedDot) {
        // Nine rows alternating divider and action: settings, invitation, feedback and rate us,
        // opened and closed by dividers; only the settings row can show a red dot.
        return kotlin.collections.CollectionsKt.listOf(new SettingsItem[]{new SettingsItem((String) null, (String) null, SettingsItemType.Divider, false, (Integer) null, (Function1) null), new SettingsItem(this.getContext().getString(R.string.item_type_settings), (String) null, SettingsItemType.Settings, showSettingsRedDot != null ? showSettingsRedDot.booleanValue() : false, (Integer) null, new Function1() {
            public Object invoke(Object p1) {
                this.openSettings((String) p1);
                return Unit.INSTANCE;
            }

            public final void openSettings(@Nullable String it) {
                // The settings screen is started from the parent fragment, not this one, with
                // REQUEST_CODE_FOR_ACCOUNT_SETTINGS.
                AccountSettingsActivity.SettingsStarter starter = AccountSettingsActivity.Companion;
                Fragment parentFragment = SettingsFragment.this.getParentFragment();
                starter.start(parentFragment, SettingsFragment.this.REQUEST_CODE_FOR_ACCOUNT_SETTINGS);
            }
        }), new SettingsItem((String) null, (String) null, SettingsItemType.Divider, false, (Integer) null, (Function1) null), new SettingsItem(this.getContext().getString(R.string.account_setting_social_share), (String) null, SettingsItemType.Invitation, false, (Integer) null, new Function1() {
            public Object invoke(Object p1) {
                this.shareInvitation((String) p1);
                return Unit.INSTANCE;
            }

            public final void shareInvitation(@Nullable String it) {
                AnalyticsEvents.clickShareMenu.track();
                // Reading external storage is requested with code 2 before sharing, since the
                // share copies the installed package file.
                SettingsFragment.this.requestPermission(2, "android.permission.READ_EXTERNAL_STORAGE", new Function1() {
                    public Object invoke(Object p1) {
                        this.onPermissionResult((Boolean) p1);
                        return Unit.INSTANCE;
                    }

                    public final void onPermissionResult(Boolean granted) {
                        // A denial is only tracked; the share sheet opens in both cases.
                        if (!granted) {
                            AnalyticsEvents.clickShareMenuFailed.track();
                        }
                        SettingsFragment.this.onSocialShareItemClicked();
                    }
                });
            }
        }), new SettingsItem((String) null, (String) null, SettingsItemType.Divider, false, (Integer) null, (Function1) null), new SettingsItem(this.getContext().getString(R.string.account_setting_feedback), (String) null, SettingsItemType.Feedback, false, (Integer) null, new Function1() {
            public Object invoke(Object p1) {
                this.sendFeedback((String) p1);
                return Unit.INSTANCE;
            }

            public final void sendFeedback(@Nullable String it) {
                AppInfo appInfo = AppInfo.INSTANCE;
                Context context = SettingsFragment.this.getContext();
                // The feedback body starts with a blank line, then a version line and the user
                // agent, leaving room to type above them.
                String version = "Postbox/" + appInfo.getVersionName(context) + "\n";
                String body = "\n" + version + AppUtils.getUserAgent(SettingsFragment.this.getContext());
                // The mail goes through the message module's attachment writer with a fixed
                // recipient and a localized subject; send is called with 0.
                ModuleRegistry.getMessageModule().getAttachmentWriter().newBuilder(SettingsFragment.this.getContext()).setRecipient("feedback@company.example").setSubject(SettingsFragment.this.getString(R.string.account_setting_feedback_subject)).setBody(body).send(0);
            }
        }), new SettingsItem((String) null, (String) null, SettingsItemType.Divider, false, (Integer) null, (Function1) null), new SettingsItem(this.getContext().getString(R.string.item_type_rate_us), (String) null, SettingsItemType.RateUs, false, (Integer) null, new Function1() {
            public Object invoke(Object p1) {
                this.rateUs((String) p1);
                return Unit.INSTANCE;
            }

            public final void rateUs(@Nullable String it) {
                // Opens the store page for this app's package through a market: URI.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + SettingsFragment.this.getContext().getPackageName()));
                SettingsFragment.this.startActivity(intent);
            }
        }), new SettingsItem((String) null, (String) null, SettingsItemType.Divider, false, (Integer) null, (Function1) null)});
    }
    
    /**
     * Lists one sheet entry per available cloud storage type, each opening that type's auth
     * dialog, then a cancel entry.
     */
    private final void showAddCloudSheet() {
        CloudStorageService service = CloudStorageService.INSTANCE;
        com.roselism.bottomsheet.BottomSheetBuilder bottomSheetDialog = new com.roselism.bottomsheet.BottomSheetBuilder((Context) this.getActivity(), R.style.BottomSheet_DialogHorizontalContent);

        // Each listener keeps its own final type, so a tap authorises exactly the type it shows.
        for (final CloudStorageType it : service.getAvailableTypes()) {
            bottomSheetDialog.sheet(it.getDisplayName(), (View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SettingsFragment.this.toAuth(it);
                }
            }));
        }

        bottomSheetDialog.sheet(this.getString(R.string.cancel), (View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        }));
        bottomSheetDialog.build().show();
    }
    
    private final void toAuth(CloudStorageType type) {
        // The dialog is shown in the child fragment manager with the tag "auth dialog" and a null
        // second argument.
        CloudStorageAuthDialog.Companion.newInstance(type, (String) null).show(this.getChildFragmentManager(), "auth dialog");
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            PageTracker.TabSettings.onPageEnd();
        } else {
            PageTracker.TabSettings.onPageStart();
        }

    }
    
    @Override
    @NotNull
    protected String getTitle() {
        return this.getString(R.string.title_settings);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registers with EventBus before binding the list; the matching unregister is in
        // onDestroyView.
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        this.get_recyclerView().setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(this.getContext())));
        // Reading _viewModel here creates it, so this is the first point where the adapter and its
        // rows exist.
        this.get_recyclerView().setAdapter((RecyclerView.Adapter) this.get_viewModel());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled or failed screen leaves the list as it
        // is.
        if (resultCode == me.belrora.yoc.app.ui.Activity.RESULT_OK) {
            if (requestCode == this.REQUEST_CODE_FOR_COMPANY_EDIT) {
                if (data != null) {
                    // The edited name rebuilds the list; an empty name falls back to the display
                    // name in notifyItemsChanged.
                    this.notifyItemsChanged(data.getStringExtra(CompanyNameEditFragment.EXTRA_COMPANY), (Boolean) null);
                }
            } else if (requestCode == this.REQUEST_CODE_FOR_ACCOUNT_SETTINGS) {
                // A successful result from the settings screen logs the account out, returns to
                // the launch screen and closes this activity.
                AccountService.getInstance().onAccountLogout(this.getContext());
                this.startActivity(new Intent(this.getContext(), LaunchScreenActivity.class));
                this.getActivity().finish();
            } else if (requestCode == this.REQUEST_CODE_FOR_SELECT_CONTACTS) {
                // The selected emails are passed straight to invite; with no data intent the list
                // is null.
                ArrayList emails = data != null ? data.getStringArrayListExtra(ChatContactSelectTabsActivity.EXTRA_SELECTED_EMAILS) : null;
                Observable invitation = this.get_contactProvider().invite((List) emails).observeOn(AndroidSchedulers.mainThread());
                this.bindSubscribe(invitation, new Function1() {
                    public Object invoke(Object p1) {
                        this.onInviteResult((Boolean) p1);
                        return Unit.INSTANCE;
                    }

                    public final void onInviteResult(Boolean success) {
                        // The toast text depends on the invite outcome: success or failure notice.
                        UiUtils.toast(SettingsFragment.this.getContext(), SettingsFragment.this.getString(success.booleanValue() ? R.string.invite_success_notice : R.string.invite_fail_notice));
                    }
                });
            }
        }

    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs the register in onActivityCreated, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Called by EventBus on the main thread when a source's validity changes; an invalid source
     * turns on the settings red dot.
     */
    public final void onEventMainThread(@NotNull Events.MessageSourceValidStateChangedEvent event) {
        this.notifyItemsChanged((String) null, Boolean.valueOf(!event.isValid()));
    }
    
    private final ContactProvider get_contactProvider() {
        return (ContactProvider) this._contactProvider$delegate.getValue();
    }
    
    private final Account get_account() {
        return (Account) this._account$delegate.getValue();
    }
    
    private final SettingsViewModel get_viewModel() {
        return (SettingsViewModel) this._viewModel$delegate.getValue();
    }
    
    /**
     * Valid only between onCreateView and onDestroyView, while the bound view exists.
     */
    private final RecyclerView get_recyclerView() {
        return (RecyclerView) this._recyclerView$delegate.getValue(this, $$delegatedProperties[3]);
    }
    
    /**
     * The lazy view model and the view binding need the outer instance, so they are set up here
     * instead of at their declarations.
     */
    public SettingsFragment() {
        this._viewModel$delegate = LazyKt.lazy(new Function0() {
            public Object invoke() {
                return this.createViewModel();
            }

            @NotNull
            public final SettingsViewModel createViewModel() {
                // Built from the lazily resolved account and contact provider, so the first read
                // of the view model also resolves both.
                return new SettingsViewModel(SettingsFragment.this.getContext(), SettingsFragment.this.get_account(), SettingsFragment.this.get_contactProvider());
            }
        });
        this._recyclerView$delegate = ViewBinder.bindView(this, R.id.recyclerView);
        this.REQUEST_CODE_FOR_SELECT_CONTACTS = 1024;
        this.REQUEST_CODE_FOR_COMPANY_EDIT = 1;
        this.REQUEST_CODE_FOR_ACCOUNT_SETTINGS = 2;
    }
    
    /**
     * Factory holder; newInstance returns a fresh fragment with no arguments.
     */
    public static final class Companion {
        @NotNull
        public final SettingsFragment newInstance() {
            return new SettingsFragment();
        }
        
        private Companion() {
        }
        
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
