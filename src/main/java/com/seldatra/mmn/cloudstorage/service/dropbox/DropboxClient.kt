/*
 * Carries out the cloud storage operations against Dropbox. Retrofit calls from DropboxRestService
 * are mapped to Metadata or progress values, and each result passes through toDBObservable, which
 * on a 401 asks the backend for a new token and subscribes again. The current token lives in
 * _token, which the OkHttp interceptor reads on every request, so a refresh made by any call
 * changes the header of all later ones. _sourceId ties the client to the account source whose
 * token the backend refreshes.
 */
package com.seldatra.mmn.cloudstorage.service.dropbox

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.seldatra.mmn.cloudstorage.service.CloudHosts
import com.seldatra.mmn.cloudstorage.service.CloudStorageClient
import com.seldatra.mmn.cloudstorage.service.CloudStorageType
import com.seldatra.mmn.cloudstorage.service.Metadata
import com.seldatra.mmn.cloudstorage.service.googledrive.StreamConverterFactory
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.support.util.rx.applyToIOScheduler
import okhttp3.Interceptor
import okhttp3.MediaType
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

/**
 * Dropbox through its HTTP API v2, in the manner of the Google Drive client: a Bearer token on
 * every request, and on a 401 the token is refreshed through the backend once and the request
 * repeated. Paths are Dropbox paths ("" is the root folder).
 */
class DropboxClient constructor(token: String) : CloudStorageClient(token) {

    private var _token: String = token
    private val _service: DropboxRestService
    // the Dropbox-API-Arg header must stay ASCII
    private val _argMapper = jacksonObjectMapper().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true)

    init {
        // The interceptor reads _token each time a request is sent, not when the client is built,
        // so a refreshed token takes effect without rebuilding Retrofit.
        val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request().newBuilder().addHeader("Authorization", "Bearer " + _token).build()) })
                .build()

        // The stream converter is added before Jackson, so InputStream download results reach the
        // caller unread, and every other type falls through to Jackson. The API host is the base
        // URL, while content calls pass a full URL.
        _service = Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(StreamConverterFactory)
                .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper()))
                .baseUrl(CloudHosts.dropboxApi)
                .build()
                .create(DropboxRestService::class.java)
    }

    // The client knows only its token: its source is the storage source holding that token when
    // the client is made, else the account's Dropbox source, whose token another client refreshed
    // meanwhile (an account links one source of each storage type).
    private val _sourceId: String? = AccountService.getInstance().account?.storageSources?.let { sources ->
        (sources.firstOrNull { it.auth?.atoken == token } ?: sources.firstOrNull { it.dataType == CloudStorageType.Dropbox.value })?.id }

    private fun refreshToken_(): Observable<Boolean> {
        val service = AccountService.getInstance()
        // Without a matching source there is nothing to refresh, so it emits false without calling
        // the backend. On true, the new token is read back from the account's copy of the source.
        val sourceId = _sourceId ?: return Observable.just(false)
        return service.refreshAccessToken_(sourceId)
                .doOnNext {
                    if (it) {
                        _token = service.account.getSourceById(sourceId).auth.atoken
                    }
                }
    }

    private fun <T> dbObservable(body: (Subscriber<in T>) -> Unit): Observable<T> {
        // Exceptions thrown while body runs become onError, so they reach the 401 handling like
        // request errors do.
        return observable<T> {
            try {
                body(it)
            } catch (error: Throwable) {
                it.onError(error)
            }
        }.applyToIOScheduler()
         .toDBObservable()
    }

    private fun <T> Observable<T>.toDBObservable(): Observable<T> {
        // on an expired or revoked token, refresh it and repeat the request once
        return onErrorResumeNext { error ->
            if (error is HttpException && error.code() == 401) {
                // The value the refresh emits is not checked: the same request is subscribed again
                // either way. That receiver has no error handler of its own, so a second error
                // reaches the caller.
                refreshToken_().flatMap { this@toDBObservable }
            } else {
                Observable.error<T>(error)
            }
        }
    }

    override fun search_(keyword: String): Observable<List<Metadata>> {
        return _service.search_(Dropbox.SearchArg(keyword))
                .map { it.matches.mapNotNull { it.metadata?.metadata?.toMetaData() } }
                .toDBObservable()
    }

    override fun list_(path: String): Observable<List<Metadata>> {
        return _service.listFolder_(Dropbox.PathArg(path))
                .map { it.entries.map { it.toMetaData() } }
                .toDBObservable()
    }

    override fun download_(path: String, toPath: String): Observable<Double> {
        // Runs inside dbObservable, so a retry after a 401 runs the body again and starts a new
        // download. Progress is 0.2 once the target file is open and 1.0 after the stream is
        // copied; use closes both the stream and the file.
        return dbObservable<Double> { s ->
            _service.download_(CloudHosts.dropboxContent + "2/files/download", _argMapper.writeValueAsString(Dropbox.PathArg(path)))
                    .subscribe({ body ->
                        FileOutputStream(toPath).use { outStream ->
                            s.onNext(0.2)
                            body.use { it.copyTo(outStream) }
                        }
                        s.onNext(1.0)
                        s.onCompleted()
                    }, { s.onError(it) })
        }
    }

    override fun upload_(name: String, mimeType: String, file: File): Observable<Double> {
        // Uploads always go to the root folder: a name of report.pdf gives the path /report.pdf.
        // The result emits only 1.0, once Dropbox answers, with no steps in between.
        val arg = _argMapper.writeValueAsString(Dropbox.UploadArg("/" + name))
        return _service.upload_(CloudHosts.dropboxContent + "2/files/upload", arg,
                RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .map { 1.0 }
                .toDBObservable()
    }

    override fun checkToken_(): Observable<Boolean> {
        // A successful account call gives true. A 401 gives the refresh's result, with a failed
        // refresh counted as false, and any other error gives false, so the caller receives a
        // value instead of an error.
        return _service.currentAccount_()
                .map {
                    true
                }
                .onErrorResumeNext { error ->
                    if (error is HttpException && error.code() == 401) {
                        refreshToken_()
                                .onErrorReturn { false }
                    } else {
                        Observable.just(false)
                    }
                }.toDBObservable()
    }
}
