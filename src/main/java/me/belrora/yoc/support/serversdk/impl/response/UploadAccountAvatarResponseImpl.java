/*
 * Holds an avatar id and two signature avatar flags as plain public fields with no Result wrapper.
 * GetAccountAvatarUploadTokenResponseImpl instead derives the same pair of flags from one nullable
 * value. Here both flags default to false.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.UploadAccountAvatarResponse;

@SuppressWarnings("unused")
public class UploadAccountAvatarResponseImpl extends ServerSdkResponseImpl implements UploadAccountAvatarResponse {

    public String avatarId;
    public boolean needsSetShowsSignatureAvatar;
    public boolean showsSignatureAvatar;

    @Override
    public String getAvatarId() {
        return avatarId;
    }

    @Override
    public boolean needsSetShowsSignatureAvatar() {
        return needsSetShowsSignatureAvatar;
    }

    @Override
    public boolean showsSignatureAvatar() {
        return showsSignatureAvatar;
    }

}
