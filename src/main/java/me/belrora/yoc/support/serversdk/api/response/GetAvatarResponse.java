/*
 * Response that adds an Android Bitmap avatar to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

import android.graphics.Bitmap;

public interface GetAvatarResponse extends ServerSdkResponse {

    Bitmap getAvatar();
}
