/*
 * Feeds a view pager one preview fragment per image, each built from that image's path and id plus
 * the avatar flag and data type that all pages share.
 */
package me.belrora.yoc.document.ui

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * One ImagePreviewFragment per image, in list order.
 */
class ImagePagerAdapter(private val images: ArrayList<Image>, private val isAvatarUrl: Boolean,
                        private val dataType: String, fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int = images.size

    override fun getItem(position: Int): Fragment {
        val image = images[position]
        // A null path is passed on as an empty string and a null id as 0.
        return ImagePreviewFragment.newInstance(image.imagePath ?: "", isAvatarUrl, image.imageId ?: 0L, dataType)
    }
}
