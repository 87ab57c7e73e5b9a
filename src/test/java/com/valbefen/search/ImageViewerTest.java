/*
 * Tests the single-image viewer and the album pager, both reached from rows of the notification
 * list through NotificationsTest's open and row helpers, plus the viewer opened directly with an
 * image URL. downloadAndShare grants storage permissions, taps Download and waits for the
 * completion toast. It then taps Share and checks that the chooser wraps a SEND intent whose
 * stream is a FileProvider URI for ShareImage.jpg. That file must match the downloaded one byte
 * for byte. Downloads are looked up under the test's external storage directory, so a file from
 * one test cannot satisfy another.
 */
package com.valbefen.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.mit.mitspermissions.MitsPermissionActivity;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.ActivityImageSlider;
import com.valbefen.activity.MultipleImageSliderActivity;
import com.valbefen.activity.NotificationListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Jobs 21 and 22: the image viewer and the album pager, with download and share. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** FileProvider keeps its roots per process; each Robolectric test has its own external storage. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // FileProvider caches its path roots in a static map; clearing it stops roots computed for
        // a previous test's external storage directory from being reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static File saved(String name) {
        // The location where the viewers save downloads, under the current test's external storage
        // directory.
        return new File(Environment.getExternalStorageDirectory(), "Congress Sandesh/CongressSandeshImages/" + name);
    }

    /** Taps Download, then Share, and checks the saved file, ShareImage.jpg and the chooser. */
    private static void downloadAndShare(Activity viewer, String name) throws Exception {
        // Granting both storage permissions first lets Download proceed without the permission
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.llDownloadToolBar).performClick();
        TestSupport.await("download", () -> "Downloading Completed!".equals(ShadowToast.getTextOfLatestToast()));

        viewer.findViewById(R.id.llShareToolBar).performClick();
        ShadowActivity shadow = shadowOf(viewer);
        // Share starts the chooser without the test waiting on anything else, so the test polls
        // until Robolectric records a started activity.
        TestSupport.await("share chooser", () -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI uses the app's provider authority and its "downloads" root, mapped to the
        // share copy's path.
        assertEquals(Uri.parse("content://com.valbefen.provider/downloads/CongressSandeshImages/ShareImage.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Share copies the downloaded file to ShareImage.jpg, so the two files must hold identical
        // bytes.
        assertArrayEquals(Files.readAllBytes(saved(name).toPath()), Files.readAllBytes(saved("ShareImage.jpg").toPath()));
    }

    @Test
    public void imageRowOpensTheViewerThatShowsDownloadsAndSharesIt() throws Exception {
        NotificationListActivity list = NotificationsTest.open();
        NotificationsTest.row(list, "Live stream of the rally at 5 PM").performClick();
        ActivityImageSlider viewer = TestSupport.next(list, ActivityImageSlider.class);
        ImageView image = viewer.findViewById(R.id.ivRowView_Product);
        // Glide's crossfade puts the loaded image in a TransitionDrawable, where layer 1 holds the
        // new bitmap.
        TestSupport.await("image", () -> image.getDrawable() instanceof TransitionDrawable);
        Bitmap shown = ((GlideBitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
        downloadAndShare(viewer, "notice_04.png");
        Bitmap file = BitmapFactory.decodeFile(saved("notice_04.png").getPath());
        // Only the width and height of the shown bitmap and the saved file are compared.
        assertEquals(file.getWidth() + "x" + file.getHeight(), shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void refusedStoragePermissionShowsTheToast() throws Exception {
        // The viewer is built directly, with an imagePath on the test server and isForFull false,
        // and no permissions are granted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageSlider.class)
                .putExtra("imagePath", TestSupport.startServer() + "files/notice_01.png?v=1").putExtra("isForFull", false);
        ActivityImageSlider viewer = Robolectric.buildActivity(ActivityImageSlider.class, intent).setup().get();
        viewer.findViewById(R.id.llDownloadToolBar).performClick();
        MitsPermissionActivity ask = TestSupport.next(viewer, MitsPermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // The request is answered with its own code and permissions, and both results are denied.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied In checkPermission ", ShadowToast.getTextOfLatestToast());
        // After the refusal nothing is saved.
        assertFalse(saved("notice_01.png").exists());
    }

    @Test
    public void albumRowSwipesAndSavesTheCurrentPage() throws Exception {
        NotificationListActivity list = NotificationsTest.open();
        NotificationsTest.row(list, "Creative: Farmers first").performClick();
        MultipleImageSliderActivity album = TestSupport.next(list, MultipleImageSliderActivity.class);
        ViewPager pager = album.findViewById(R.id.viewpager);
        // The album row passes three image URLs, so the pager has three pages.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // ViewPager keeps one page on each side of the current one by default, so on page 2 only
        // pages 1 and 2 are still attached.
        assertEquals("the first page is removed once it is two pages away", 2, pager.getChildCount());
        pager.setCurrentItem(1);
        // Returning to the middle page means Download saves page b and not page a, which the last
        // check confirms.
        downloadAndShare(album, "creative_01_b.png");
        assertFalse(saved("creative_01_a.png").exists());
    }
}
