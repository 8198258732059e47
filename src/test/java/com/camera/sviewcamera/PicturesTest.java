/*
 * Tests saving pictures and listing them from SViewActivity's PIC_PATH folder. Each test starts
 * with an emptied folder and a MediaStoreProvider that records inserted rows, so a capture can be
 * checked on disk, in the inserted _data value and through the thumbnail on btn_openPic. Most
 * tests grant storage before launch; the last one answers permission requests by hand.
 */
package com.camera.sviewcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageButton;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PicturesTest extends CameraTestCase {
    File folder;

    /**
     * The phone's media store as it serves an app that targets SDK 27, which may give the _data
     * column. Robolectric's own refuses it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so tests can read what the activity inserted; pictureFolder clears it so rows
         * don't carry over between tests.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The id is the 1-based row count, so the first insert gives .../1.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries get no cursor.
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void pictureFolder() {
        MediaStoreProvider.inserted.clear();
        // Registered before launch so the activity's inserts reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // PIC_PATH is fixed when the class loads, so it may name an earlier test's storage
        folder = new File((String) ReflectionHelpers.getStaticField(SViewActivity.class, "PIC_PATH"));
        folder.mkdirs();
        // Removes pictures left by earlier tests so the file counts start at zero.
        for (File file : folder.listFiles()) file.delete();
    }

    File picture(String name, int width, long modified) throws Exception {
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank JPEG width*3/4 high: 48 gives 48x36, 1280 gives 1280x960.
            Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Modified time, not name, orders the pictures: a.jpg, b.jpg and c.jpg get middle, newest
        // and oldest times, so name order cannot pass.
        file.setLastModified(modified);
        return file;
    }

    int thumbnailWidth() {
        // Assumes the button's drawable is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageButton) activity.findViewById(R.id.btn_openPic)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void captureSavesTheNextFrameAndShowsItsThumbnail() throws Exception {
        grantStorage();
        startCamera();
        launch("SVCAM-12");
        waitForNewFrames();
        activity.findViewById(R.id.btn_takepicture).performClick();
        assertEquals(activity.getString(R.string.toast_text_start_takepic), ShadowToast.getTextOfLatestToast());

        // Unlike the start toast, the end toast is awaited, since saving happens on a later frame.
        waitFor(() -> activity.getString(R.string.toast_text_end_takepic).equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        assertEquals(1280, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals(saved[0].getAbsolutePath(), MediaStoreProvider.inserted.get(0).getAsString("_data"));
        assertTrue(thumbnailWidth() < 100); // a sampled thumbnail of the 1280-wide picture
    }

    @Test
    public void theNewestPictureIsTheThumbnailAtStart() throws Exception {
        grantStorage();
        picture("old.jpg", 1280, 1_000_000_000_000L);
        // A width of exactly 48 tells this picture from the older 1280-wide one, which would show
        // sampled down.
        picture("new.jpg", 48, 2_000_000_000_000L);
        launch("SVCAM-51");
        assertEquals(48, thumbnailWidth());
    }

    @Test
    public void picturesAreListedNewestFirst() throws Exception {
        grantStorage();
        File middle = picture("a.jpg", 8, 3_000_000_000L);
        File newest = picture("b.jpg", 8, 4_000_000_000_000L);
        File oldest = picture("c.jpg", 8, 1_000L);
        launch("SVCAM-51");
        assertEquals(newest.getPath(), activity.getLastCaptureFile());
        List<String> list = ReflectionHelpers.getField(activity, "list");
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), oldest.getPath()), list);
    }

    /** Answers the activity's pending permission request, as the phone's dialog does. */
    void answerPermissionRequest(int result) {
        // A grant also updates the shadow application, so later permission checks see it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // A single result is given, so this fits requests for one permission; the reflective
        // dispatchRequestPermissionsResult call makes the activity's result callback run with that
        // request code.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void aDeniedStoragePermissionClosesTheActivity() {
        launch("SVCAM-51");
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED); // read, asked in onCreate
        activity.findViewById(R.id.btn_takepicture).performClick();
        // With storage not granted, a picture click is expected to ask for write permission;
        // denying it finishes the activity.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }
}
