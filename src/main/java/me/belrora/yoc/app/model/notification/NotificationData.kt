/*
 * Lets a push message travel inside an Intent or Bundle as a Parcelable. writeToParcel and
 * createFromParcel must keep the same order of fields: title, content, authToken, sourceId,
 * messageUid. If only one side is reordered, the values land in the wrong properties.
 */
package me.belrora.yoc.app.model.notification

import android.os.Parcel
import android.os.Parcelable

/**
 * One push message to show as a notification. Equal data gives an equal hashCode, which serves
 * as the notification id.
 */
data class NotificationData(val title: String?, val content: String?, val authToken: String?,
                            val sourceId: String?, val messageUid: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(authToken)
        dest.writeString(sourceId)
        dest.writeString(messageUid)
    }

    /**
     * Zero, because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationData> {
            override fun createFromParcel(source: Parcel) = NotificationData(source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString())

            // Returns an array of nulls for Parcel to fill.
            override fun newArray(size: Int) = arrayOfNulls<NotificationData>(size)
        }
    }
}
