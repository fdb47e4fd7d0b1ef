/*
 * Shows an image picker and a document list as two pages of a pager, with a tab selector above
 * them and a counter of how many items are picked across both pages. onCreateView wires these up
 * in a fixed order: bind views, build or recover the child fragments, hand them to the pager
 * adapter, build the tabs, then subscribe. Tab clicks go from AttachmentTabs to the selector's
 * indicator and to the pager. Picks from both children feed a combined count that updates the
 * counter views, and the picked lists are passed on through observeImages and observeDocuments.
 */
package me.belrora.yoc.support.view.attachment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.view.NonPagingViewPager;
import me.belrora.yoc.document.ui.AccountResetFragment;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.view.attachment.imagepick.ImagePickFragment;
import me.belrora.yoc.support.view.attachment.imagepick.ImageItem;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class AttachmentFragment extends BaseFragment {
  /**
   * Argument keys whose values are read back as ArrayList<Long> id lists for the document and
   * image pages.
   */
  public static final String DOCUMENT_LIST_KEY = "documentList";
  public static final String IMAGE_LIST_KEY = "imageList";

  @Bind(R.id.attachmentSelector)
  AttachmentSelector _attachmentSelector;
  @Bind(R.id.attachmentFragmentContainer)
  NonPagingViewPager _attachmentFragmentContainer;
  @Bind(R.id.fileNumberTextView)
  TextView _fileNumberTextView;
  @Bind(R.id.filePlusImageView)
  ImageView _filePlusImageView;
  @Bind(R.id.fileCounterLayout)
  RelativeLayout _fileCounterLayout;

  /**
   * Created in setupSelector, and bindSubscriptions subscribes to it, so setupSelector must run
   * first.
   */
  private AttachmentTabs tabModel;

  private ImagePickFragment imagePickFragment;
  private AccountResetFragment documentFragment;

  /**
   * Set through setDocumentArgs and setImageIds before the view is created. These values are only
   * read when the fragment has arguments.
   */
  private ArrayList<Long> documentIds;
  private ArrayList<Long> imageIds;
  private String documentSource;

  /**
   * Output channels read through the observe methods: the combined count, counter taps, and the
   * picked document and image lists.
   */
  private final MutableValue<Integer> countSubject = new MutableValue<>();
  private final MutableValue<Boolean> counterClickSubject = new MutableValue<>();
  private final MutableValue<List<Document>> documentSubject = new MutableValue<>();
  private final MutableValue<List<ImageItem>> imageSubject = new MutableValue<>();

  public Observable<Integer> observeCount() {
    return countSubject.observe();
  }

  public Observable<Boolean> observeCounterClicks() {
    return counterClickSubject.observe();
  }

  public static AttachmentFragment newInstance() {
    AttachmentFragment fragment = new AttachmentFragment();
    return fragment;
  }

  public static AttachmentFragment newInstance(Bundle args) {
    AttachmentFragment fragment = new AttachmentFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_attachment, container, false);
    // Views must be bound before createChildFragments, whose page tags use the pager's id. The
    // children must exist before setupPager and bindSubscriptions use them.
    ButterKnife.bind(this, view);
    createChildFragments();
    setupPager();
    setupSelector();
    bindSubscriptions();
    return view;
  }


  public Observable<List<ImageItem>> observeImages() {
    return imageSubject.observe();
  }

  public Observable<List<Document>> observeDocuments() {
    return documentSubject.observe();
  }

  private void bindSubscriptions() {
    tabModel.getSelectionSubject().subscribe(
        new Action1<Integer>() {
          @Override public void call(Integer integer) {
            setPosition(integer);
          }

          // The indicator always moves, but the page only changes when the position is below the
          // pager's current child view count, and it changes without animation.
          public void setPosition(Integer position) {
            _attachmentSelector.moveIndicator(position);
            if (position < _attachmentFragmentContainer.getChildCount() && position >= 0) {
              _attachmentFragmentContainer.setCurrentItem(position, false);
            }
          }
        }
    );

    // startWith seeds each side with an empty list, so combineLatest can emit once either side
    // reports picks; for example, 2 images and 1 document give 3. An error becomes a count of 0
    // and ends the stream, and skip(1) drops the first combined value.
    bindSubscribe(
        Observable.combineLatest(
            imagePickFragment.observeSelectedImages().startWith(new ArrayList<ImageItem>()),
            documentFragment.observeItems().startWith(new ArrayList<Document>()),
            new Func2<List<ImageItem>, List<Document>, Integer>() {
              @Override public Integer call(List<ImageItem> imageItems, List<Document> documents) {
                return imageItems.size() + documents.size();
              }
            }
        )
            .onErrorReturn(new Func1<Throwable, Integer>() {
              @Override public Integer call(Throwable throwable) {
                return 0;
              }
            })
            .skip(1),
        new Action1<Integer>() {
          @Override public void call(Integer integer) {
            onCountChanged(integer);
          }
          public void onCountChanged(Integer count) {
            updateCount(count);
          }
        },
        new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            onError(throwable);
          }

          public void onError(Throwable throwable) {
            AppLog.error("", "file add error ");
          }
        }
    );

    // The picked lists are passed on directly, so these streams do not get the count stream's
    // error mapping or its skip.
    documentSubject.assignSource(documentFragment.observeItems());
    imageSubject.assignSource(imagePickFragment.observeSelectedImages());
  }

  private void createChildFragments() {
    // Without arguments both pages start empty, and any ids or source given through the setters go
    // unused.
    if (getArguments() != null) {
      //load the args into the fragments
      ArrayList<Long> docsFromView = (ArrayList<Long>) getArguments().getSerializable(DOCUMENT_LIST_KEY);
      ArrayList<Long> imagesFromView = (ArrayList<Long>) getArguments().getSerializable(IMAGE_LIST_KEY);

      // If CollectionUtils.isNotEmpty accepts the setter ids, they are used; otherwise the ids
      // from the arguments are used, and these may be null.
      imagePickFragment = ImagePickFragment.newInstanceWithImages(CollectionUtils.isNotEmpty(imageIds)? imageIds : imagesFromView);
      documentFragment = AccountResetFragment.factory.create(
          false,
          true,
          false,
          false,
          null,
          CollectionUtils.isNotEmpty(documentIds)? documentIds : docsFromView,
          documentSource
      );
    } else {
      imagePickFragment = ImagePickFragment.newInstance();
      documentFragment = AccountResetFragment.factory.create(
          false,
          true,
          false,
          false,
          null,
          null,
          null
      );
    }

    // The pager reuses pages already held by the child fragment manager, so keep those instances.
    Fragment restoredImages = getChildFragmentManager().findFragmentByTag(pageTag(0));
    // After recreation, the adapter shows the pages the manager restored instead of calling
    // getItem. These fields must point at those pages, or the subscriptions would watch fragments
    // that are never displayed.
    if (restoredImages instanceof ImagePickFragment) {
      imagePickFragment = (ImagePickFragment) restoredImages;
    }
    Fragment restoredDocuments = getChildFragmentManager().findFragmentByTag(pageTag(1));
    if (restoredDocuments instanceof AccountResetFragment) {
      documentFragment = (AccountResetFragment) restoredDocuments;
    }
  }

  private String pageTag(int position) {
    // Must match the tag FragmentPagerAdapter gives a page: container id plus item id, which by
    // default is the position. For example, page 1 in a pager with id 42 gives
    // "android:switcher:42:1".
    return "android:switcher:" + _attachmentFragmentContainer.getId() + ":" + position;
  }

  public void refreshDocuments() {
    // Only usable after onCreateView has created documentFragment; before that the field is null.
    documentFragment.refresh();
  }

  private void setupPager() {
    // List order fixes which tab shows which page: position 0 is the image picker and position 1
    // the documents, matching the icon order in setupSelector.
    final List<Fragment> fragments = new ArrayList<Fragment>();

    fragments.add(imagePickFragment);
    fragments.add(documentFragment);

    _attachmentFragmentContainer.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        return fragments.get(position);
      }

      @Override
      public int getCount() {
        return fragments.size();
      }
    });
  }

  private void setupSelector() {
    // Icons are added in page order, so each tab's click emits the index of its own page.
    tabModel = new AttachmentTabs();

    tabModel.addIcon(R.drawable.ic_detail_btn_img);
    tabModel.addIcon(R.drawable.ic_detail_btn_files);

    _attachmentSelector.setTabs(tabModel.getIconResIds(), tabModel.getClickListeners());
    // Runs after setTabs because the indicator offset depends on the spacing that setTabs
    // computes.
    _attachmentSelector.moveIndicator(0);
  }

  private void updateCount(int count) {
    // A count of 0 shows the plus icon and hides the number; a count of 3 hides the plus and shows
    // "3". INVISIBLE keeps the hidden view's space in the layout.
    countSubject.storeValue(count);
    _fileNumberTextView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    _filePlusImageView.setVisibility(count > 0 ? View.INVISIBLE : View.VISIBLE);
    _fileNumberTextView.setText("" + count);
  }

  @OnClick(R.id.fileCounterLayout)
  public void _counterLayoutClick() {
    // Each counter tap emits false to subscribers of observeCounterClicks.
    counterClickSubject.emit(false);
  }

  /**
   * Only read in createChildFragments, so calls made after the view is created do not change the
   * current pages.
   */
  public void setDocumentArgs(ArrayList<Long> ids, String source) {
    documentIds = ids;
    documentSource = source;
  }

  public void setImageIds(ArrayList<Long> ids) {
    imageIds = ids;
  }

  /**
   * Plain holder that pairs an id list with a title and stores both as given.
   */
  public static class AttachmentArgs {
    private ArrayList<Long> ids;
    private String title;

    public AttachmentArgs(ArrayList<Long> ids, String title) {
      this.ids = ids;
      this.title = title;
    }

    public String getTitle() {
      return title;
    }

    public ArrayList<Long> getIds() {
      return ids;
    }
  }
}
