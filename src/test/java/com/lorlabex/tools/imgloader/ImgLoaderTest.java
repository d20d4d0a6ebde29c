package com.lorlabex.tools.imgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderTest {

    private static ImageView await(UnityCalls unity, ImageView view) {
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            unity.idle(20);
        }
        return view;
    }

    @Test
    public void anImageFromTheServerIsCachedOnDiskAndReadBackFromThere() throws Exception {
        UnityCalls unity = UnityCalls.start();
        String url = unity.server.http() + "/base/img/banner.png";
        ImageView first = new ImageView(unity.activity());
        ImgLoader.load(url).size(24, 16).skipMemoryCache().into(first);
        assertNotNull(await(unity, first).getDrawable());
        assertNotNull(ImgLoader.getCache().findFileFromDisk(ImgLoader.load(url).sourceKey()));

        long fetched = unity.server.requests.stream().filter(r -> r.path.equals("/base/img/banner.png")).count();
        ImageView second = new ImageView(unity.activity());
        ImgLoader.load(url).size(24, 16).skipMemoryCache().into(second);
        assertNotNull(await(unity, second).getDrawable());
        assertEquals(fetched, unity.server.requests.stream().filter(r -> r.path.equals("/base/img/banner.png")).count());
    }

    @Test
    public void imagesFromAssetsAndDrawablesAreSetOnTheView() throws Exception {
        UnityCalls unity = UnityCalls.start();
        ImageView fromAsset = new ImageView(unity.activity());
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").size(32, 32).into(fromAsset);
        assertNotNull(await(unity, fromAsset).getDrawable());
        ImageView fromDrawable = new ImageView(unity.activity());
        ImgLoader.load(kg.sdk.tools.R.drawable.kg_tools__loading).size(48, 48).into(fromDrawable);
        assertNotNull(await(unity, fromDrawable).getDrawable());
    }

    @Test
    public void loadUrlIntoAViewMadeInCodeSetsTheImage() throws Exception {
        UnityCalls unity = UnityCalls.start();
        ImageView view = new ImageView(unity.activity());
        com.lorlabex.tools.ImgLoader.loadUrl(unity.server.http() + "/base/img/banner.png", view, kg.sdk.tools.R.drawable.kg_tools__loading);
        assertNotNull(await(unity, view).getDrawable());
    }
}
