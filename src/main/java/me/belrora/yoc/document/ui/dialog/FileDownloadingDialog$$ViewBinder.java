/*
 * Binds the four widgets of FileDownloadingDialog from an inflated view tree and releases them
 * again: bind looks each one up by layout id and casts it to its field's type, and unbind nulls
 * the same four fields, so bind must run before any of them are used.
 */
package me.belrora.yoc.document.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.belrora.yoc.R;

public class FileDownloadingDialog$$ViewBinder<T extends FileDownloadingDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The quoted field name only describes the field in the error raised when the id is
        // missing or the view has the wrong type.
        target._appIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.app_icon, "field '_appIcon'"), R.id.app_icon, "field '_appIcon'");
        target._openingText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.doc_opening_text, "field '_openingText'"), R.id.doc_opening_text, "field '_openingText'");
        target._progressText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.doc_progress_text, "field '_progressText'"), R.id.doc_progress_text, "field '_progressText'");
        target._openLaterButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.doc_open_later_button, "field '_openLaterButton'"), R.id.doc_open_later_button, "field '_openLaterButton'");
    }

    @Override
    public void unbind(T target) {
        target._appIcon = null;
        target._openingText = null;
        target._progressText = null;
        target._openLaterButton = null;
    }
}
