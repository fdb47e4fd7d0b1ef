/*
 * Shows a FileItem as a cloud entry. It hides the document layout and the delete button and shows
 * the cloud layout through setViewVisible, then fills the name, description and logo from the
 * item's document.
 */
package com.seldatra.mmn.message.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.ui.ViewExtensionsKt.setViewVisible

class CloudViewHolder(converView: View) : MultiViewHolder<FileItem>(converView) {

    override fun bindData2View(item: FileItem) {
        val documentItemLayout = itemView.findViewById<View>(R.id.document_item_layout) as RelativeLayout
        val cloudItemLayout = itemView.findViewById<View>(R.id.cloud_item_layout) as RelativeLayout
        val cloudName = itemView.findViewById<View>(R.id.cloud_name) as TextView
        val cloudDesc = itemView.findViewById<View>(R.id.cloud_desc) as TextView
        val deleteBtn = itemView.findViewById<View>(R.id.delete_btn) as ImageView
        val cloudIcon = itemView.findViewById<View>(R.id.cloud_icon) as ImageView

        setViewVisible(documentItemLayout, false)
        setViewVisible(cloudItemLayout, true)
        setViewVisible(deleteBtn, false)

        // The item's document must be non-null. If it is null, this throws after the visibility
        // changes above have already been applied, so no text or icon is set.
        val document = item.document!!
        cloudName.text = document.cloudName
        cloudDesc.text = document.cloudDesc
        cloudIcon.setImageResource(document.cloudLogoRes)
    }
}
