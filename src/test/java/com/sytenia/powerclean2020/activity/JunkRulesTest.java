package com.sytenia.powerclean2020.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import unnamed.GroupContent;
import unnamed.JunkContent;
import unnamed.JunkGroup;
import unnamed.JunkItemList;
import unnamed.JunkPathItem;
import unnamed.PatchInfo;
import unnamed.SelectableItem;
import unnamed.WhiteListManager;

/** The rules the junk screen rests on: how finds become rows and the ignore list. */
@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static JunkItemList section() {
        JunkItemList list = new JunkItemList();
        list.setContent(new GroupContent());
        return list;
    }

    @Test
    public void residualFindsOfOneAppBecomeOneRowAndRepeatedFindsAreDropped() {
        JunkItemList residuals = section();
        residuals.add(new JunkPathItem(new JunkContent(5, null, 100, "Hero Craft", 2, true, "Hero Craft", "Hero Craft", "/a/herocraft", null)));
        residuals.add(new JunkPathItem(new JunkContent(5, null, 50, "Hero Craft", 2, true, "Hero Craft", "Hero Craft", "/b/herocraft", null)));
        residuals.add(new JunkPathItem(new JunkContent(5, null, 50, "Hero Craft", 2, true, "Hero Craft", "Hero Craft", "/b/herocraft", null)));
        assertEquals(1, residuals.getItems().size());
        assertEquals(Arrays.asList("/a/herocraft", "/b/herocraft"), ((JunkPathItem) residuals.getItems().get(0)).getPathList());
        assertEquals(150, residuals.getContent().totalSize);

        JunkItemList apks = section();
        for (int i = 0; i < 2; i++) {
            SelectableItem<JunkContent> apk = new SelectableItem<JunkContent>();
            apk.setContent(new JunkContent(1, null, 300, "old.apk", 2, true, "/d/old.apk", "old.apk", "/d/old.apk", null));
            apks.add(apk);
        }
        assertEquals(1, apks.getItems().size());
        assertEquals(300, apks.getContent().totalSize);
    }

    @Test
    public void cacheFindsOfOneAppAreOneGroupWhoseSizeCountsInTheSection() {
        JunkItemList caches = section();
        JunkContent images = new JunkContent(2, null, 4000, "com.x", 2, true, "Image cache", "X junk", "/s/Android/data/com.x/files/imageCache", null);
        JunkContent cache = new JunkContent(2, null, 1000, "com.x", 2, true, "Cache", "X junk", "/s/Android/data/com.x/cache", null);
        caches.add(new JunkGroup(images));
        caches.add(new JunkGroup(cache));
        assertEquals(1, caches.getItems().size());
        JunkGroup group = (JunkGroup) caches.getItems().get(0);
        assertEquals(2, group.getExpandableContent().size());
        assertEquals("Cache", group.getExpandableContent().get(1).description);
        assertEquals(5000, group.getContent().size);
        assertEquals(5000, caches.getContent().totalSize);
    }

    @Test
    public void ignoredCachePathsFeedTheScanUntilRemovedAndTheDefaultWhitelistComesFromTheAsset() {
        WhiteListManager manager = WhiteListManager.getInstance(app);
        try {
            manager.onEventAsync(new PatchInfo("/s/Android/data/com.x/cache", "com.x", "Cache", PatchInfo.TYPE_TWO));
            assertTrue(manager.getJunkPatchWhiteList().contains("/s/Android/data/com.x/cache"));
            assertEquals("Cache", manager.getJunkCacheWhiteList().get(0).title);
            manager.JunkCachermWhiteList("/s/Android/data/com.x/cache", "com.x");
            assertFalse(manager.getJunkPatchWhiteList().contains("/s/Android/data/com.x/cache"));

            assertTrue(manager.getCurwhiteList().contains("com.android.systemui"));
        } finally {
            manager.unRegister();
        }
    }
}
