/*
 * Declares Retrofit calls for Drive v3 file search, download and multipart upload, plus an OAuth2
 * token check, each returning an RxJava Observable of the parsed response.
 */
package com.seldatra.mmn.cloudstorage.service.googledrive

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import rx.Observable
import java.io.InputStream

public interface GoogleDriveRestService {

    @GET("/drive/v3/files")
    public fun searchFiles_(@Query(value = "q", encoded = false) query: String,
                            @Query("orderBy") order: String = "folder, modifiedTime desc, name",
                            @Query("fields") fields: String = "files, kind, nextPageToken"): Observable<GoogleDrive.FileListResponse>

    @GET("/oauth2/v3/tokeninfo")
    public fun checkToken_(@Query("access_token") token: String): Observable<GoogleDrive.TokenResponse>

    @Streaming
    @GET("/drive/v3/files/{id}?alt=media")
    public fun downloadFile_(@Path(value = "id") id: String): Observable<InputStream>

    /**
     * The caller builds the multipart body, holding both the metadata and content parts that
     * uploadType=multipart expects.
     */
    @POST("/upload/drive/v3/files?uploadType=multipart")
    public fun uploadFile_(@Body body: RequestBody): Observable<GoogleDrive.UploadResponse>
}
