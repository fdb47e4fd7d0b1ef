/*
 * Holds a message body row: a numeric id plus content and thumbnail kept as raw byte arrays. The
 * String getters and setters convert to and from those arrays as UTF-8, so callers work with text
 * while the byte fields stay the stored form.
 */
package me.belrora.yoc.support.db.models;

import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;

public class MessageBody {

    private Long id;
    private byte[] contentBytes;
    private byte[] thumbnailBytes;

    public MessageBody() {
    }

    public MessageBody(Long id) {
        this.id = id;
    }

    public MessageBody(Long id, byte[] contentBytes, byte[] thumbnailBytes) {
        this.id = id;
        this.contentBytes = contentBytes;
        this.thumbnailBytes = thumbnailBytes;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getContentBytes() {
        return contentBytes;
    }

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }

    public byte[] getThumbnailBytes() {
        return thumbnailBytes;
    }

    public void setThumbnailBytes(byte[] thumbnailBytes) {
        this.thumbnailBytes = thumbnailBytes;
    }

    /**
     * Encodes the text as UTF-8 and stores it through setContentBytes; the string must be
     * non-null, because getBytes is called on it directly.
     */
    public void setContent(String content) {
        try {
            setContentBytes(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no bytes are set; otherwise decodes them as UTF-8, so the bytes 0x68 0x69
     * give "hi". Every Java platform must support UTF-8, so the catch only logs and the method
     * would then return null.
     */
    @Nullable
    public String getContent() {
        String content = null;
        try {
            if (contentBytes == null) {
                content = null;
            } else {
                content = new String(contentBytes, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Uses the same null check and UTF-8 decoding as getContent, applied to the thumbnail bytes.
     */
    @Nullable
    public String getThumbnail() {
        String thumbnail = null;
        try {
            if (thumbnailBytes == null) {
                thumbnail = null;
            } else {
                thumbnail = new String(thumbnailBytes, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        try {
            setThumbnailBytes(thumbnail.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
