/*
 * Lets the user pick documents and images to attach, then returns their ids to the fragment that
 * launched it. A document list fragment and an image picker fragment share the content area, and a
 * custom toolbar with two tabs shows one and hides the other. The ids that were already chosen
 * arrive as extras and are passed to both fragments. A combined stream of both fragments'
 * selections keeps the images and documents fields and the done button's count up to date. The
 * done button reads those fields to build the result.
 */
package me.belrora.yoc.document;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.document.ui.DocumentListFragment;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.view.attachment.imagepick.ImagePickFragment;
import me.belrora.yoc.support.view.attachment.imagepick.ImageItem;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class AttachmentActivity extends Activity {
    /**
     * The two fragment tags also serve as the bundle keys for the image and document id lists,
     * both in the launch intent and in the saved state.
     */
    private static final String IMAGE_PICK_TAG = "TAG_IMAGE_PICK";
    private static final String DOCUMENT_TAG = "TAG_DOCUMENT";
    private static final String TAG_ARG = "ARGS_TAG";

    /**
     * Request code passed to startActivityForResult in launch.
     */
    public static final int REQUEST_CODE = 100;
    public static final String IMAGES_ID_ARG = "ARGS_IMAGES_ID";
    public static final String DOCUMENTS_ID_ARG = "ARGS_DOCUMENTS_ID";
    /**
     * Key of the inner Bundle in the result intent, which holds the IMAGES_ID_ARG and
     * DOCUMENTS_ID_ARG lists.
     */
    public static final String SELECT_ATTACHMENT_DATA_ARG = "ARGS_SELECT_ATTACHMENT_DATA";

    /**
     * Latest selections reported by the fragments, replaced as a whole on each combined emission
     * and read by the done button.
     */
    private ArrayList<Document> documents = new ArrayList<>();
    private ArrayList<ImageItem> images = new ArrayList<>();
    private ImagePickFragment imageFragment;
    private DocumentListFragment documentFragment;
    /**
     * Ids chosen before this screen opened; either list may be null when the caller passed null.
     */
    @Nullable
    private ArrayList<Long> documentIds;
    @Nullable
    private ArrayList<Long> imageIds;

    private View documentSelectMark;
    private View imageSelectMark;

    private MenuItem doneMenuItem;

    /**
     * Tag of the visible tab, saved so that a recreated activity reopens on the same tab.
     */
    @NonNull
    private String currentTag;

    /**
     * The id lists are stored as Serializable extras, and a null list stays null.
     */
    public static void launch(@NonNull BaseFragment fragment,
                              @Nullable ArrayList<Long> documentIds,
                              @Nullable ArrayList<Long> imageIds) {
        Intent intent = new Intent(fragment.getActivity(), AttachmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(IMAGE_PICK_TAG, imageIds);
        bundle.putSerializable(DOCUMENT_TAG, documentIds);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** launch under the name the composer screens use. */
    public static void start(@NonNull BaseFragment fragment, @Nullable ArrayList<Long> documentIds,
                             @Nullable ArrayList<Long> imageIds) {
        launch(fragment, documentIds, imageIds);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the id lists the screen was opened with, not the current selection, which lives in
        // the fragments.
        outState.putSerializable(IMAGE_PICK_TAG, imageIds);
        outState.putSerializable(DOCUMENT_TAG, documentIds);
        outState.putString(TAG_ARG, currentTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag;
        // A fresh start reads the caller's extras and opens on the documents tab, while a
        // recreation restores the saved lists and tab.
        if (savedInstanceState == null) {
            documentIds = (ArrayList<Long>) getIntent().getExtras().getSerializable(DOCUMENT_TAG);
            imageIds = (ArrayList<Long>) getIntent().getExtras().getSerializable(IMAGE_PICK_TAG);
            tag = DOCUMENT_TAG;
        } else {
            tag = savedInstanceState.getString(TAG_ARG, null);
            documentIds = (ArrayList<Long>) savedInstanceState.getSerializable(DOCUMENT_TAG);
            imageIds = (ArrayList<Long>) savedInstanceState.getSerializable(IMAGE_PICK_TAG);
        }
        setupToolbar();
        // Fragments that were restored by the FragmentManager are looked up by tag first, so a
        // recreation does not add a second copy of either fragment.
        FragmentManager manager = getSupportFragmentManager();
        if (imageFragment == null) {
            imageFragment = (ImagePickFragment) manager.findFragmentByTag(IMAGE_PICK_TAG);
            if (imageFragment == null) {
                imageFragment = ImagePickFragment.newInstanceWithImages(imageIds);
                // Both fragments are added to the same container, and showTab then hides whichever
                // one is not current.
                manager.beginTransaction().add(R.id.content, imageFragment, IMAGE_PICK_TAG).commit();
            }
        }
        if (documentFragment == null) {
            documentFragment = (DocumentListFragment) manager.findFragmentByTag(DOCUMENT_TAG);
            if (documentFragment == null) {
                documentFragment = DocumentListFragment.factory.create(false, true, false, false, null, documentIds, null);
                manager.beginTransaction().add(R.id.content, documentFragment, DOCUMENT_TAG).commit();
            }
        }
        showTab(tag);
        getMenuHeight();
    }

    private void getMenuHeight() {
        // Each fragment stream starts with an empty list so combineLatest can emit as soon as
        // either side reports, rather than waiting for both.
        bindSubscribe(Observable.combineLatest(imageFragment.observeSelectedImages().startWith(new ArrayList<ImageItem>()),
                documentFragment.observeSelectedDocuments().startWith(new ArrayList<Document>()),
                new Func2<List<ImageItem>, List<Document>, Integer>() {
                    @Override
                    public Integer call(List<ImageItem> imageItems, List<Document> documents) {
                        // Side effect inside the combiner: the latest lists are stored for
                        // onOptionsItemSelected, and only their total size flows on.
                        AttachmentActivity.this.documents = (ArrayList<Document>) documents;
                        AttachmentActivity.this.images = (ArrayList<ImageItem>) imageItems;
                        return imageItems.size() + documents.size();
                    }
                }).onErrorReturn(new Func1<Throwable, Integer>() {
            @Override
            public Integer call(Throwable throwable) {
                return 0;
            }
        }).skip(1), new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                updateDoneTitle(integer);
            }
        });
    }

    private void updateDoneTitle(int count) {
        // For example, 2 images and 1 document give the done string followed by "(3)", and a count
        // of 0 adds no suffix.
        String title = count > 0 ? "(" + count + ")" : "";
        title = getString(R.string.message_write_done) + title;
        // The menu may not be inflated yet when the stream emits, and then the update is skipped.
        if (doneMenuItem != null) {
            doneMenuItem.setTitle(title);
        }
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.navbar_icon_close);
        }
        // The tab bar is inflated as the toolbar's custom title view, and the select marks are
        // kept so that showTab can toggle them.
        View toolbarView = View.inflate(this, R.layout.layout_attachment_tool_bar, null);
        RelativeLayout documentTab = (RelativeLayout) toolbarView.findViewById(R.id.documentTab);
        RelativeLayout imageTab = (RelativeLayout) toolbarView.findViewById(R.id.imageTab);
        documentSelectMark = toolbarView.findViewById(R.id.documentSelectMark);
        imageSelectMark = toolbarView.findViewById(R.id.imageSelectMark);
        setCustomTitleView(toolbarView);
        documentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(DOCUMENT_TAG);
                documentSelectMark.setVisibility(View.VISIBLE);
                imageSelectMark.setVisibility(View.GONE);
            }
        });
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(IMAGE_PICK_TAG);
            }
        });
        // Marks the documents tab by default, and showTab later corrects this when another tab was
        // restored.
        documentSelectMark.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment, menu);
        doneMenuItem = menu.findItem(R.id.done);
        // The initial count is the sum only when both lists were supplied; otherwise it is shown
        // as 0.
        if (documentIds != null && imageIds != null) {
            updateDoneTitle(documentIds.size() + imageIds.size());
        } else {
            updateDoneTitle(0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // These local lists shadow the fields and hold the ids of the current selection, which
            // may differ from the ids the screen was opened with.
            ArrayList<Long> imageIds = new ArrayList<>();
            ArrayList<Long> documentIds = new ArrayList<>();
            for (ImageItem imageItem : images) {
                imageIds.add(imageItem.getId());
            }
            for (Document document : documents) {
                documentIds.add(document.getId());
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(IMAGES_ID_ARG, imageIds);
            bundle.putSerializable(DOCUMENTS_ID_ARG, documentIds);
            intent.putExtra(SELECT_ATTACHMENT_DATA_ARG, bundle);
            // An empty selection still returns RESULT_OK with two empty lists.
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTab(@NonNull String tag) {
        currentTag = tag;
        // A tag that matches neither constant changes currentTag but leaves the marks and
        // fragments as they are.
        if (tag.equals(DOCUMENT_TAG)) {
            documentSelectMark.setVisibility(View.VISIBLE);
            imageSelectMark.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().show(documentFragment).hide(imageFragment).commit();
        } else if (tag.equals(IMAGE_PICK_TAG)) {
            documentSelectMark.setVisibility(View.GONE);
            imageSelectMark.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().show(imageFragment).hide(documentFragment).commit();
        }
    }
}
