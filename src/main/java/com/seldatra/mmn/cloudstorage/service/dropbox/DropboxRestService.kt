package com.seldatra.mmn.cloudstorage.service.dropbox

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url
import rx.Observable
import java.io.InputStream

/**
 * Dropbox HTTP API v2. RPC endpoints take a JSON body on the API host; the content endpoints
 * (download, upload) are on the content host, given as a full URL, with their argument as JSON in
 * the Dropbox-API-Arg header.
 */
interface DropboxRestService {

    @POST("/2/files/list_folder")
    fun listFolder_(@Body arg: Dropbox.PathArg): Observable<Dropbox.ListFolderResponse>

    @POST("/2/files/search_v2")
    fun search_(@Body arg: Dropbox.SearchArg): Observable<Dropbox.SearchResponse>

    @POST("/2/users/get_current_account")
    fun currentAccount_(): Observable<Dropbox.Account>

    @Streaming
    @POST
    fun download_(@Url url: String, @Header("Dropbox-API-Arg") arg: String): Observable<InputStream>

    @POST
    fun upload_(@Url url: String, @Header("Dropbox-API-Arg") arg: String, @Body body: RequestBody): Observable<Dropbox.Entry>
}
