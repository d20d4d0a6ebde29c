/*
 * Read-only photo payload, a bitmap with an optional message, built through the nested Builder. A
 * bitmap set on the builder takes priority. Only when none is set does the constructor decode the
 * file at imageLocalPath, on the thread that calls build, and if that decode fails getBitmap
 * returns null.
 */
package com.obterex.sdk.social.vk.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class VkPhoto implements Shareable {

    private Bitmap bitmap;
    private String message;

    private VkPhoto(Builder builder) {
        bitmap = builder.bitmap;
        message = builder.message;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(builder.imageLocalPath);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {

        private Bitmap bitmap;
        private String message;
        private String imageLocalPath;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageLocalPath(String imageLocalPath) {
            this.imageLocalPath = imageLocalPath;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public VkPhoto build() {
            return new VkPhoto(this);
        }
    }
}
