/*
 * After the activity is created, asks for permission to read external storage. If it is granted,
 * builds an `ImagePickAdapter` seeded with preselected ids from saved state or the arguments,
 * attaches it to the grid, and routes its selection into the fragment's own `selectedImages`. If
 * it is denied, the activity is finished. When state is saved, the selected MediaStore ids are
 * written so recreation restores them. The adapter is detached in `onDestroyView` but kept on the
 * fragment, so a recreated view reuses it.
 */
package me.belrora.yoc.support.view.attachment.imagepick;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;

import rx.Observable;

/**
 * Grid of device images for picking attachments. Callers read the current selection through
 * observeSelectedImages().
 */
@SuppressWarnings("unused")
public class ImagePickFragment extends BaseFragment {

    private MutableValue<List<ImageItem>> selectedImages = new MutableValue<>();
    /**
     * Key for saved state only; the arguments use the separate key "imageList".
     */
    public static final String IMAGES_ID_KEY = "ARGS_IMAGES_ID";

    @Bind(R.id.imageGridView)
    GridView _imageGridView;

    private ImagePickAdapter adapter;

    public static ImagePickFragment newInstance() {
        return new ImagePickFragment();
    }

    public static ImagePickFragment newInstanceWithImages(ArrayList<Long> imageIdList) {
        Bundle args = new Bundle();
        args.putSerializable("imageList", imageIdList);
        ImagePickFragment fragment = new ImagePickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public Observable<List<ImageItem>> observeSelectedImages() {
        return selectedImages.observe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attachment_image_pick, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        final ArrayList<Long> imageIdList = new ArrayList<Long>();
        // The key is written only for a non-empty selection. An empty one leaves it absent, so
        // restoring reads null and the adapter starts with an empty list.
        if (CollectionUtils.isNotEmpty(selectedImages.getValue())) {
            for (ImageItem item : selectedImages.getValue()) {
                imageIdList.add(item.getId());
            }
            outState.putSerializable(IMAGES_ID_KEY, imageIdList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestPermission(250, Manifest.permission.READ_EXTERNAL_STORAGE, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean granted) {
                if (granted) {
                    List<Long> imageIdList = null;
                    //查看保存的图像ID列表
                    if (savedInstanceState != null) {
                        imageIdList = (List<Long>) savedInstanceState.getSerializable(IMAGES_ID_KEY);
                    } else if (getArguments() != null) { //saveInstanceState为null,查看是否有指定的图像列表
                        imageIdList = (ArrayList<Long>) getArguments().get("imageList");
                    }
                    // An existing adapter keeps its own selection, and the id list read above is
                    // then not used.
                    if (adapter == null) {
                        adapter = new ImagePickAdapter(getContext(), R.layout.item_image_pick, imageIdList, ModuleRegistry.getMessageModule().getAttachmentService());
                    }
                    // Attaching starts the MediaStore query that fills the grid.
                    adapter.attachList(_imageGridView);
                    AppLog.debug("ImagePickFragment : ", "bind");
                    // Feeds the adapter's selection stream into `selectedImages`, which
                    // `observeSelectedImages` and `onSaveInstanceState` read.
                    selectedImages.assignSource(adapter.observeImages());
                } else {
                    getActivity().finish();
                }
                return null;
            }
        });
    }


    @Override
    public void onDestroyView() {
        // The adapter is null if the permission callback never granted access.
        if (adapter != null) {
            adapter.detachList(_imageGridView);
        }
        super.onDestroyView();
    }

}
