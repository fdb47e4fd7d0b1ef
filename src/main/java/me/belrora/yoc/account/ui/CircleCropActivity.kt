/*
 * Lets the user crop an image given by a URI and sends the cropped result back to the caller.
 * onCreate reads the URI from the launching intent or, after recreation, from the saved state. It
 * decodes the image on an IO thread and shows it in the crop view on the main thread. Cancel
 * closes the screen at once, while Done passes the cropped bitmap to the view model, whose
 * loading, failure and result streams drive the busy state, an error toast or a RESULT_OK reply.
 * All subscriptions share one binder, which onDestroy clears before releasing the view model and
 * recycling the bitmap.
 */
package me.belrora.yoc.account.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.jakewharton.rxbinding.view.RxView
import kotlin.properties.Delegates
import me.belrora.yoc.R
import me.belrora.yoc.account.ui.email.CropViewModel
import me.belrora.yoc.account.ui.view.CropView
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.support.util.AppUtils
import me.belrora.yoc.support.util.Binder
import me.belrora.yoc.support.util.FrescoUtils
import me.belrora.yoc.support.util.rx.observe
import me.belrora.yoc.support.view.ViewBinder
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CircleCropActivity: Activity() {
    private val cropView: CropView by ViewBinder.bind<CropView>(this, R.id.cropLayoutView)

    private var croppedBitmap: Bitmap? = null
    private val cropViewModel by lazy {
        CropViewModel()
    }
    private val binder = Binder.create()
    /**
     * The notNull delegate throws if read before onCreate assigns it, so onSaveInstanceState
     * relies on onCreate having run.
     */
    private var uri by Delegates.notNull<Uri>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        // A fresh start takes the Uri extra from the intent, and recreation parses the string that
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            uri = intent.extras!!["REGISTER_BITMAP_URI"] as Uri
        } else {
            uri = Uri.parse(savedInstanceState.getString("REGISTER_BITMAP_URI"))
        }
        UiUtils.setLoadingVisible(this@CircleCropActivity, true)
        // Every outcome hides the loading indicator, and an error also closes the screen, since
        // there is nothing to crop.
        binder.add(loadBitmapAsync(uri).observeOn(AndroidSchedulers.mainThread()).observe {
            defineNext { bitmap ->
                cropView.clipImageView.setImageBitmap(bitmap)
                UiUtils.setLoadingVisible(this@CircleCropActivity, false)
            }
            defineCompleted {
                UiUtils.setLoadingVisible(this@CircleCropActivity, false)
            }
            defineError {
                UiUtils.setLoadingVisible(this@CircleCropActivity, false)
                finish()
            }
        })

        cropViewModel.load(this)

        bindSubscribe(RxView.clicks(cropView.cancelButton).map { Unit }) { finish() }
        bindSubscribe(RxView.clicks(cropView.doneButton).map { Unit }) {
            croppedBitmap = cropView.croppedImage
            if (croppedBitmap != null) {
                croppedBitmap = cropView.croppedImage
                val croppedImage = cropView.croppedImage
                cropViewModel.upload(croppedImage)
            } else {
                UiUtils.toast(this, R.string.gallery_image_getting_error)
                finish()
            }
        }
        bindSubscribe(cropViewModel.isLoading()) {
            isLoading -> setActiveState(isLoading)
        }
        bindSubscribe(cropViewModel.isUploadFailed()) {
            UiUtils.toast(this, R.string.toast_avatar_upload_fail)
            finish()
        }
        bindSubscribe(cropViewModel.croppedImageUri()) {
            uri ->
            setResult(RESULT_OK, Intent()
                    .putExtra("REGISTER_BITMAP_URI", uri))
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (outState != null) {
            outState.putString("REGISTER_BITMAP_URI", uri.toString())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        binder.clear()
        cropViewModel.release()
        // The binder is cleared first, so no click handler can use the bitmap after it is
        // recycled.
        croppedBitmap?.recycle()
    }

    fun loadBitmapAsync(uri: Uri): Observable<Bitmap> {
        // Decoding runs on Schedulers.io to keep it off the main thread, and a single bitmap is
        // emitted.
        return rx.lang.kotlin.observable<Bitmap> { it.onNext(decodeBitmap(uri)) }.subscribeOn(Schedulers.io())
    }

    // Decodes the image downsampled to a quarter of the screen size and applies its orientation
    fun decodeBitmap(uri: Uri): Bitmap {
        val rotation = FrescoUtils.getExifOrientation(this, uri)
        // For example, a 1080x1920 screen gives a 270x480 decode target.
        val width = AppUtils.getScreenWidth(this) / 4
        val height = AppUtils.getScreenHeight(this) / 4
        return FrescoUtils.rotateImage(
                FrescoUtils.decodeSampledBitmap(FrescoUtils.getDataPath(this, uri), width, height), rotation)
    }
}
