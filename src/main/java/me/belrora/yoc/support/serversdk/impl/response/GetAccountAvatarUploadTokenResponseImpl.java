/*
 * Carries an avatar id and an upload token from an optional Result, plus a three-state sigAvatar
 * flag split into two booleans.
 */
package me.belrora.yoc.support.serversdk.impl.response;

@SuppressWarnings("unused")
public class GetAccountAvatarUploadTokenResponseImpl extends ServerSdkResponseImpl {

    public Result result;

    public String getAvatarId() {
        return result == null ? null : result.avatarId;
    }

    public String getQnUploadToken() {
        return result == null ? null : result.qnUploadToken;
    }

    /**
     * True whenever sigAvatar is present at all, whether true or false.
     */
    public boolean needsSetShowsSignatureAvatar() {
        return result != null && result.sigAvatar != null;
    }

    /**
     * Checks needsSetShowsSignatureAvatar first, so sigAvatar is only unboxed when present. Null
     * and false give false, and true gives true.
     */
    public boolean showsSignatureAvatar() {
        return needsSetShowsSignatureAvatar() && result.sigAvatar;
    }

    public static class Result {
        public String avatarId;
        public String qnUploadToken;
        public Boolean sigAvatar;
    }
}
