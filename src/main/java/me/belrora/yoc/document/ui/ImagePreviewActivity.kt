/*
 * Shows a set of images as a swipeable full-screen pager, opened at a chosen position. Callers
 * launch it through the companion helpers, which pack the list, start index, avatar flag and data
 * type into intent extras. On first creation onCreate reads these values from the intent, and
 * after recreation it reads them from the saved bundle, using the same keys both times. It then
 * hands them to an ImagePagerAdapter on a ViewPager. onSaveInstanceState writes the four fields
 * back so that a recreated activity can restore them.
 */
package me.belrora.yoc.document.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.WindowManager
import me.belrora.yoc.R
import me.belrora.yoc.app.ui.Activity
import java.io.Serializable
import kotlin.properties.Delegates

class ImagePreviewActivity : Activity() {

    companion object {
        /**
         * These four keys name both the intent extras and the saved-state entries, so onCreate and
         * onSaveInstanceState must keep using the same keys.
         */
        public val KEY_EXTRA_IMAGE_LIST = "images"

        public val KEY_EXTRA_IS_AVATAR_URL = "is_avatar_url"

        public val KEY_EXTRA_DATA_TYPE = "dataType"

        public val KEY_EXTRA_INDEX = "index"

        public fun start(context: Context, images: List<Image>, index: Int, isAvatarUrl: Boolean, dataType: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            // The cast requires the caller's list to be Serializable, otherwise it throws
            // ClassCastException before the activity is started.
            intent.putExtra(KEY_EXTRA_IMAGE_LIST, images as Serializable)
            intent.putExtra(KEY_EXTRA_IS_AVATAR_URL, isAvatarUrl)
            intent.putExtra(KEY_EXTRA_INDEX, index)
            intent.putExtra(KEY_EXTRA_DATA_TYPE, dataType)
            context.startActivity(intent)
        }

        /** start under the name the attachment list uses. */
        fun show(context: Context, images: List<Image>, index: Int, isAvatarUrl: Boolean, dataType: String) =
                start(context, images, index, isAvatarUrl, dataType)

        /**
         * Packs the same extras as start, but the result is delivered back to the calling activity
         * under requestCode.
         */
        public fun startActivityForResult(context: Activity, images: List<Image>, index: Int, isAvatarUrl: Boolean, requestCode: Int, dataType: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(KEY_EXTRA_IMAGE_LIST, images as Serializable)
            intent.putExtra(KEY_EXTRA_IS_AVATAR_URL, isAvatarUrl)
            intent.putExtra(KEY_EXTRA_INDEX, index)
            intent.putExtra(KEY_EXTRA_DATA_TYPE, dataType)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * A notNull delegate throws IllegalStateException if the field is read before onCreate assigns
     * it.
     */
    private var images: ArrayList<Image> by Delegates.notNull()

    private var isAvatarUrl: Boolean  by Delegates.notNull()

    private var dataType: String by Delegates.notNull()

    private var index: Int by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Translucent status and navigation bars exist only from KitKat (API 19), so older devices
        // keep opaque bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_image_preview)
        if (savedInstanceState == null) {
            // Any list passed to start() is copied into an ArrayList.
            images = ArrayList(intent.getSerializableExtra(KEY_EXTRA_IMAGE_LIST) as List<Image>)
            isAvatarUrl = intent.getBooleanExtra(KEY_EXTRA_IS_AVATAR_URL, false)
            // The data type is required: if the extra is missing, the !! throws.
            dataType = intent.getStringExtra(KEY_EXTRA_DATA_TYPE)!!
            // A missing index defaults to 0, the first image.
            index = intent.getIntExtra(KEY_EXTRA_INDEX, 0)
        } else {
            // After recreation the list is read straight from the bundle, where
            // onSaveInstanceState stored it as an ArrayList.
            images = savedInstanceState.getSerializable(KEY_EXTRA_IMAGE_LIST) as ArrayList<Image>
            isAvatarUrl = savedInstanceState.getBoolean(KEY_EXTRA_IS_AVATAR_URL, false)
            dataType = savedInstanceState.getString(KEY_EXTRA_DATA_TYPE)!!
            index = savedInstanceState.getInt(KEY_EXTRA_INDEX, 0)
        }

        val toolBar = findViewById(R.id.toolBar) as Toolbar
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = ""

        val viewPager = findViewById(R.id.viewPager) as ViewPager
        viewPager.adapter = ImagePagerAdapter(images, isAvatarUrl, dataType, supportFragmentManager)
        // The adapter is set first so the pager has pages to move to; for example, index 2 of five
        // images opens on the third image.
        viewPager.currentItem = index

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // index still holds the value read in onCreate, because nothing in this class changes it
        // when the page is swiped.
        outState?.putSerializable(KEY_EXTRA_IMAGE_LIST, images)
        outState?.putBoolean(KEY_EXTRA_IS_AVATAR_URL, isAvatarUrl)
        outState?.putInt(KEY_EXTRA_INDEX, index)
        outState?.putString(KEY_EXTRA_DATA_TYPE, dataType)
        super.onSaveInstanceState(outState)
    }

    override fun getThemeResId(): Int {
        return R.style.AppTheme_SearchTheme
    }
}
