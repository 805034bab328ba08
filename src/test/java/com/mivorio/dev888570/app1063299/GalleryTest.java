/*
 * Runs every test once for each of three galleries, driving each gallery's real activity under
 * Robolectric. Resources and assets are looked up by the gallery's name prefix and asset folder,
 * so one body of tests fits all three. A fake media store stands in for the system's. setUp clears
 * static state that would leak between tests: the file provider's root cache and Glide's engine.
 * tearDown puts the static picker flag back. The tests cover pages, captions, sharing, the
 * wallpaper routes and their permission flow, device limits and Up navigation.
 */
package com.mivorio.dev888570.app1063299;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** What each of the three galleries does, run through each gallery's own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Each row gives the resource prefix, the asset subfolder and the activity class; "{0}" labels
     * each run with its prefix.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] {
                {"Gallery224948", "gallery_0", Gallery224948_Content.class},
                {"Photogallery_1579077922_79b9e88560", "gallery_1", Photogallery_1579077922_79b9e88560_Content.class},
                {"Photogallery_1579077933_f5864df3ce", "gallery_2", Photogallery_1579077933_f5864df3ce_Content.class},
        });
    }

    private final String name;
    private final String folder;
    private final Class<? extends MivorioActivity> galleryClass;

    public GalleryTest(String name, String folder, Class<? extends MivorioActivity> galleryClass) {
        this.name = name;
        // Assets sit under the prefix and subfolder, e.g. "Gallery224948/gallery_0/", so
        // asset("x.jpg") opens "Gallery224948/gallery_0/x.jpg".
        this.folder = name + "/" + folder + "/";
        this.galleryClass = galleryClass;
    }

    private LegacyMediaStore mediaStore;

    @Before
    public void setUp() {
        // The file provider keeps its roots in a static map, and each test has its own files folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Registered under the real media authority so the gallery's inserts and lookups land
        // here; kept in a field so tests can seed rows and read what was stored.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // Glide keeps its engine in a static, while Robolectric drops the main looper's messages
        // between tests: a load whose completion an earlier test left there would never end, and
        // a load of the same photo here would wait on it. Each test starts with a new Glide.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    @After
    public void tearDown() {
        // The flag is static and one test turns it on, so it is reset here to keep later tests on
        // the default route.
        WallpaperFallback.pickerEnabled = false;
    }

    private String[] array(String suffix) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Builds the array name from the prefix, e.g. "Gallery224948" + "_photo_files"; a missing
        // name gives id 0, and getStringArray then throws Resources.NotFoundException.
        return res.getStringArray(res.getIdentifier(name + suffix, "array", RuntimeEnvironment.getApplication().getPackageName()));
    }

    private ActivityController<? extends MivorioActivity> start(Intent intent) {
        // setup() takes the activity through create to resume, so the pager, its pages and the
        // options menu exist when a test reads them.
        return Robolectric.buildActivity(galleryClass, intent).setup();
    }

    private static PhotoViewPager pager(MivorioActivity gallery) {
        return (PhotoViewPager) gallery.findViewById(R.id.pager);
    }

    private static View page(MivorioActivity gallery, int position) {
        PhotoViewPager pager = pager(gallery);
        // Reads the view of the fragment that the adapter gives for the position; the tests ask
        // only for pages the pager has already built, such as the current page and its neighbour.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static boolean captionShown(MivorioActivity gallery, int position) {
        return page(gallery, position).findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    /** Long-presses the current photo and counts the entries of the context menu that opens. */
    private static int contextMenuEntries(MivorioActivity gallery) {
        // The page registers its photo for a context menu, so a handled long press opens that menu
        // as a framework dialog, read back as the latest dialog.
        assertTrue(page(gallery, pager(gallery).getCurrentItem()).findViewById(R.id.photo).performLongClick());
        return ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount();
    }

    private byte[] asset(String file) throws Exception {
        return read(RuntimeEnvironment.getApplication().getAssets().open(folder + file));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Intent chooserTarget(MivorioActivity gallery, String action) {
        // Takes the oldest start not yet read, so successive calls step through the starts in
        // order.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT; the action is checked on that inner
        // intent.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    @Test
    public void showsEachPhotoWithItsTitleAndCaption() throws Exception {
        MivorioActivity gallery = start(null).get();
        assertEquals(gallery.getString(gallery.getResources().getIdentifier(name + "_activity_title", "string", gallery.getPackageName())),
                gallery.getSupportActionBar().getTitle());
        assertEquals(array("_photo_files").length, pager(gallery).getAdapter().getCount());
        assertEquals(0, pager(gallery).getCurrentItem());

        View page = page(gallery, 0);
        assertEquals(array("_photo_titles")[0], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array("_photo_captions")[0], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Glide loads off the main thread and posts its result, so the loop sleeps and drains the
        // main looper up to 500 times, about five seconds, until the drawable is set.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // Integer division makes this a 3:2 check: a 600-pixel-wide bitmap must be 400 high.
        assertEquals(bitmap.getWidth() * 2 / 3, bitmap.getHeight());

        // Two entries on a device that can set wallpapers; the Amazon-manufacturer test expects
        // one.
        assertEquals(2, contextMenuEntries(gallery));
    }

    @Test
    public void opensOnThePageThatIndexPositionNames() {
        Intent intent = new Intent().putExtra("index_position", 1);
        assertEquals(1, pager(start(intent).get()).getCurrentItem());
        // An index of -1 is not honoured: the pager stays on the first page.
        assertEquals(0, pager(start(new Intent().putExtra("index_position", -1)).get()).getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        ActivityController<? extends MivorioActivity> controller = start(null);
        MivorioActivity gallery = controller.get();
        // Captions start shown on the first page and its neighbour.
        assertTrue(captionShown(gallery, 0) && captionShown(gallery, 1));

        // The toggle reaches every built page, not just the current one.
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.captions));
        assertFalse(captionShown(gallery, 0));
        assertFalse(captionShown(gallery, 1));

        // recreate() saves and restores the activity, so the hidden state must come back from
        // saved state.
        gallery = controller.recreate().get();
        assertFalse(captionShown(gallery, 0));
        pager(gallery).setCurrentItem(1, false);
        assertFalse(captionShown(gallery, 1));

        shadowOf(gallery).clickMenuItem(R.id.captions);
        assertTrue(captionShown(gallery, 1));
        assertTrue(captionShown(gallery, 0));
    }

    @Test
    public void savedStateWithoutTheCaptionKeyShowsCaptions() {
        // An empty saved bundle has no caption key, and the gallery must then fall back to showing
        // captions.
        MivorioActivity gallery = Robolectric.buildActivity(galleryClass).setup(new Bundle()).get();
        assertTrue(captionShown(gallery, 0));
    }

    @Test
    public void scrollingPastTheLastPageIsIgnored() {
        MivorioActivity gallery = start(null).get();
        int last = pager(gallery).getAdapter().getCount() - 1;
        pager(gallery).setCurrentItem(last, false);
        ((ViewPager.OnPageChangeListener) gallery).onPageScrolled(last, 0f, 0);
        assertEquals(last, pager(gallery).getCurrentItem());
    }

    @Test
    public void sharesTheCurrentPhotoFromTheOptionsAndContextMenus() throws Exception {
        // Starting on page 1 makes the shared photo the second file.
        MivorioActivity gallery = start(new Intent().putExtra("index_position", 1)).get();
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.share));
        Intent send = chooserTarget(gallery, Intent.ACTION_SEND);
        assertEquals("image/*", send.getType());
        // Without this flag the receiving app could not read the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority is the package name plus ".provider", the file provider's.
        assertEquals(gallery.getPackageName() + ".provider", stream.getAuthority());
        // The bytes served through the provider must equal the asset's, so the shared copy is byte
        // for byte.
        assertArrayEquals(asset(array("_photo_files")[1]), read(gallery.getContentResolver().openInputStream(stream)));

        RoboMenuItem share = new RoboMenuItem(0);
        // The gallery takes group 3 as share, as group 1 is taken as wallpaper further down.
        share.setGroupId(3);
        assertTrue(gallery.onContextItemSelected(share));
        chooserTarget(gallery, Intent.ACTION_SEND);

        // When the copy can't be written, neither menu starts anything.
        File files = gallery.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // Replacing the files folder with a plain file makes writing the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.share));
        assertTrue(gallery.onContextItemSelected(share));
        // Each start would queue an intent, so one null shows that neither menu started anything.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    private static File picture(String name) {
        // The folder under public Pictures where the gallery writes its wallpaper copies.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "frases sabias con im\u00e1genes/" + name);
    }

    /**
     * The media store as apps that target API 28 see it, where a row names its file's path.
     * Robolectric's own refuses such rows, as Android does for apps with scoped storage.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Stored file paths in insertion order; a path's row id is its index plus one.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // Answers only a lookup by path in args[0]: a known path gives one row whose _ID is
            // its index plus one, an unknown path an empty cursor.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new id is the new list size, so after one seeded path the next insert gets id 2.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void setsTheCurrentPhotoAsWallpaperThroughTheSetAsChooser() throws Exception {
        // With the permission already granted, the gallery writes the copy without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media scanner has a row for an earlier copy, and the next one gets a new row.
        mediaStore.paths.add(picture("wallpaper.jpg").getAbsolutePath());
        MivorioActivity gallery = start(new Intent().putExtra("index_position", 1)).get();
        String file = array("_photo_files")[1];
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper));

        assertArrayEquals(asset(file), read(new FileInputStream(picture("wallpaper.jpg"))));
        Intent attach = chooserTarget(gallery, Intent.ACTION_ATTACH_DATA);
        // Id 1 is the seeded row, so a path the store already knows keeps its row rather than
        // getting a second one.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
        assertEquals("image/*", attach.getType());

        // From the context menu, the next copy takes the next free name.
        RoboMenuItem wallpaper = new RoboMenuItem(0);
        wallpaper.setGroupId(1);
        assertTrue(gallery.onContextItemSelected(wallpaper));
        // wallpaper.jpg now exists, so the copy takes the first free numbered name.
        assertTrue(picture("wallpaper1.jpg").exists());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), chooserTarget(gallery, Intent.ACTION_ATTACH_DATA).getData());
        // The new copy was inserted as the second row, matching id 2 above.
        assertEquals(picture("wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(1));
    }

    @Test
    public void asksForStoragePermissionAndGoesOnOnlyWhenGranted() {
        MivorioActivity gallery = start(null).get();
        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        // Empties the queue of started activities, so the null check below sees only what the
        // results start.
        shadowOf(gallery).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // The gallery asks for storage with request code 2, and its result handler listens for
        // that code.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty result array, as when the request is cancelled, must count as a denial too.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(picture("wallpaper.jpg").exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted before this result, so going on reaches the chooser.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        chooserTarget(gallery, Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void theRationaleDialogRequestsOnlyFromItsPositiveButton() {
        MivorioActivity gallery = start(null).get();
        // With a rationale due, the gallery shows a dialog first instead of requesting.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so any work the click posts has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserTheAssetBecomesTheWallpaperAndTheChangeIsToastedOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts of intents that nothing resolves now throw ActivityNotFoundException, so the
        // chooser finds no app and the gallery sets the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MivorioActivity gallery = start(null).get();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(gallery);
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet: it waits for the wallpaper-changed broadcast.
        assertNull(ShadowToast.getLatestToast());

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts must give a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBuildWithTheWallpaperPickerOpensItWhenNoAppTakesTheChooser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName picker = new ComponentName("android", "WallpaperPicker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        // A picker that resolves ACTION_SET_WALLPAPER with the default category, so it can be
        // started while activities are checked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);
        // Turns on the picker route; tearDown turns it off.
        WallpaperFallback.pickerEnabled = true;
        MivorioActivity gallery = start(null).get();

        shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        // No bitmap was set, so the picker replaced the gallery's own setting of the photo.
        assertNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void devicesWithoutWallpaperGetNoWallpaperEntries() {
        // This manufacturer makes DeviceUtils report wallpapers as unsupported.
        ShadowBuild.setManufacturer("Amazon");
        MivorioActivity gallery = start(null).get();
        Menu options = shadowOf(gallery).getOptionsMenu();
        assertNull(options.findItem(R.id.set_as_wallpaper));
        assertNotNull(options.findItem(R.id.share));
        // Only the share entry is left in the context menu.
        assertEquals(1, contextMenuEntries(gallery));
    }

    @Test
    public void upLeadsBackToTheLauncher() {
        MivorioActivity gallery = start(null).get();
        // Up shows only when the launcher's class list names this gallery.
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // AppCompat hands the home item to onSupportNavigateUp when Up is shown, which starts the
        // launcher and finishes the gallery.
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        assertEquals(new ComponentName(gallery, Activity000.class), shadowOf(gallery).getNextStartedActivity().getComponent());
        assertTrue(gallery.isFinishing());
    }
}
