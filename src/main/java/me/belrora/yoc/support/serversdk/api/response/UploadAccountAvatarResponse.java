/*
 * Response that adds an avatar id and two flags about showing the signature avatar.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface UploadAccountAvatarResponse extends ServerSdkResponse {

    String getAvatarId();

    boolean showsSignatureAvatar();

    boolean needsSetShowsSignatureAvatar();
}
