/*
 * Turns a picked image into an unsaved attachment with fixed values: the name as uid, the path,
 * tag 1, state 0, not flagged and already seen.
 */
package me.belrora.yoc.message.attachment;

import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.view.attachment.imagepick.ImageItem;

import org.jetbrains.annotations.NotNull;

public final class AttachmentKt {
  @NotNull
  public static final Attachment toAttachment(@NotNull ImageItem receiver) {
    Attachment attachment = new Attachment();
    attachment.setUid(receiver.getName());
    // The state is always 0 here, whereas buildAttachments sets it to the item's running position.
    attachment.setState(0);
    attachment.setTag(1);
    attachment.setPath(receiver.getPath());
    attachment.setFlagged(false);
    attachment.setSeen(true);
    return attachment;
  }
}
