/*
 * Gives the file id and upload token from an optional Result. Both getters return null when it is
 * absent, so in that case they are null together.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.GetFileUploadTokenResponse;

@SuppressWarnings("unused")
public class GetFileUploadTokenResponseImpl extends ServerSdkResponseImpl implements GetFileUploadTokenResponse {

    public Result result;

    @Override
    public String getFileId() {
        return result == null ? null : result.fileId;
    }

    @Override
    public String getQnUploadToken() {
        return result == null ? null : result.qnUploadToken;
    }

    public static class Result {
        public String fileId;
        public String qnUploadToken;
    }
}
