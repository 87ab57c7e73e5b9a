/*
 * Covers the Resource Center folder grid and the file lists behind its folders. folder() starts
 * Home, taps the Resource Center tile and checks the four folder names in order along with their
 * icons, then taps the named folder and opens the FileListActivity it starts. Each test then
 * exercises one kind of list: news links that open their URL, creative posts with an image album,
 * a slider and a whole-album download, and media rows whose file goes to DownloadManager. Two
 * tests also bind hand-built posts to one reused holder through Screens.recycled, to check a row
 * after it has shown a different post.
 */
package com.valbefen.lists;

import static com.valbefen.TestSupport.row;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.texts;
import static com.valbefen.lists.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.FileListActivity;
import com.valbefen.activity.MultipleImageSliderActivity;
import com.valbefen.activity.SubFolderListActivity;
import com.valbefen.adapter.FileAdapterForCompainAndRC;
import com.valbefen.adapter.FileAdapterForCreative;
import com.valbefen.getset.FilesGetSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 14: the Resource Center folders and the three kinds of folder lists. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCenterTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Opens the Resource Center from Home, checks its folders, taps one and opens its file list. */
    private static FileListActivity folder(String name) {
        SubFolderListActivity folders = Screens.open(SubFolderListActivity.class, Screens.homeTile("Resource Center"),
                R.id.rvSubFolder);
        RecyclerView grid = folders.findViewById(R.id.rvSubFolder);
        assertEquals("Resource Center", text(folders.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(Arrays.asList("Video/Audio", "Doc", "Creative", "News Link"), texts(grid, R.id.categoryName));
        // The icons follow the same order as the names above, so index i checks the folder at
        // position i; getCreatedFromResId is Robolectric's record of the resource a drawable was
        // made from.
        int[] icons = {R.drawable.ic_video_blue, R.drawable.ic_document_blue, R.drawable.ic_creative, R.drawable.ic_news_white};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(grid, i).findViewById(R.id.imgType);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The name must be one of the four asserted above; its row is found by its position in
        // that name list.
        row(grid, texts(grid, R.id.categoryName).indexOf(name)).performClick();
        return Screens.open(FileListActivity.class, TestSupport.started(folders, FileListActivity.class), R.id.rvFile);
    }

    @Test
    public void newsLinkFolderListsLinksWithTheirText() {
        FileListActivity links = folder("News Link");
        RecyclerView list = links.findViewById(R.id.rvFile);
        // The news folder holds four links; only the first row's title, URL and description are
        // checked in detail.
        assertEquals(4, count(list));
        View row = row(list, 0);
        assertEquals(Arrays.asList("Interview on youth jobs", "https://news.example.com/2026/youth-jobs-interview",
                "Coverage: interview on youth jobs. Read the full story at the source."),
                Arrays.asList(text(row, R.id.txtFileName), text(row, R.id.txtUrl), text(row, R.id.txtDescription)));
        // Tapping a link row starts an activity whose data string is the row's URL.
        row.performClick();
        assertEquals("https://news.example.com/2026/youth-jobs-interview",
                shadowOf(links).getNextStartedActivity().getDataString());
    }

    @Test
    public void creativesShowTheirAlbumAndDownloadItAll() throws Exception {
        // Storage permissions are granted before the folder opens, because the album download
        // writes image files to external storage, as checked further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        FileListActivity creatives = folder("Creative");
        RecyclerView list = creatives.findViewById(R.id.rvFile);
        assertEquals(Arrays.asList("Creative: Clean air", "Creative: Jobs now", "Creative: Farmers first"),
                texts(list, R.id.txtFileName));
        View row = row(list, 0);
        // The row is laid out again on its own so that its nested album list has child rows to
        // tap; count only reads the adapter.
        Screens.layout(row);
        RecyclerView album = row.findViewById(R.id.rvAlbum);
        assertEquals(3, count(album));
        // Tapping the second image starts the slider at position 1, with the paths of the whole
        // album in the list extra, so index 1 of that list is the tapped image.
        row(album, 1).performClick();
        Intent slider = TestSupport.started(creatives, MultipleImageSliderActivity.class);
        assertEquals(1, slider.getIntExtra("position", -1));
        assertTrue(slider.getStringArrayListExtra("list").get(1).endsWith("files/creative_03_b.png?v=1"));

        // The download button shows a progress panel that starts at 0/3 and counts finished
        // images; await polls until the panel is hidden, after which the text reads 3/3 and a
        // completion toast has appeared.
        row.findViewById(R.id.ivDownload).performClick();
        View progress = row.findViewById(R.id.llProgressLoading);
        assertEquals("0/3 Downloading", text(row, R.id.txtProgress));
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestSupport.await("the album download", () -> progress.getVisibility() == View.GONE);
        assertEquals("3/3 Downloading", text(row, R.id.txtProgress));
        assertEquals("Downloading Completed!", ShadowToast.getTextOfLatestToast());
        // Each of the three album images must be saved under the app's folder in external storage
        // as a non-empty file.
        for (String name : new String[] {"a", "b", "c"}) {
            assertTrue(name, new File(Environment.getExternalStorageDirectory(),
                    "Example Bulletin/ExampleBulletinImages/creative_03_" + name + ".png").length() > 0);
        }

        // Tapping the row itself, away from the album and the download button, opens the post's
        // main image.
        row.performClick();
        assertTrue(shadowOf(creatives).getNextStartedActivity().getDataString().endsWith("files/creative_03.png?v=1"));

        // an album image that cannot be downloaded still ends the loader, with a failure message
        FilesGetSet post = Screens.post("resource_center", "creatives", "");
        for (String name : new String[] {"creative_03_a.png", "not_on_the_server.png"}) {
            FilesGetSet.AlbumGetSet image = new FilesGetSet.AlbumGetSet();
            // The return value of startServer is used here only as the prefix of the image URL.
            image.setImage_path(TestSupport.startServer() + "files/" + name + "?v=1");
            image.setFile_org_name(name);
            post.getListAlbum().add(image);
        }
        View failing = Screens.recycled(list, new FileAdapterForCreative(new ArrayList<>(Arrays.asList(post)), creatives), 0);
        failing.findViewById(R.id.ivDownload).performClick();
        TestSupport.await("the album download", () -> failing.findViewById(R.id.llProgressLoading).getVisibility() == View.GONE);
        // With one of the two images missing, the loader still hides and the latest toast reports
        // failure.
        assertEquals("Downloading Failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherFoldersShowMediaRowsAndDownloadTheFile() {
        FileListActivity media = folder("Video/Audio");
        RecyclerView list = media.findViewById(R.id.rvFile);
        assertEquals(Arrays.asList("Audio byte on monsoon session", "Press meet recording"), texts(list, R.id.txtFileName));
        // The first row is audio and shows the audio block; the second is a video and shows the
        // normal video block.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.llAudio).getVisibility());
        View video = row(list, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.llNormalVideo).getVisibility());

        // A media row's download goes to the system DownloadManager: exactly one request is
        // queued, for this row's file, and a start toast appears.
        video.findViewById(R.id.ivDownload).performClick();
        DownloadManager downloads = (DownloadManager) media.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("files/rc_video_01.avi?v=1"));
        assertEquals(1, queued.getCount());
        assertEquals("Downloading Started!", ShadowToast.getTextOfLatestToast());

        // in a reused row, a link without a video id shows the logo, and a creative without a thumbnail its block
        FileAdapterForCompainAndRC adapter = new FileAdapterForCompainAndRC(new ArrayList<>(Arrays.asList(
                Screens.post("campaign", "", "https://www.youtube.com/watch?v=Zr4nW1yXkPe"),
                Screens.post("campaign", "", "https://youtu.be/Zr4nW1yXkPe"),
                Screens.post("resource_center", "creatives", ""))), media);
        // Binding positions 0 and then 1 on one holder mimics a row reused while scrolling; await
        // waits for the thumbnail to be set, since it is not yet there when the bind returns.
        ImageView thumbnail = Screens.recycled(list, adapter, 0, 1).findViewById(R.id.imgThum);
        TestSupport.await("the logo", () -> thumbnail.getDrawable() != null);
        // A second holder, bound at position 0 and then at the creative post, must end with the
        // creative block shown and the video thumbnail block gone, whatever position 0 set.
        View creative = Screens.recycled(list, adapter, 0, 2);
        assertEquals(View.VISIBLE, creative.findViewById(R.id.llCreative).getVisibility());
        assertEquals(View.GONE, creative.findViewById(R.id.llVideoThum).getVisibility());
    }
}
