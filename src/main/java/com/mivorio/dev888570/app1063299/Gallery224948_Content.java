/*
 * Shows the bundled asset photos as swipeable pages, with an optional caption on each, and lets
 * the user share the current photo or set it as wallpaper. A ViewPager uses PhotoPagerAdapter,
 * which builds one PhotoViewerFragment per entry of the photo file, title and caption string
 * arrays. The adapter keeps weak references so the activity can reach fragments that are still
 * alive. Caption visibility is one activity-level flag: it is applied to pages as they scroll into
 * view, toggled from the options menu and saved across recreation. Sharing copies the asset into
 * private storage and sends it through a FileProvider URI. Setting a wallpaper first checks
 * storage permission, then either streams the asset to WallpaperManager on old API levels or
 * exports it to the public Pictures folder, registers it in MediaStore and offers an attach-data
 * chooser; a wallpaper-changed receiver confirms direct sets with a toast.
 */
package com.mivorio.dev888570.app1063299;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery224948_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    /**
     * Never changed here, so onCreate always tries to open the pager at the page index passed in
     * the launching intent.
     */
    private boolean restoreIndex = true;
    /**
     * Read once when the activity is constructed; when false, both menus drop their wallpaper
     * entries and every wallpaper method returns at once.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * Only a starting value: onCreate and onRestoreInstanceState overwrite it from saved state
     * under the "CaptionState" key.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by WallpaperReceiver
     * after its toast, or at once if the stream cannot be opened. Chooser-based wallpaper changes
     * therefore get no toast from this activity.
     */
    private boolean wallpaperPending = false;
    private AppSettings appSettings = null;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver stays registered for the
        // activity's whole lifetime, not just while it is visible.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

        @Override
        public String[] getParentClassNamesArray() {
            return getResources().getStringArray(R.array.activity_000_classes);
        }

        @Override
        protected boolean isToolbarEnabled() {
            return true;
        }

        @Override
        protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        int theme = super.getDetailOverridesResId();

        // Each unpinned detail style is swapped for its pinned counterpart, so this screen always
        // gets a pinned variant; any other style passes through unchanged.
        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (theme == R.style.DetailOverrides_UnpinnedNoImage)
            theme = R.style.DetailOverrides_PinnedNoImage;

        return theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery224948_activity_title);

        // On recreation the saved flag wins (default true if the key is missing); on a fresh start
        // the class default applies.
        captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault);
        appSettings = AppSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts a 16dp gap between pages to pixels for this screen, e.g. 32px at a density of
        // 2.0.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The extra "index_position" picks the starting page without animation; if the extra is
        // absent or -1, the pager stays on page 0.
        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        LinearLayout ad = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, ad, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout ad = findViewById(R.id.contentAdLayout);
        // Repeats the banner load from onCreate into the same container when the base class
        // signals a delayed ad load.
        AdBannerLoader.load(this, ad, AdConfig.Placement.CONTENT);
    }

    int lastPosition = -1;

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, both the current page and the one to its right get the current
            // caption state, so a page sliding into view already matches. Position+1 past the last
            // page is dropped by the range check in updateFragmentCaptions.
            updateFragmentCaptions(position, captionsVisible, false);
            updateFragmentCaptions(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Supplies pages from the string arrays and records each instantiated fragment by position, so
     * the caption toggle can update pages that are off screen but still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The file array alone sets the page count; the title and caption arrays are read at
            // the same index and must be at least as long.
            return getResources().getStringArray(R.array.Gallery224948_photo_files).length;
        }
        /**
         * Position to weak reference of the fragment last returned for that page. Entries are
         * cleared but never removed, so a lookup can yield a reference whose get() is null, and
         * callers check for that.
         */
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Empties the reference for a destroyed page so the caption loop skips it, while still
            // letting the fragment be garbage-collected.
            WeakReference<Fragment> fragmentRef = pageFragments.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery224948_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery224948_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery224948_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each page's asset path is the fixed folder prefix plus the file name. The
                    // caption flag at creation time is passed in, so newly created pages match the
                    // current toggle.
                    fragment = PhotoViewerFragment.newInstance("Gallery224948/gallery_0/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, appSettings);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            // FragmentStatePagerAdapter returns the fragment already attached for this position or
            // builds one through getItem; the cast assumes every page is a PhotoViewerFragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = ((PhotoViewerFragment) item);
                WeakReference<Fragment> fragmentRef = pageFragments.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                // Any older reference for this position is cleared first, so only the latest
                // fragment is tracked.
                pageFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions entry is dropped when captions are off by default, and the wallpaper
            // entry when wallpaper support is off.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code instead of being inflated, and is always shown as a toolbar
            // action with an icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // A null chooser means sharing is off or the asset copy failed; nothing launches,
                // but the item still counts as handled.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                // The wallpaper is set right away if write permission is already held, otherwise
                // after the permission callback.
                ensureStorageAccess();
                return true;
            case R.id.captions: {
                captionsVisible = !captionsVisible;
                int position = pager.getCurrentItem();

                // Only the visible page animates its change; other live pages are switched without
                // animation in the loop below.
                updateFragmentCaptions(position, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = pagerAdapter.pageFragments.get(i);
                    PhotoViewerFragment fragment = fragmentRef != null ? (PhotoViewerFragment) fragmentRef.get() : null;
                    if (i != position && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem is used as a lookup: it returns the existing fragment for the page
            // or creates one, so even a page that is not attached yet gets the new state.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Context items all use item id 0, so onContextItemSelected tells them apart only by these
     * group ids.
     */
    static final int MENU_GROUP_WALLPAPER = 1;
    static final int MENU_GROUP_SHARE = 3;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
            menu.add(MENU_GROUP_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(MENU_GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position == -1)
            return super.onContextItemSelected(item);

        // Dispatches on the group id set in onCreateContextMenu; each action checks its flag again
        // before running.
        switch (item.getGroupId()) {
            case MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            case MENU_GROUP_WALLPAPER:
                if (wallpaperEnabled) {
                    ensureStorageAccess();
                }
                return true;
            case 2:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; returns null whenever
     * createShareIntent does.
     */
    private Intent createShareChooser(int position) {
        Intent chooserIntent = null;

        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooserIntent;
    }

    /**
     * Builds an ACTION_SEND image intent by copying the current asset into getFilesDir(), because
     * assets have no file path a FileProvider can serve.
     */
    private Intent createShareIntent(int position) {
        if (!shareEnabled)
            return null;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            //copy the asset out to the files directory
            String fileName = assetPath.substring(assetPath.lastIndexOf("."));

            fileName = System.currentTimeMillis() + fileName;

            File outputFile = new File(getFilesDir(), fileName);

            InputStream inputStream = null;
            FileOutputStream fos = null;

            try {
                inputStream = getAssets().open(assetPath);

                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                fos = new FileOutputStream(outputFile);

                // Copies in 1024-byte chunks until read returns 0 or -1.
                while ((bytesRead = inputStream.read(buffer, 0, 1024)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.close();
                inputStream.close();

                // The authority is the package name plus ".provider" and must match the app's
                // declared FileProvider, or getUriForFile throws and the catch below returns null.
                // The read grant lets the receiving app open the content URI.
                Uri outputUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, outputUri);

            } catch (Exception ex) {
                // Any failure, during the copy or the URI lookup, turns into a null intent after
                // best-effort closing of both streams.
                shareIntent = null;
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }

            return shareIntent;
        }

        return null;
    }

    /**
     * Returns the folder-prefixed asset path, or an empty string for an index outside the file
     * array or an empty file entry.
     */
    private String getPhotoAssetPath(int position) {
        String assetPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery224948_photo_files);
        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            assetPath = "Gallery224948/gallery_0/" + photoFiles[position];
        }

        return assetPath;
    }

    private void setWallpaperForPosition(int position) {
        if (!wallpaperEnabled)
            return;

        // below API 9 the wallpaper is set directly unless the chooser is preferred
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.useAttachIntent()) {
            String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                try {
                    // Set before setStream so the wallpaper-changed broadcast that follows finds
                    // it and shows the success toast.
                    wallpaperPending = true;
                    InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(wallpaperStream);
                    wallpaperStream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        launchSetAsWallpaper(position);
    }

    private Uri exportPhotoFile(int position, boolean asWallpaper) {
        Uri uri = null;
        File imageFile = null;

        String sourceAssetPath = getPhotoAssetPath(position);
        if (sourceAssetPath != "") {
            uri = Uri.parse(sourceAssetPath);
            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();
                String subFolder = "frases sabias con im\u00e1genes";

                // The extension is the text from the last dot of the asset's last path segment;
                // the wallpaper and plain branches below reuse or reset it.
                String fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                String fileNameStart = null;

                if (asWallpaper) {
                    fileNameStart = "wallpaper";
                    if (lastSegment == null || "".equals(lastSegment)) {
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                    }
                } else {
                    fileNameStart = lastSegment;
                    if (lastSegment == null || "".equals(lastSegment)) {
                        fileNameStart = "image";
                        fileExtension = ".jpg";
                    }
                }

                File exportFolder;

                // From Froyo on, the public Pictures directory comes from the platform; before
                // that, the path is built by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + subFolder);
                } else {
                    exportFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + subFolder);
                }
                if (!exportFolder.exists()) {
                    exportFolder.mkdirs();
                }

                String exportFilePath = exportFolder.getAbsolutePath();
                if (exportFilePath != null) {
                    exportFilePath = buildUniqueFilePath(exportFilePath, fileNameStart, fileExtension);
                }

                if (exportFilePath != null) {
                    uri = Uri.parse(exportFilePath);
                    if (uri != null) {
                        imageFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (imageFile != null) {
                    AssetFileDescriptor fd = null;
                    try {
                        fd = getResources().getAssets().openFd(sourceAssetPath);
                        copyAssetToFile(fd, imageFile);
                        // The scan broadcast makes the new image visible to gallery apps and to
                        // the MediaStore query in getMediaStoreUri.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        uri = null;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Streams from the asset descriptor through an 8KB buffer until EOF. Errors are logged and
     * rethrown, and both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            // read returns -1 only at the end of the stream, so each partial chunk is written with
            // its exact length.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch(IOException ioEx) {
            ioEx.printStackTrace();
            throw ioEx;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                throw ioEx;
            }
        }
    }

    private static String buildUniqueFilePath(String folderPath, String fileNameStart, String fileExtension)
    {
        String fileNamePart = "";
        String returnPath;
        File testFile;
        int count = 0;

        testFile = new File(folderPath, fileNameStart + fileExtension);

        while(testFile.exists()) {
            count++;
            fileNamePart = "" + count;

            testFile = new File(folderPath, fileNameStart + fileNamePart + fileExtension);
        }
        returnPath = "file://" + folderPath + File.separator + fileNameStart + fileNamePart + fileExtension;

        return returnPath;
    }

    private int permissionRequestCode;

    private void ensureStorageAccess() {
        // Request code 2 is the one handled in onRequestPermissionsResult; the rationale dialog
        // reads it from this field.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user declined before, a dialog explains the need first; only its positive
            // button starts the request, and cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery224948_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission is already held, so the wallpaper flow starts straight away on the page
            // currently shown.
            setWallpaperForPosition(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener) {
        // One listener serves both buttons, so it must check which button was pressed.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only one permission is requested, so the first result decides; a denial leaves
                // the wallpaper unset without any message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperForPosition(pager.getCurrentItem());
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }


    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast arrives for any wallpaper change, but the toast appears only when this
            // activity set the wallpaper directly.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Exports the photo, turns it into a MediaStore content URI and offers it through an
     * ACTION_ATTACH_DATA chooser. If no app can take it, WallpaperFallback is tried, then a direct
     * setStream.
     */
    private void launchSetAsWallpaper(int position) {
        if (!wallpaperEnabled)
            return;

        String assetPath = getPhotoAssetPath(position);

        if (assetPath != "") {
            // wallpaperEnabled is true here, so the export is always named with the "wallpaper"
            // prefix.
            Uri photoUri = exportPhotoFile(position, wallpaperEnabled);
            if (photoUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            Uri imageUri = getMediaStoreUri(this, new File(photoUri.getPath()));
            if (imageUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Grants read and write access on the content URI to whichever app the user picks.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK opens the chosen app in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                    return;
                } catch (ActivityNotFoundException ex) {
                    // no activity can take the image, fall back
                    if (WallpaperFallback.isAvailable()) {
                        WallpaperFallback.start(this);
                        return;
                    }

                    // Last resort: set the wallpaper directly from the asset, with the same
                    // pending-flag and failure-toast handling as the old-API branch.
                    try {
                        if (assetPath != "") {
                            try {
                                wallpaperPending = true;
                                InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                wallpaperStream.close();
                                getActivityTitleForAnalytics();
                            } catch (IOException e) {
                                wallpaperPending = false;

                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (NullPointerException exc) {
                        return;
                    }
                }
            }
        }
    }

    // looks the file up in the media store and inserts it when it is missing
    private static Uri getMediaStoreUri(Context context, File file)
    {
        String filePath = file.getAbsolutePath();

        // Finds the image row whose DATA column equals the file's absolute path and reads only its
        // _ID.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // Builds the item URI by appending the row id to the external images URI, e.g. id 42
            // gives the collection URI plus "/42".
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no matching row, the file is inserted with just its path, if it exists; a
            // missing file yields null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the same key that onCreate and onRestoreInstanceState read, so the
            // caption toggle survives rotation.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key with default true, matching onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery224948_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
