/*
 * Holds an avatar as a decoded Android Bitmap in a public field, and getAvatar returns that same
 * object.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import android.graphics.Bitmap;

import me.belrora.yoc.support.serversdk.api.response.GetAvatarResponse;

@SuppressWarnings("unused")
public class GetAvatarResponseImpl extends ServerSdkResponseImpl implements GetAvatarResponse {

    public Bitmap avatar;

    @Override
    public Bitmap getAvatar() {
        return avatar;
    }
}
