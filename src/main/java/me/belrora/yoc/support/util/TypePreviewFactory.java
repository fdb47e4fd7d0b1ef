/*
 * Builds a preview bitmap for a file. The extension from the path is mapped to a file-type code
 * through DocumentIntents: code 1 uses ImageStrategy with the full path, and every other code uses
 * FileStrategy with only the extension. Each call replaces the strategy held in one shared static
 * field before using it.
 */
package me.belrora.yoc.support.util;

import android.content.Context;
import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import me.belrora.yoc.document.store.DocumentIntents;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypePreviewFactory {
    /**
     * Shared by all callers and overwritten on every generatePreview call, so it only holds the
     * strategy of the latest call.
     */
    @Nullable
    private static TypeStrategy strategy;

    @NotNull
    public static final TypePreviewFactory.Companion Companion = new TypePreviewFactory.Companion(null);

    public static final class Companion {
        @Nullable
        private final TypeStrategy getStrategy() {
            return TypePreviewFactory.strategy;
        }

        private final void setStrategy(TypeStrategy strategy) {
            TypePreviewFactory.strategy = strategy;
        }

        @Nullable
        public final Bitmap generatePreview(@NotNull Context context,@NotNull String filePath) {
            Bitmap preview;

            String extension = DocumentIntents.instance.getExtension(filePath);
            // A path without an extension is treated as an empty extension, which falls through to
            // the file strategy.
            if (extension == null) {
                extension = "";
            }

            // Only type code 1 gets a real image preview; unknown types share the default branch.
            switch(DocumentIntents.instance.getFileType(extension)) {
                case 1:
                    this.setStrategy(new ImageStrategy(context));
                    TypeStrategy imageStrategy = this.getStrategy();
                    if (imageStrategy == null) {
                        Intrinsics.throwNpe();
                    }

                    preview = imageStrategy.createPreview(filePath);
                    break;
                default:
                    this.setStrategy(new FileStrategy(context));
                    TypeStrategy fileStrategy = this.getStrategy();
                    if (fileStrategy == null) {
                        Intrinsics.throwNpe();
                    }

                    preview = fileStrategy.createPreview(extension);
            }

            return preview;
        }

        private Companion() {
        }

        /**
         * Takes the Kotlin default-argument marker and ignores it; the static Companion field is
         * built through this constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
