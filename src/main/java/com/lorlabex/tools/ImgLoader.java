/*
 * Deprecated static helpers that put an image from a resource, an asset or a URL into an
 * ImageView, sized to fit the view. Resource and asset images are decoded by Decoder on the
 * calling thread, and URL images go through a Request with a placeholder resource;
 * getImageViewSize supplies the target size for all three.
 */
package com.lorlabex.tools;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlabex.tools.imgloader.Decoder;
import com.lorlabex.tools.imgloader.Request;

@Deprecated
public class ImgLoader {
    /**
     * 加载RES里面的图片
     *
     * @param id        资源ID
     * @param imageView
     */
    public static void load(int id, ImageView imageView) {
        int[] ss = getImageViewSize(imageView);
        Decoder decoder = new Decoder();
        // RGB_565 stores no alpha channel, so transparent areas of the image are not kept.
        Bitmap bitmap = decoder.decodeFromRes(id, Bitmap.Config.RGB_565, ss[0], ss[1]);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 加载Asset的里面的图片
     *
     * @param assetName
     * @param imageView
     */
    public static void loadAsset(String assetName, ImageView imageView) {
        int[] ss = getImageViewSize(imageView);
        Decoder decoder = new Decoder();
        Bitmap bitmap = decoder.decodeFromAssets(assetName, Bitmap.Config.RGB_565, ss[0], ss[1]);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 加载网络图片
     *
     * @param url
     * @param imageView
     * @param placeholderResId 默认图资源ID
     */
    public static void loadUrl(String url, ImageView imageView, int placeholderResId) {
        int[] ss = getImageViewSize(imageView);
        Request request = new Request(url).asBitmap().size(ss[0], ss[1]).placeholder(placeholderResId);
        request.into(imageView);
    }

    /**
     * Takes the measured size, then the layout params, then half the screen for any side still not
     * positive; e.g. an unlaid view with MATCH_PARENT width (-1) on a 1080-pixel-wide screen gets
     * 540.
     */
    private static int[] getImageViewSize(ImageView imageView) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int wid = imageView.getWidth();
        int hit = imageView.getHeight();
        wid = wid <= 0 && lp != null ? lp.width : wid;
        hit = hit <= 0 && lp != null ? lp.height : hit;
        if (wid <= 0 || hit <= 0) {
            DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
            wid = wid <= 0 ? dm.widthPixels / 2 : wid;
            hit = hit <= 0 ? dm.heightPixels / 2 : hit;
        }

        if (KGLog.isLogV()) {
            KGLog.v("[sdk-log-tools]", "[ImgLoader|getImageViewSize]==> ImageView size : [" + wid + " * " + hit + "]");
        }
        return new int[]{wid, hit};
    }
}
