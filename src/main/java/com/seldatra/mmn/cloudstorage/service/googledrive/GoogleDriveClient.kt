/*
 * Implements a cloud storage client on the Google Drive REST API, using Retrofit calls that return
 * RxJava observables. Each request gets a bearer header from the mutable `_token` field through an
 * OkHttp interceptor. When a request fails with HTTP 401, `toGDObservable` refreshes the token
 * through `AccountService`, which rewrites `_token`, and then subscribes to the request again.
 * Search and list build Drive query strings. Download and upload report progress as fractions from
 * 0 to 1.
 */
package com.seldatra.mmn.cloudstorage.service.googledrive

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.seldatra.mmn.cloudstorage.service.CloudHosts
import com.seldatra.mmn.cloudstorage.service.CloudStorageClient
import com.seldatra.mmn.cloudstorage.service.Metadata
import com.seldatra.mmn.message.model.sendbird.SendBirdExtensionsKt.letNotEmpty
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.support.util.rx.applyToIOScheduler
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.HttpException
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import rx.Observable
import rx.Subscriber
import rx.lang.kotlin.observable
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

class GoogleDriveClient constructor(val sourceId: String, token: String) : CloudStorageClient(token) {

    /**
     * This is a `var` because `refreshToken_` replaces it, and the interceptor reads it on every
     * request, so a retried request uses the new value without rebuilding the client.
     */
    private var _token: String = token
    private val _service: GoogleDriveRestService

    init {
        val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request().newBuilder().addHeader("Authorization", "Bearer " + _token).build()) })
                .build()

        // Retrofit tries converter factories in the order they were added, so
        // `StreamConverterFactory` gets the first chance to convert, and Jackson handles whatever
        // it declines.
        _service = Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(StreamConverterFactory)
                .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
                .baseUrl(CloudHosts.googleDriveApi)
                .build()
                .create(GoogleDriveRestService::class.java)
    }

    private fun refreshToken_(): Observable<Boolean> {
        return AccountService.getInstance()
                .refreshAccessToken_(sourceId)
                .doOnNext {
                    // `_token` is reloaded from the account's source only when the refresh emits
                    // true.
                    if (it) {
                        _token = AccountService.getInstance().account.getSourceById(sourceId).auth.atoken
                    }
                }
    }

    /**
     * Exceptions thrown synchronously by `body` become `onError`, so they reach the 401 retry in
     * `toGDObservable` like any request failure.
     */
    private fun <T> gdObservable(body: (Subscriber<in T>) -> Unit): Observable<T> {
        return observable<T> {
            try {
                body(it)
            } catch (error: Throwable) {
                it.onError(error)
            }
        }.applyToIOScheduler()
         .toGDObservable()
    }

    private fun <T> Observable<T>.toGDObservable(): Observable<T> {
        // on an authorization failure, refresh the token and retry the request
        return onErrorResumeNext { error ->
            if (error is HttpException && error.code() == 401) {
                // Resubscribing to the original observable sends the request again. The retried
                // observable is not wrapped again, so a second 401 reaches the subscriber.
                refreshToken_().flatMap { this@toGDObservable }
            } else {
                Observable.error<T>(error)
            }
        }
    }

    override fun search_(keyword: String): Observable<List<Metadata>> {
        // Backslashes are escaped before quotes, so the backslash added before a quote is not
        // doubled, and `O'Neil` becomes `O\'Neil`.
        return _service.searchFiles_("name contains '${keyword.replace("\\", "\\\\").replace("'", "\\'")}' and trashed = false")
                .map { it.files.map { it.toMetaData() } }
                .toGDObservable()
    }

    override fun list_(path: String): Observable<List<Metadata>> {
        // `path` is used as the parent folder id, and "root" is used when `letNotEmpty` yields
        // null.
        return _service.searchFiles_("'${letNotEmpty(path) { it } ?: "root"}' in parents and trashed = false")
                .map { it.files.map { it.toMetaData() } }
                .toGDObservable()
    }

    override fun download_(path: String, toPath: String): Observable<Double> {
        return gdObservable<Double> { s ->
            _service.downloadFile_(path)
                    .subscribe({ body ->
                        FileOutputStream(toPath).use { outStream ->
                            s.onNext(0.2)
                            // `use` closes the response body after copying it, and the outer `use`
                            // closes the file, even when the copy throws.
                            body.use { it.copyTo(outStream) }
                        }
                        // Only two progress values are emitted: 0.2 once the file is opened, and
                        // 1.0 after the copy finishes.
                        s.onNext(1.0)
                        s.onCompleted()
                    }, { s.onError(it) })
        }
    }

    override fun upload_(name: String, mimeType: String, file: File): Observable<Double> {
        // The multipart/related body sends the JSON metadata part, which holds only the name,
        // before the file content part.
        var reqBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jacksonObjectMapper().writeValueAsString(mapOf("name" to name)))
        var fileReqBody = RequestBody.create(MediaType.parse(mimeType), file)
        val multipartRB = MultipartBody.Builder()
                .setType(MediaType.get("multipart/related"))
                .addPart(reqBody)
                .addPart(fileReqBody)
                .build()

        // This emits a single 1.0 on success, with no partial progress.
        return _service.uploadFile_(multipartRB)
                .map { 1.0 }
                .toGDObservable()
    }

    override fun checkToken_(): Observable<Boolean> {
        return _service.checkToken_(_token)
                .map {
                    true
                }
                .onErrorResumeNext { error ->
                    if (error is HttpException && error.code() == 400) {
                        refreshToken_()
                                .onErrorReturn { false }
                    } else {
                        Observable.just(false)
                    }
                }.toGDObservable()
    }

    override fun getSharedLink(path: String): Observable<String> {
        throw UnsupportedOperationException("not implemented")
    }
}
