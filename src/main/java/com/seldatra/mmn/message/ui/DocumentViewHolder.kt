/*
 * Binds a FileItem's document into a row layout that has both a file section and a cloud section.
 * It shows the file section, hides the cloud one, and fills in the icon, name, date, size and
 * sender text. The icon uses a Fresco controller: downloaded images get a downscaled thumbnail of
 * the local file, and anything else gets an icon resource chosen by mime type. The sender text
 * comes from documentProvider, and the part from its first space on is colored.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.seldatra.mmn.R
import com.seldatra.mmn.message.ui.ViewExtensionsKt.setViewVisible
import me.belrora.yoc.app.ui.ContextKit
import me.belrora.yoc.document.store.DocumentIntents
import me.belrora.yoc.document.store.DocumentProvider
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.util.AppUtils
import me.belrora.yoc.support.util.StringUtils
import java.io.File
import java.util.Date

class DocumentViewHolder(converView: View,
                         val context: Context,
                         val documentProvider: DocumentProvider)
    : MultiViewHolder<FileItem>(converView) {
    override fun bindData2View(data: FileItem) {
        val fileItemLayout = itemView!!.findViewById<View>(R.id.document_item_layout) as RelativeLayout
        val cloudItemLayout = itemView.findViewById<View>(R.id.cloud_item_layout) as RelativeLayout

        val icon = itemView.findViewById<View>(R.id.document_icon) as SimpleDraweeView
        val name = itemView.findViewById<View>(R.id.document_name) as TextView
        val date = itemView.findViewById<View>(R.id.document_date) as TextView
        val size = itemView.findViewById<View>(R.id.document_size) as TextView
        val from = itemView.findViewById<View>(R.id.document_from) as TextView

        // Both sections are set on every bind rather than left to layout defaults, because
        // FolderViewHolder toggles the same two sections the opposite way.
        setViewVisible(fileItemLayout, true)
        setViewVisible(cloudItemLayout, false)

        // A FileItem without a document throws NullPointerException here.
        val document = data.document!!
        // Handing over the view's current controller lets Fresco reuse it when the row is rebound.
        icon.controller = iconControllerForDocument(document, icon.controller)
        name.text = document.name
        // The stored date is passed to Date(long), so it is treated as milliseconds since the
        // epoch.
        date.text = AppUtils.formatDate(context, Date(document.date))
        size.text = StringUtils.formatFileSize(document.size.toLong())

        val participants = documentProvider.describeParticipants(context, document)
        from.text = renderFromString(participants)
    }


    private fun iconControllerForDocument(document: Document, oldController: DraweeController?): DraweeController {
        val request: ImageRequest
        // Both checks are needed, because only a downloaded image has a local file at filePath to
        // decode.
        if (DocumentIntents.isImage(document.mimeType) && document.isDownloaded) {
            val uri = Uri.fromFile(File(document.filePath))
            // The file is decoded at a square of the icon's pixel size, so a large photo is not
            // decoded at full resolution for a small icon.
            val iconSize = ContextKit.INSTANCE.application.getResources().getDimensionPixelSize(R.dimen.document_icon_size)
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(ResizeOptions(iconSize, iconSize))
                    .build()
        } else {
            // Non-images and images not yet downloaded get a static drawable picked from the mime
            // type.
            request = ImageRequestBuilder.newBuilderWithResourceId(DocumentIntents.iconResId(document.mimeType))
                    .build()
        }
        return Fresco.newDraweeControllerBuilder()
                .setOldController(oldController)
                .setImageRequest(request)
                .build()
    }

    // Everything from the first space on is shown in blue
    private fun renderFromString(from: String): CharSequence {
        val spaceIndex = from.indexOf(' ')
        // With no space, the text is returned unstyled; a one-word sender gets no color at all.
        if (spaceIndex == -1) {
            return from
        } else {
            val renderedFrom = SpannableString(from)
            // For "to me" the first space is at index 2, so the span covers indices 2 to 5 and
            // colors " me", including the space.
            renderedFrom.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.bg_blue)), spaceIndex, from.length, 0)

            return renderedFrom
        }
    }

}
