/*
 * Builds a progress dialog that shows an icon, a name, a percentage and a dismiss button, and runs
 * a callback when it closes. Builder checks its inputs and packs them into the fragment's
 * arguments Bundle. onCreateDialog inflates the layout and keeps its views, then onActivityCreated
 * wraps the arguments in NPDViewModel and binds them to those views. Callers then push updates
 * through setProgress.
 */
package com.seldatra.mmn.cloudstorage.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.dialog.DialogFragment
import rx.subscriptions.CompositeSubscription

class NamingProgressDialog : DialogFragment(), DataBinder<NamingProgressDialog.NPDViewModel> {

    var iconView: ImageView? = null
    var nameView: TextView? = null
    var progressView: TextView? = null
    var dismissView: TextView? = null

    /**
     * Set by show and invoked from onDismiss, so it fires however the dialog closes, including the
     * dismiss button.
     */
    private var _dismissBlock: (() -> Unit)? = null

    class Builder {
        private var _iconRes: Int = 0
        private var _iconBitmap: Bitmap? = null
        private var _name: String? = null
        /**
         * Shown on the dismiss button unless dismissHint overrides it.
         */
        private var _dismissHint = "Cancel"

        fun icon(res: Int): Builder {
            this._iconRes = res
            return this
        }

        fun icon(image: Bitmap): Builder {
            this._iconBitmap = image
            return this
        }

        fun name(name: String): Builder {
            this._name = name
            return this
        }

        fun dismissHint(dismissHint: String): Builder {
            this._dismissHint = dismissHint
            return this
        }

        fun build(): NamingProgressDialog {
            // an icon (resource or bitmap) and a name are required
            if (_iconRes == 0 && _iconBitmap == null || _name == null) {
                throw RuntimeException("not enough param for create dialog")
            }
            val bundle = Bundle()
            if (_iconBitmap != null) {
                bundle.putParcelable(NamingProgressDialog.ARG_ICON_BITMAP, _iconBitmap)
            }
            // Always stored, even when a bitmap is given; it stays 0 if only a bitmap was set.
            bundle.putInt(NamingProgressDialog.ARG_ICON_RES, _iconRes)
            bundle.putString(NamingProgressDialog.ARG_NAME, _name)
            bundle.putString(NamingProgressDialog.ARG_DISMISS_HINT, _dismissHint)

            val dialog = NamingProgressDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The views are cached in fields so setProgress and bindViewModel can reach them after
        // creation.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_open_document, null, false)

        iconView = view.findViewById<ImageView>(R.id.app_icon)
        nameView = view.findViewById<TextView>(R.id.doc_opening_text)
        progressView = view.findViewById<TextView>(R.id.doc_progress_text)
        dismissView = view.findViewById<TextView>(R.id.doc_open_later_button)

        return AlertDialog.Builder(context).setView(view).create()
    }

    fun setProgress(progress: Int) {
        // The safe calls make this a no-op until onCreateDialog has found the views; for example,
        // 42 shows as "42%".
        progressView?.text = "$progress%"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateDialog, so the cached views are already set when binding.
        bindViewModel(NPDViewModel(arguments))
    }

    override fun onDestroyView() {
        _binders.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        _dismissBlock?.invoke()
    }

    fun show(manager: FragmentManager?, tag: String?, dismissBlock: () -> Unit) {
        super.show(manager, tag)
        // Stored after super.show, so a later dismissal runs the new block.
        this._dismissBlock = dismissBlock
    }

    override fun bindViewModel(vm: NPDViewModel) {
        // A bitmap takes priority over the resource id when both were given to Builder.
        if (vm.iconBitmap != null) {
            iconView?.setImageBitmap(vm.iconBitmap)
        } else {
            iconView?.setImageResource(vm.iconRes)
        }

        nameView?.text = vm.name
        dismissView?.text = vm.dismissHint
        // Each bind resets the display to 0% until setProgress is called.
        progressView?.text = "0%"

        // Closing through dismiss() leads to onDismiss, which runs the stored callback.
        dismissView?.setOnClickListener { dismiss() }
    }

    private val _binders = CompositeSubscription()

    /**
     * Each property reads its Bundle entry once, on first access.
     */
    class NPDViewModel(val args: Bundle) {
        val iconRes by lazy { args.getInt(NamingProgressDialog.ARG_ICON_RES) }

        val iconBitmap: Bitmap? by lazy {
            args.getParcelable<Bitmap>(NamingProgressDialog.ARG_ICON_BITMAP)
        }

        val name by lazy { args.getString(NamingProgressDialog.ARG_NAME) }

        val dismissHint by lazy { args.getString(NamingProgressDialog.ARG_DISMISS_HINT) }
    }

    companion object {

        /**
         * Private, but the nested Builder and NPDViewModel can still use them to write and read
         * the same Bundle keys.
         */
        private val ARG_ICON_RES = "arg_icon_res"
        private val ARG_ICON_BITMAP = "arg_icon_bitmap"
        private val ARG_NAME = "arg_name"
        private val ARG_DISMISS_HINT = "arg_dismiss_hint"
    }
}
