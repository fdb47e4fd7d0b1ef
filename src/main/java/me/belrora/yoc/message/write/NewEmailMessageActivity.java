/*
 * Hosts the compose-email screen. It checks for a signed-in account and turns an ACTION_SEND share
 * into the same extras that start() writes. It then hands those extras to a
 * NewEmailMessageFragment that it finds by tag or creates. The toolbar shows a DropdownTitleView
 * naming the sender, and a dropdown menu of the account's email sources lets the user switch
 * sender, which is pushed into the fragment's presenter. The share handling has to run before the
 * fragment is created, because the fragment takes the extras bundle at that moment. The fragment
 * reference is shared with the permission callback and the sender adapter.
 */
package me.belrora.yoc.message.write;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.account.ui.LoginActivity;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.message.ui.view.DropdownTitleView;
import me.belrora.yoc.message.ui.view.SourceItemView;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.StringUtils;

import rx.functions.Action1;

/**
 * NewEmailMessageActivity is used for compose a new message
 */

public class NewEmailMessageActivity extends Activity {
    /**
     * Bundle keys shared with NewEmailMessageFragment, which reads them from its arguments and
     * writes them back into saved state.
     */
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String SUBJECT = "subject";
    public static final String QUOTE_MESSAGE_ID = "quoteMessageId";
    public static final String SHARE_ID = "shareId";
    public static final String PROCESSED_CONTENT = "processedContent";
    public static final String SEND_TO_LIST = "sendToList";
    public static final String EXTERNAL_TYPE = "externalType";
    public static final String DRAFT_MESSAGE_ID = "draftMessageId";
    public static final String HAS_DRAFT_MESSAGE_ID = "hasDraftMessageId";

    /**
     * Same string as SEND_TO_LIST, so recipients the fragment saves under this key are read back
     * under SEND_TO_LIST on restore.
     */
    public static final String SEND_TO_LIST_KEY = "sendToList";
    /**
     * Values for the TYPE extra; the fragment switches on them to choose which compose page
     * tracker to start and stop.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_REPLY = 1;
    public static final int TYPE_REPLY_ALL = 2;
    public static final int TYPE_FORWARD = 3;

    /**
     * Packs the compose arguments into extras and starts the screen. contactIds travel under the
     * images key and groupIds under the documents key, the same pairing the fragment uses when it
     * saves state and opens the attachment picker.
     */
    public static void start(Context context, String subject, String content, ArrayList<String> emails,
                             ArrayList<Long> groupIds, ArrayList<Long> contactIds,
                             String quoteId, String processedContent, String draftMessageId, int messageType) {
        Intent intent = new Intent(context, NewEmailMessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SUBJECT, subject);
        bundle.putString(CONTENT, content);
        bundle.putString(DRAFT_MESSAGE_ID, draftMessageId);
        bundle.putString(QUOTE_MESSAGE_ID, quoteId);
        bundle.putString(PROCESSED_CONTENT, processedContent);
        bundle.putInt(TYPE, messageType);
        bundle.putSerializable(SEND_TO_LIST, emails);
        bundle.putSerializable("ARGS_IMAGES_ID", contactIds);
        bundle.putSerializable("ARGS_DOCUMENTS_ID", groupIds);
        intent.putExtras(bundle);
        // When the email list is empty, the screen opens without a transition; setFlags replaces
        // any flags already on the intent.
        if (CollectionUtils.isEmpty(emails)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    /**
     * Tag under which the fragment is added, so that after recreation the existing instance is
     * found and reused instead of being built again.
     */
    public static final String FRAGMENT_TAG = "TAG_NEW_MESSAGE_FRAGMENT";

    private DropdownTitleView titleView;
    /**
     * Assigned in onCreate; read later by the share permission callback and by the sender menu's
     * click handlers.
     */
    private NewEmailMessageFragment fragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = AccountService.getInstance().getAccount();
        // Without an account, the login screen opens and this one closes before any fragment or
        // title setup.
        if (account == null) {
            LoginActivity.start(this);
            finish();
            return;
        }
        // Must come before the fragment is created: for a share, it rewrites the intent extras
        // that newInstance receives below.
        getMenuHeight();
        fragment = (NewEmailMessageFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = NewEmailMessageFragment.newInstance(getIntent().getExtras());
        }
        // replace runs on every create, attaching the found or new instance to the content
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment, FRAGMENT_TAG)
                .commit();
        List<Source> sources = AccountService.getInstance().getAccount().getEmailSources();
        titleView = (DropdownTitleView) getLayoutInflater().inflate(R.layout.title_source_list, null, false);
        // The first email source is the initial sender.
        if (sources.size() > 0) {
            titleView.getTitle().setText(sources.get(0).name);
        }
        // The dropdown indicator appears only when there is a second source to switch to.
        titleView.setHasDropdown(sources.size() > 1);
        titleView.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.entirety_small_text_size));

        // Tapping the title opens or closes the menu whenever at least one source exists.
        if (sources.size() > 0) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toggleMenu();
                }
            });
        }

        setTitleCentered(true);
        setCustomTitleView(titleView);

        // Keeps the title's open or closed look in step with the menu's visibility.
        bindSubscribe(observeMenuVisibility(), new Action1<Boolean>() {
            @Override public void call(Boolean aBoolean) {
                titleView.setOpen(aBoolean);
            }
        });

        // The source menu gets an adapter only with two or more sources; with exactly one, the
        // title shows its name and no adapter is set.
        if (sources.size() > 1) {
            setMenuAdapter(new SourceAdapter(sources));
        }
    }

    // Fills the intent extras from the shared subject, text or attachment when started via ACTION_SEND.
    private void getMenuHeight() {

        String type = getIntent().getType();
        // Runs only for ACTION_SEND intents that carry a MIME type; other launches keep the extras
        // that start() wrote.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && type != null) {
            // On denial the draft flag is cleared before finishing, so onStop does not save a
            // draft for the refused share. A grant that comes later for a shared file closes the
            // screen the same way and opens it again, and the file is read then. The fragment
            // field is only read in these two cases, after onCreate has assigned it.
            final boolean readable = getIntent().getParcelableExtra(Intent.EXTRA_STREAM) == null
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // readable is true when there is no stream or the permission is already held. Example:
            // a shared photo without the permission gives readable false, so the extras get empty
            // attachment lists; granting then takes the relaunch branch, and the second launch
            // sees readable true. Any denial closes the screen, even for a share with no stream.
            requestPermission(1, Manifest.permission.READ_EXTERNAL_STORAGE, new Function1<Boolean, Unit>() {
                @Override public Unit invoke(Boolean granted) {
                    if (!granted || !readable) {
                        fragment.setShouldSaveDraft(false);
                        finish();
                        if (granted) {
                            startActivity(getIntent());
                        }
                    }
                    return null;
                }
            });

            // Collects the share as compose extras; putExtras merges them into the intent, so
            // getIntent() afterwards carries them to newInstance.
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTERNAL_TYPE, true);
            // Subject and body are copied only when non-blank, so a blank share leaves those keys
            // unset.
            if (StringUtils.isNotBlank(getIntent().getStringExtra(Intent.EXTRA_SUBJECT))) {
                bundle.putString(SUBJECT, getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
            }

            if (StringUtils.isNotBlank(getIntent().getStringExtra(Intent.EXTRA_TEXT))) {
                bundle.putString(CONTENT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
            }

            bundle.putInt(TYPE, TYPE_NEW);
            // An empty recipient list makes the fragment open the contact picker on its first
            // start.
            bundle.putSerializable(SEND_TO_LIST, new ArrayList<String>());

            // A readable image share becomes one media id in the images list with an empty
            // documents list; no SHARE_ID is written, so the fragment reads 0 for it.
            if (readable && type.startsWith("image/")) {
                List<Long> currentImagesId = Collections.singletonList(ModuleRegistry.getMessageModule().getAttachmentService()
                        .findMediaId(this, ((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM))));
                bundle.putSerializable("ARGS_IMAGES_ID", (Serializable) currentImagesId);
                bundle.putSerializable("ARGS_DOCUMENTS_ID", new ArrayList<Long>());
                getIntent().putExtras(bundle);
            } else {
                bundle.putSerializable("ARGS_IMAGES_ID", new ArrayList<Long>());

                // Any other readable stream is imported as a document; its id fills the documents
                // list and SHARE_ID, which the fragment passes to the contact picker.
                if (readable && getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    Long documentId = ModuleRegistry.getDocumentModule().getDocumentService().importDocument(uri);
                    List<Long> documentList = Collections.singletonList(documentId);
                    bundle.putSerializable("ARGS_DOCUMENTS_ID", (Serializable) documentList);
                    bundle.putLong(SHARE_ID, documentId);
                } else {
                    // Shares without a stream, and unreadable streams, end up with empty lists for
                    // both attachment kinds.
                    bundle.putSerializable("ARGS_DOCUMENTS_ID", new ArrayList<Long>());
                }
                getIntent().putExtras(bundle);
            }
        }
    }

    /**
     * Lists the account's email sources in the title's dropdown menu; choosing one renames the
     * title, sets the presenter's sender and may log a sender change.
     */
    class SourceAdapter extends MenuAdapter {

        private final List<Source> sources;
        /**
         * Captured once at construction; its main source id is compared with each sender that is
         * picked.
         */
        private Account mainAccount;
        /**
         * Senders already reported to analytics, so each is tracked at most once for this adapter;
         * only the keys matter.
         */
        private Map<String, Integer> notifiedSenders = new HashMap<>();

        public SourceAdapter(List<Source> sources) {
            mainAccount = AccountService.getInstance().getAccount();
            this.sources = sources;
        }

        /**
         * Every row has the same height, taken from a dimension resource.
         */
        @Override public float getItemHeight(int position) {
            return getResources().getDimension(R.dimen.entirety_normal_item_height);
        }

        @Override
        public int getCount() {
            return sources.size();
        }

        @Override
        public Object getItem(int position) {
            return sources.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SourceItemView itemView;
            // Reuses a recycled row when one is given; otherwise it inflates item_source, whose
            // root must be a SourceItemView.
            if (convertView == null) {
                itemView = (SourceItemView) LayoutInflater.from(NewEmailMessageActivity.this)
                        .inflate(R.layout.item_source, parent, false);
            } else {
                itemView = (SourceItemView) convertView;
            }
            itemView.getTitleView().setText(sources.get(position).name);
            // The listener is set again on each bind, so a recycled row acts for its current
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    hideMenu();
                    String senderEmail = sources.get(position).name;
                    titleView.getTitle().setText(senderEmail);
                    // The fragment reference was assigned in onCreate, before this adapter was
                    // created.
                    fragment.getPresenter().setSourceEmail(senderEmail);
                    // Tracks only senders other than the main source (compared ignoring case), and
                    // only the first time each is picked. Example: picking a second source twice
                    // logs one event; picking the main source logs none.
                    if (!mainAccount.getMainSourcesId().equalsIgnoreCase(senderEmail) && !notifiedSenders.containsKey(senderEmail)) {
                        AnalyticsEvents.changeSender.track();
                        notifiedSenders.put(senderEmail, 1);
                    }
                }
            });
            return itemView;
        }
    }
}
