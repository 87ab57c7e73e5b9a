/*
 * Drives the profile-editing screen, reached from Home's drawer, against the test server. It
 * checks that edits reach the server's users table, the session and the drawer, and that blank or
 * conflicting input is refused with stored data unchanged. Each test signs a fresh user in through
 * openAs, which also keeps the Home activity in home so later checks can read the drawer. The
 * photo tests go through the photo-source chooser with the Steps helpers and write a generated
 * JPEG where the gallery or camera would. They pass each activity result back by hand, because
 * Robolectric only records started activities and never runs them.
 */
package com.valbefen.profile;

import static com.valbefen.TestSupport.error;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.mit.mitspermissions.MitsPermissionActivity;
import com.squareup.picasso.PicassoProvider;
import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.CropActivity;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.UpdateProfileActivity;
import com.valbefen.utils.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

/** Jobs 9 and 10: the drawer's "edit profile" form, with a photo from the gallery or camera, cropped. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {
    /**
     * Each test builds SessionManager from this application, both to sign in and to read back what
     * the screen saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openAs and read after saving to check that the drawer's name and photo were refreshed
     * while Home stayed alive behind the profile screen.
     */
    private HomeActivityNew home;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void picasso() {
        // Picasso gets its context from this content provider, so it is registered before each
        // test under the authority the app uses; otherwise the drawer photo load could not run.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valbefen.com.squareup.picasso");
    }

    /** Signs a new user in, opens Home and its drawer's "edit profile". */
    private UpdateProfileActivity openAs(String email, String phone) throws Exception {
        // The server's JSON for the new account carries its id and full name; the tests below
        // expect the default name to be "New Reporter".
        JSONObject user = TestSupport.newUser(email, phone);
        // Writing the session directly skips the login screen, so Home opens already signed in
        // with this user's id, email and phone.
        new SessionManager(app).createLoginSession(user.getString("id"), email, user.getString("fullname"), phone, "2", "");
        home = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        // The edit entry lives in Home's drawer; the click makes Home start UpdateProfileActivity,
        // which TestSupport.next returns as a built activity.
        home.findViewById(R.id.txtEditProfile).performClick();
        return TestSupport.next(home, UpdateProfileActivity.class);
    }

    /** A 120x80 JPEG written to the stream. */
    private static void photo(OutputStream out) throws Exception {
        // A 120x80 single-colour bitmap is small but decodable and not square, which gives the
        // crop a real image to work on.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // try-with-resources closes the caller's stream and so flushes the JPEG before the file or
        // content URI is read; callers hand over a freshly opened stream and do not touch it
        // afterwards.
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    @Test
    public void prefilledProfileIsSavedAndDrawerRefreshed() throws Exception {
        UpdateProfileActivity a = openAs("nisha.profile@example.com", "9000000801");
        // The form opens filled from the session and the server: the default name, the sign-in
        // email and phone.
        assertEquals("New Reporter", text(a, R.id.edtFullName));
        assertEquals("nisha.profile@example.com", text(a, R.id.edtEmail));
        assertEquals("9000000801", text(a, R.id.edtPhone));

        type(a, R.id.edtFullName, "Nisha Verma");
        type(a, R.id.edtPosition, "Editor");
        a.findViewById(R.id.txtUpdateProfile).performClick();
        // The save is confirmed through Home's drawer, polled until it shows the new name, so this
        // step checks that saving also refreshes the screen underneath.
        TestSupport.await("the drawer name", () -> text(home, R.id.txtUserName).equals("Nisha Verma"));

        JSONObject user = TestSupport.storedRow("users", "email", "nisha.profile@example.com");
        assertEquals("Nisha Verma", user.getString("fullname"));
        assertEquals("Editor", user.getString("position"));
        // Position goes both to the server row and into the session.
        assertEquals("Editor", new SessionManager(app).getPosition());
    }

    @Test
    public void emptyNameThenTakenPhoneRefused() throws Exception {
        UpdateProfileActivity a = openAs("taken.profile@example.com", "9000000805");
        // A lone space still counts as empty, so the name is trimmed before it is checked; the
        // error is read right after the click, with no waiting.
        type(a, R.id.edtFullName, " ");
        a.findViewById(R.id.txtUpdateProfile).performClick();
        assertEquals(a.getString(R.string.empty_firstname), error(a, R.id.inputFullName));

        type(a, R.id.edtFullName, "Taken Phone");
        // This number already belongs to another account on the test server, so the server refuses
        // the update and the screen shows its message in a Snackbar.
        type(a, R.id.edtPhone, "9876543210");
        a.findViewById(R.id.txtUpdateProfile).performClick();
        // The loading overlay is hidden once the server's answer has been handled, which is the
        // point at which the Snackbar text can be read.
        TestSupport.await("the server's answer", () -> a.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        assertEquals("This mobile number is already registered",
                text(a, com.google.android.material.R.id.snackbar_text));
        // Neither the session nor the server row changed: the name is still the default and the
        // phone is still the original.
        assertEquals("New Reporter", new SessionManager(app).getUserName());
        assertEquals("9000000805", TestSupport.storedRow("users", "email", "taken.profile@example.com").getString("phone"));
    }

    @Test
    public void galleryPhotoIsCroppedAndUploaded() throws Exception {
        UpdateProfileActivity a = openAs("photo.profile@example.com", "9000000802");
        // refusedPermissionShowsToast leaves this step out, and its click lands on the permission
        // screen instead of the chooser.
        Steps.allow();
        // Index 1 picks the library entry; cameraPhotoGoesToTheCropScreen uses index 0 for the
        // camera.
        Steps.choose(a, R.id.ivUpdateProfile, 1); // "Choose From Library"
        File picked = new File(a.getExternalCacheDir(), "portrait.jpg");
        photo(new java.io.FileOutputStream(picked));
        // The picked file's URI is returned as the gallery result, and the screen answers by
        // starting CropActivity for a result.
        Steps.answer(a, Uri.fromFile(picked));

        // The same crop request intent builds both crop attempts below, so the second starts from
        // the same input as the failed one.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        File blocker = new File(Environment.getExternalStorageDirectory(), "CongressSandesh");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile()); // a file where the crop's folder belongs: storage it cannot write to
        // This first attempt finishes with a toast, and its result is never passed back to the
        // profile screen.
        CropActivity failed = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        failed.findViewById(R.id.btnCrop).performClick();
        TestSupport.await("the failed crop", failed::isFinishing);
        assertEquals("Cropped image could not be saved!", ShadowToast.getTextOfLatestToast());
        // With the blocking file gone, the second attempt can create its folder and save.
        assertTrue(blocker.delete());
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btnCrop).performClick();
        TestSupport.await("the crop", cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result intent is handed to the profile screen by hand, as it would arrive
        // from a real finished activity.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        a.findViewById(R.id.txtUpdateProfile).performClick();
        TestSupport.await("the upload", () -> new SessionManager(app).getProfileImage().length() > 0);
        // "_CROP_" in the stored name shows that the uploaded file is the cropped output, not the
        // picked original.
        assertTrue(TestSupport.storedRow("users", "email", "photo.profile@example.com").getString("profile_pic")
                .contains("_CROP_"));
        ImageView drawerPhoto = home.findViewById(R.id.ivUser);
        // Picasso delivers its result on the main looper, so the looper is advanced in 100 ms
        // steps until the drawer holds Picasso's drawable, matched by its simple class name.
        TestSupport.await("the drawer photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return drawerPhoto.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void cameraPhotoGoesToTheCropScreen() throws Exception {
        UpdateProfileActivity a = openAs("camera.profile@example.com", "9000000804");
        // FileProvider is built from the manifest's provider info with its meta-data, so its path
        // configuration is read and the camera's output URI can be made and opened for writing.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .getProviderInfo(new ComponentName(app, FileProvider.class), PackageManager.GET_META_DATA));
        // An invented camera activity with an IMAGE_CAPTURE filter in the default category lets
        // the capture intent resolve in Robolectric's package manager.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        Steps.allow();
        Steps.choose(a, R.id.ivUpdateProfile, 0); // "Take Photo"

        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // The camera is told where to write through EXTRA_OUTPUT, so the test writes the JPEG
        // there itself and returns RESULT_OK with no data intent.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(app.getContentResolver().openOutputStream(output));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // After the camera result the screen starts CropActivity directly, passing a local
        // imagePath that must point to a non-empty file.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(new File(crop.getStringExtra("imagePath")).length() > 0);
        // Given that path, the cropper stays open, unlike the failed crop in
        // galleryPhotoIsCroppedAndUploaded, which finishes.
        assertFalse(Robolectric.buildActivity(CropActivity.class, crop).setup().get().isFinishing());
    }

    @Test
    public void refusedPermissionShowsToast() throws Exception {
        UpdateProfileActivity a = openAs("deny.profile@example.com", "9000000803");
        // With no permissions granted, the photo click opens the permission screen rather than the
        // chooser.
        a.findViewById(R.id.ivUpdateProfile).performClick();
        MitsPermissionActivity ask = TestSupport.next(a, MitsPermissionActivity.class);
        int denied = PackageManager.PERMISSION_DENIED;
        // Every permission in Steps.PERMISSIONS is answered as denied, under request code 10.
        ask.onRequestPermissionsResult(10, Steps.PERMISSIONS, new int[]{denied, denied, denied});
        assertEquals("Permission Denied In checkPermission ", ShadowToast.getTextOfLatestToast());
        // With no dialog shown, the refusal ends at the toast and the photo chooser never opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
