package com.seldatra.mmn.cloudstorage.service

import rx.Observable
import java.io.File

/**
 * One connected cloud storage, reached with the source's access token.
 */
abstract class CloudStorageClient(val token: String) {
    abstract fun search_(keyword: String): Observable<List<Metadata>>

    /** The entries of the folder at [path]; an empty path is the root folder. */
    abstract fun list_(path: String): Observable<List<Metadata>>

    /** Downloads [path] into the file [toPath], emitting the progress from 0 to 1. */
    abstract fun download_(path: String, toPath: String): Observable<Double>

    abstract fun upload_(name: String, mimeType: String, file: File): Observable<Double>

    /** True while the token is accepted (a refused token is refreshed first). */
    abstract fun checkToken_(): Observable<Boolean>

    open fun getSharedLink(path: String): Observable<String> {
        throw UnsupportedOperationException("not supported")
    }
}
