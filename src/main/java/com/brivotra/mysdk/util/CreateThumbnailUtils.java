package com.brivotra.mysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

public class CreateThumbnailUtils {

    /**
     * Makes a thumbnail of a local video file off the main thread and sets it into an ImageView
     * on the main thread; the error image is set when none can be made.
     */
    public static class Builder {
        private Context mContext;
        private String mFilePath;
        private ImageView mImageView;
        private int mErrorRes;

        public Builder with(Context context) {
            mContext = context;
            return this;
        }

        public Builder load(String filePath) {
            mFilePath = filePath;
            return this;
        }

        public Builder into(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public Builder error(int errorRes) {
            mErrorRes = errorRes;
            return this;
        }

        public void execute() {
            final String filePath = mFilePath;
            final ImageView imageView = mImageView;
            final int errorRes = mErrorRes;
            final Handler handler = new Handler(mContext.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(errorRes);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
