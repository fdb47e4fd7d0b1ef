/*
 * Holds a source id, an int tag and a folder name as a value object. The constructor, setters and
 * copy pass each string to Intrinsics.checkParameterIsNotNull, which throws on null, so both
 * strings stay non-null, while the primitive tag has no check. equals and hashCode both use all
 * three fields, so equal items hash alike, and component1 to component3 return those fields in
 * constructor order.
 */
package me.belrora.yoc.message.ui.adapter;

import kotlin.jvm.internal.Intrinsics;

public final class TagFolderItem {

  @org.jetbrains.annotations.NotNull
  private String sourceId;
  private int tag;
  @org.jetbrains.annotations.NotNull
  private String folderName;
  @org.jetbrains.annotations.NotNull
  public final String getSourceId() {
    return sourceId;
  }

  public final void setTag(int tag) {
    this.tag = tag;
  }

  public final void setSourceId(@org.jetbrains.annotations.NotNull String sourceId) {
    // Each setter passes its value to Intrinsics.checkParameterIsNotNull before assigning it.
    Intrinsics.checkParameterIsNotNull((Object)sourceId, "<set-?>");
    this.sourceId = sourceId;
  }

  public final int getTag() {
    return tag;
  }
  public final void setFolderName(@org.jetbrains.annotations.NotNull String folderName) {
    Intrinsics.checkParameterIsNotNull((Object)folderName, "<set-?>");
    this.folderName = folderName;
  }

  @org.jetbrains.annotations.NotNull
  public final String getFolderName() {
    return folderName;
  }

  public TagFolderItem(@org.jetbrains.annotations.NotNull String sourceId, int tag, @org.jetbrains.annotations.NotNull String folderName) {
    super();
    Intrinsics.checkParameterIsNotNull((Object)sourceId, "sourceId");
    Intrinsics.checkParameterIsNotNull((Object)folderName, "folderName");
    this.sourceId = sourceId;
    this.tag = tag;
    this.folderName = folderName;
  }

  @org.jetbrains.annotations.NotNull
  public final String component1() {
    return this.sourceId;
  }

  public final int component2() {
    return this.tag;
  }

  @org.jetbrains.annotations.NotNull
  public final String component3() {
    return this.folderName;
  }

  @org.jetbrains.annotations.NotNull
  public static TagFolderItem copy$default(TagFolderItem $receiver, String sourceId, int tag, String folderName, int i, Object obj) {
    if (obj != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: copy");
    }

    if ((i & 1) != 0) {
      sourceId = $receiver.sourceId;
    }

    if ((i & 2) != 0) {
      tag = $receiver.tag;
    }

    if ((i & 4) != 0) {
      folderName = $receiver.folderName;
    }

    return $receiver.copy(sourceId, tag, folderName);
  }

  @org.jetbrains.annotations.NotNull
  public final TagFolderItem copy(@org.jetbrains.annotations.NotNull String sourceId, int tag, @org.jetbrains.annotations.NotNull String folderName) {
    Intrinsics.checkParameterIsNotNull((Object)sourceId, "sourceId");
    Intrinsics.checkParameterIsNotNull((Object)folderName, "folderName");
    return new TagFolderItem(sourceId, tag, folderName);
  }

  @Override
  public String toString() {
    // Example: source s1, tag 3 and folder Inbox give TagFolderItem(sourceId=s1, tag=3,
    // folderName=Inbox).
    return "TagFolderItem(sourceId=" + this.sourceId + ", tag=" + this.tag + ", folderName=" + this.folderName + ")";
  }

  @Override
  public int hashCode() {
    String source = this.sourceId;
    // Computes (sourceHash * 31 + tag) * 31 + folderHash; with hashes 1 and 2 and tag 3 that is 34
    // * 31 + 2 = 1056.
    int result = ((source != null ? source.hashCode() : 0) * 31 + this.tag) * 31;
    String folder = this.folderName;
    return result + (folder != null ? folder.hashCode() : 0);
  }

  @Override
  public boolean equals(Object other) {
    boolean result;
    // The same instance is equal at once. Otherwise the other object must be a TagFolderItem with
    // an equal tag, and with sourceId and folderName that both pass Intrinsics.areEqual.
    if (this != other) {
      equal: {
        if (other instanceof TagFolderItem) {
          TagFolderItem item = (TagFolderItem)other;
          if (Intrinsics.areEqual((Object)this.sourceId, (Object)item.sourceId)) {
            boolean sameTag;
            if (this.tag == item.tag) {
              sameTag = true;
            } else {
              sameTag = false;
            }

            if (sameTag && Intrinsics.areEqual((Object)this.folderName, (Object)item.folderName)) {
              // Leaving the labelled block skips the false return and reaches the true result
              // below.
              break equal;
            }
          }
        }

        result = false;
        return result;
      }
    }

    result = true;
    return result;
  }

}
