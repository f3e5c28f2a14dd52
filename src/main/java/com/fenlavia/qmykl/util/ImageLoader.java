package com.fenlavia.qmykl.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    /**
     * 普通加载图片
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // Only this method skips a null context; the other two pass it straight on.
        if (context != null)
            Glide.with(context).load(imageUrl).into(imageView);
    }


    /**
     * 加载占位图图片
     *
     * @param context            ：上下文对象（必要）
     * @param imageUrl           ：加载图片的url地址（必要）
     * @param imageView          ：加载图片的容器ImageView（必要）
     * @param errorImageId       ：错误图像的资源ID（必要）
     * @param placeholderImageId ：占位图像的资源ID，也及加载时显示的图片（必要）
     */
    public static void loadImageWithPlaceholder(Context context, String imageUrl, ImageView imageView, int errorImageId,
                                                int placeholderImageId) {
        Glide.with(context).load(imageUrl).placeholder(placeholderImageId).error(errorImageId).into(imageView);
    }



    /**
     * 加载设置圆角的图片
     *
     * @param context            ：上下文对象（必要）
     * @param imageUrl           ：加载图片的url地址（必要）
     * @param imageView          ：加载图片的容器ImageView（必要）
     * @param errorImageId       ：错误图像的资源ID（必要）
     * @param placeholderImageId ：占位图像的资源ID，也及加载时显示的图片（必要）
     * @param cornerRadiusDp     ：圆角弧度（必要）
     */
    public static void loadRoundedImage(Context context, String imageUrl, final ImageView imageView, int errorImageId,
                                        int placeholderImageId, int cornerRadiusDp) {
        // A new transform is built on every call.
        Glide.with(context).load(imageUrl).transform(new RoundedBitmapTransform(context, cornerRadiusDp)).placeholder(placeholderImageId).error(errorImageId).into(imageView);
    }


}
