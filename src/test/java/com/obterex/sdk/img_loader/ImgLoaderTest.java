package com.obterex.sdk.img_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderTest {

    private static ImageView await(UnityCalls unity, ImageView view) {
        // Waits for the asynchronous load for at most 300 × 20 ms of looper time. If the drawable
        // is still null, the caller's assert fails.
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            unity.idle(20);
        }
        return view;
    }

    @Test
    public void anImageFromTheServerIsCachedOnDiskAndReadBackFromThere() throws Exception {
        UnityCalls unity = UnityCalls.start();
        // Each test has a new launcher activity in one process: the SDK's base takes it, as FunBaseAgent.init does in a new one.
        com.milavia.sdk.base.FunSdk.setActivity(unity.activity());
        String url = unity.server.http() + "/base/img/banner.png";
        ImageView first = new ImageView(unity.activity());
        // The first load fetches from the server and writes the disk cache.
        ImgLoader.load(url).size(24, 16).into(first);
        assertNotNull(await(unity, first).getDrawable());
        // The lookup uses the key of a fresh request for the same URL, so the cached file must not
        // depend on the request's size.
        File cached = Request.DEF_CACHE.getFileFromDisk(ImgLoader.load(url).sourceKey());
        assertNotNull(cached);

        // Server hits for the image after the first load. The second load must not add any.
        long fetched = unity.server.requests.stream().filter(r -> r.path.equals("/base/img/banner.png")).count();
        ImageView second = new ImageView(unity.activity());
        ImgLoader.load(url).size(24, 16).into(second);
        assertNotNull(await(unity, second).getDrawable());
        // An unchanged count shows that the second image came from the cache, not the network.
        assertEquals(fetched, unity.server.requests.stream().filter(r -> r.path.equals("/base/img/banner.png")).count());
    }

    @Test
    public void imagesFromAssetsAndDrawablesAreSetOnTheView() throws Exception {
        UnityCalls unity = UnityCalls.start();
        ImageView fromAsset = new ImageView(unity.activity());
        ImgLoader.loadByAsset("kg-common-view/sdk__loading.png").size(48, 48).into(fromAsset);
        assertNotNull(await(unity, fromAsset).getDrawable());
        ImageView fromDrawable = new ImageView(unity.activity());
        ImgLoader.load(kg.sdk.tools.R.drawable.kg_tools__loading).size(48, 48).into(fromDrawable);
        assertNotNull(await(unity, fromDrawable).getDrawable());
    }
}
