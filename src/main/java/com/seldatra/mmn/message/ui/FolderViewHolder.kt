/*
 * Binds a FileItem's folder into the same row layout as documents. It hides the document section,
 * shows the cloud section without its delete button, and sets the name, description and a fixed
 * local-folder icon.
 */
package com.seldatra.mmn.message.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.ui.ViewExtensionsKt.setViewVisible

class FolderViewHolder(converView: View) : MultiViewHolder<FileItem>(converView) {
    override fun bindData2View(item: FileItem) {
        val cloudContainerLayout = itemView.findViewById<View>(R.id.document_item_layout) as RelativeLayout
        val cloudItemLayout = itemView.findViewById<View>(R.id.cloud_item_layout) as RelativeLayout
        val name = itemView.findViewById<View>(R.id.cloud_name) as TextView
        val desc = itemView.findViewById<View>(R.id.cloud_desc) as TextView
        val deleteBtn = itemView.findViewById<View>(R.id.delete_btn) as ImageView
        val iconView = itemView.findViewById<View>(R.id.cloud_icon) as ImageView

        setViewVisible(cloudContainerLayout, false)
        setViewVisible(cloudItemLayout, true)
        // The shown code hides the delete button on every folder bind.
        setViewVisible(deleteBtn, false)

        // A FileItem without a folder throws NullPointerException here.
        val folder = item.folder!!

        name.text = folder.name
        desc.text = item.folder!!.desc
        iconView.setImageResource(R.drawable.ic_local_folder)
    }

}
