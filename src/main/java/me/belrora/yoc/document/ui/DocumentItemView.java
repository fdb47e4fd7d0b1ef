/*
 * Shows one document row, or a cloud entry, with an icon, name, size, date, sender, download and
 * select masks, a divider and a delete button. The child views are bound in onFinishInflate, and
 * DocumentListViewModel fills them through the getters. setMarkSelected keeps the selected flag in
 * step with the select mask and the row background. setProgress sizes the download mask to the
 * download state. The fields stay null unless the view is inflated from a layout that holds all
 * the bound ids.
 */
package me.belrora.yoc.document.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.belrora.yoc.R;

public class DocumentItemView extends RelativeLayout {

    @Bind(R.id.document_icon) SimpleDraweeView _documentIcon;
    @Bind(R.id.document_size) TextView _documentSize;
    @Bind(R.id.document_name) TextView _documentName;
    @Bind(R.id.document_date) TextView _documentDate;
    @Bind(R.id.document_from) TextView _documentFrom;
    @Bind(R.id.document_download_mask) View _downloadMaskView;
    @Bind(R.id.document_select_mask) View _selectMaskView;
    @Bind(R.id.line) View _divider;
    @Bind(R.id.itemView) RelativeLayout _itemView;
    @Bind(R.id.document_item) RelativeLayout _documentItem;
    @Bind(R.id.cloud_item) RelativeLayout _cloudItem;
    @Bind(R.id.cloud_desc) TextView _cloudDesc;
    @Bind(R.id.cloud_icon) ImageView _cloudLogo;
    @Bind(R.id.cloud_name) TextView _cloudName;
    @Bind(R.id.delete_btn) ImageView _deleteBtn;
    /**
     * Written only in setMarkSelected, so it always agrees with the select mask.
     */
    private boolean markSelected;

    public DocumentItemView(Context context) {
        super(context);
    }

    public DocumentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run after super.onFinishInflate, once the children exist; until then every bound
        // field is null.
        ButterKnife.bind(this);
    }

    public TextView getDocumentFrom() {
        return _documentFrom;
    }

    public TextView getDocumentDate() {
        return _documentDate;
    }

    public TextView getDocumentName() {
        return _documentName;
    }

    public SimpleDraweeView getDocumentIcon() {
        return _documentIcon;
    }

    public TextView getDocumentSize() {
        return _documentSize;
    }

    public View getDownloadMaskView() {
        return _downloadMaskView;
    }

    public View getDivider() {
        return _divider;
    }

    public boolean isMarkSelected() {
        return markSelected;
    }

    public void setMarkSelected(boolean selected) {
        markSelected = selected;
        // GONE also frees the mask's layout space.
        _selectMaskView.setVisibility(markSelected ? VISIBLE : GONE);
        _itemView.setBackgroundResource(markSelected ? R.color.gray_bg : R.color.white);
    }

    public void setProgress(final int progress) {
        // size is both the width of newly made params and the full mask height.
        int size = getResources().getDimensionPixelSize(R.dimen.document_icon_size);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _downloadMaskView.getLayoutParams();
        // A mask with no layout params gets a new square one of icon size.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(size, size);
        }
        // -1 means a full mask. Otherwise height = size - progress*size/100, and multiplying first
        // keeps integer precision. With size 48 and progress 25 that is 48 - 1200/100 = 36, and at
        // 100 the mask height is 0.
        if (progress == -1) {
            params.height = size;
        }else{
            params.height = size-progress*size/100;
        }
        _downloadMaskView.setLayoutParams(params);
        this.invalidate();
    }

    public RelativeLayout getCloudItem() {
        return _cloudItem;
    }

    public RelativeLayout getDocumentItem() {
        return _documentItem;
    }

    public ImageView getDeleteBtn(){return _deleteBtn; }

    public TextView getCloudDesc(){ return _cloudDesc; }

    public TextView getCloudName(){ return _cloudName; }

    public ImageView getCloudLogo(){ return  _cloudLogo; }

}
