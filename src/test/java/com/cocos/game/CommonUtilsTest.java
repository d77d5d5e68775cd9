/*
 * Drives the photo bridge in CommonUtils from start to finish under Robolectric. A fake media
 * store provider maps content URIs to files in a temporary folder. Each test calls selectPhoto or
 * takePhoto on the running game activity, answers the permission request and the started
 * activities with shadow results, and then reads what the game received through GameLog.
 * assertSent expects exactly one script carrying the expected function, the expected path and a
 * non-empty Base64 body, then clears the log so the next step starts empty.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    /**
     * Options with cropping off and both clip sizes set to zero.
     */
    private static final String NO_CLIP = "{\"needClip\":0,\"clipX\":0,\"clipY\":0}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity game;
    private MediaProvider media;

    @Before
    public void startGame() {
        // Registered under the media store authority before the activity starts, so queries on
        // MediaStore URIs during the test reach this provider.
        media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
        // insert names its files inside this folder, which the TemporaryFolder rule deletes after
        // each test.
        media.folder = folder.getRoot();
        // setup runs create, start and resume, so onCreate has already set the static contexts
        // before any test body runs.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void albumAsksForStorageThenPicksAndSendsThePhoto() throws Exception {
        // Without storage permission the call first asks for both storage permissions. grant
        // answers that request, and only then does the album picker appear.
        CommonUtils.selectPhoto(NO_CLIP);
        grant(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CommonUtils.REQUEST_CODE_ALBUM, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A cancelled pick sends nothing to the game.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(GameLog.scripts().isEmpty());

        // The apostrophe in the name checks that the path is escaped as \' inside the
        // single-quoted script argument.
        File photo = image("it's.jpg");
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(photo)));
        assertSent("onPickImageArrive", photo.getPath().replace("'", "\\'"));

        // A detailed photo still over 100 KB at quality 0 is sent at that quality.
        File big = image("big.jpg", 1700);
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(big)));
        assertSent("onPickImageArrive", big.getPath());

        // No path for the photo: its app has no provider, or a provider without a data column.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gone/1")));
        // The authority above has no provider, so the path arrives as the text null. assertSent
        // still requires a non-empty Base64 part.
        assertSent("onPickImageArrive", "null");
        // PhotosProvider returns only a display-name column, so no file path can be read from its
        // rows.
        Robolectric.buildContentProvider(PhotosProvider.class).create("com.example.photos");
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
        assertSent("onPickImageArrive", "null");
    }

    @Test
    public void albumWithClipCropsThenSendsTheCroppedPhoto() throws Exception {
        // Permissions are granted up front, so selectPhoto opens the picker directly with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CommonUtils.albumPermissions);
        // clipX and clipY should reappear as the crop intent's outputX and outputY extras.
        CommonUtils.selectPhoto("{\"needClip\":1,\"clipX\":300,\"clipY\":200}");
        IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        Uri picked = media.add(image("picked.jpg"));
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // With needClip set to 1, the pick result does not go to the game; a crop activity is
        // started on the picked URI instead.
        IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CommonUtils.REQUEST_CODE_CROP, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        assertEquals(200, crop.intent.getIntExtra("outputY", 0));
        // Nothing has reached the game yet, because the script is sent only after the crop.
        assertTrue(GameLog.scripts().isEmpty());
        // The crop writes to a new output row. The write-grant flag and the ClipData carrying the
        // same URI let the crop app write there.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        assertEquals(output, crop.intent.getClipData().getItemAt(0).getUri());

        // media.path gives the file the output row was inserted for, DISPLAY_NAME plus .jpg. The
        // test writes an image to it, as a crop app would.
        File cropped = image(media.path(output));
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertSent("onImageArrive", cropped.getPath());
    }

    @Test
    public void cameraAsksForCameraTooThenSendsTheShotWithAndWithoutCrop() throws Exception {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        CommonUtils.takePhoto(NO_CLIP);
        grant(CommonUtils.cameraPermissions);
        IntentForResult capture = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CommonUtils.REQUEST_CODE_CAMERA, capture.requestCode);
        // The capture intent's EXTRA_OUTPUT is a row created through insert. The test writes the
        // shot to that row's file, as a camera app would.
        File shot = image(media.path(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The camera returns no data intent, so the shot can only be found through the output URI.
        shadowOf(game).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertSent("onPickImageArrive", shot.getPath());

        // Permissions are still granted, so no second request appears. needClip is set without
        // clip sizes.
        CommonUtils.takePhoto("{\"needClip\":1}");
        capture = shadowOf(game).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shot = image(media.path(output));
        shadowOf(game).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CommonUtils.REQUEST_CODE_CROP, crop.requestCode);
        // The crop writes back onto the same row the camera filled.
        assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // With no clipX or clipY in the options, the crop intent carries no outputX extra.
        assertFalse(crop.intent.hasExtra("outputX"));
        // The result intent is empty, so the cropped image has to be read from the output URI
        // rather than from the returned data.
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertSent("onImageArrive", shot.getPath());
    }

    @Test
    public void imageToBase64EncodesTheFileBytes() throws Exception {
        File file = image("photo.jpg");

        String encoded = CommonUtils.imageToBase64(file.getPath());

        // The Base64 text decodes to the file's exact bytes, not to a re-encoded image.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Base64.decode(encoded, Base64.DEFAULT));
        // An empty path gives null.
        assertNull(CommonUtils.imageToBase64(""));
    }

    /** Checks the permissions the game asked for, grants them and hands the result to the game. */
    private void grant(String[] expected) {
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(1002, asked.requestCode);
        assertArrayEquals(expected, asked.requestedPermissions);
        // Under Robolectric the permission request also shows up as a started activity with the
        // same code. Nothing else may have started yet, so the picker must come only after the
        // grant.
        assertEquals(1002, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // Permissions are granted in the shadow application before the callback, so later
        // permission checks pass. The callback then goes through AppActivity, as Android would
        // deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as granted.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    private void assertSent(String function, String path) throws InterruptedException {
        List<String> scripts = GameLog.scripts();
        assertEquals(1, scripts.size());
        // The expected script is window['FMJava'].function('path', 'base64').
        String prefix = "window['FMJava']." + function + "('" + path + "', '";
        assertTrue(scripts.get(0), scripts.get(0).startsWith(prefix));
        // Dropping the last two characters removes the closing quote and parenthesis, leaving only
        // the Base64 text.
        String base64 = scripts.get(0).substring(prefix.length(), scripts.get(0).length() - 2);
        assertTrue(Base64.decode(base64, Base64.DEFAULT).length > 0);
        // Clearing ShadowLog empties the evalString log, so the next assertSent sees only its own
        // script.
        ShadowLog.clear();
    }

    private File image(String name) throws IOException {
        // 16 by 16 pixels, which is small enough that the photo is not compressed further.
        return image(name, 16);
    }

    /** Writes a square JPEG of random pixels, which compress as badly as a detailed photo. */
    private File image(String name, int size) throws IOException {
        // Only the last name segment is kept, so a full path from media.path still lands in the
        // temporary folder.
        File file = new File(folder.getRoot(), new File(name).getName());
        int[] pixels = new int[size * size];
        // Seeded with the size, so a given size produces the same pixels on every run.
        Random random = new Random(size);
        // Alpha is forced to ff and the RGB is random, so every pixel is opaque.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** A photos app's provider: its rows have a name but no file path. */
    public static class PhotosProvider extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only query is overridden, so add and insert still behave as in MediaProvider.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
            // Returns one row for any URI, holding the URI's last path segment as its name.
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }
    }

    /** The phone's media store: each image row knows its file's path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps row URI to file path. Row ids are size plus one, so the first file gets id 1 and
         * the second gets id 2; ids never repeat, since nothing is ever removed.
         */
        final Map<Uri, String> paths = new HashMap<>();
        File folder;

        Uri add(File file) {
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() + 1);
            paths.put(row, file.getPath());
            return row;
        }

        String path(Uri row) {
            return paths.get(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The uri argument is ignored. The file name is DISPLAY_NAME plus .jpg inside folder,
            // and the file itself is not created here.
            return add(new File(folder, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) + ".jpg"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // An unknown URI gives an empty cursor that still has the DATA column, not null.
            if (paths.containsKey(uri)) cursor.addRow(new Object[] {paths.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
