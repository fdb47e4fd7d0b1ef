/*
 * Response that adds a file id and the token string returned by getQnUploadToken.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface GetFileUploadTokenResponse extends ServerSdkResponse {

    String getFileId();

    String getQnUploadToken();
}
