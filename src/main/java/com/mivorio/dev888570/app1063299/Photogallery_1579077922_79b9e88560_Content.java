/*
 * Shows a swipeable pager of gallery images taken from the app's assets, and lets the user toggle
 * captions, share the current image or set it as wallpaper. The pager adapter builds one viewer
 * fragment per position from parallel string arrays of file names, titles and captions. The shared
 * flag captionsVisible is passed into newly created fragments and pushed to live ones through weak
 * references. Setting a wallpaper runs from a menu choice through the storage-permission check,
 * possibly onRequestPermissionsResult, then setWallpaper. That either exports the image and offers
 * an ATTACH_DATA chooser, or streams the asset to WallpaperManager. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, confirms a pending wallpaper change with a
 * toast.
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
import android.support.v4.content.ContextCompat;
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

public class Photogallery_1579077922_79b9e88560_Content extends MivorioActivity implements
        ViewPager.OnPageChangeListener
{
    int selectedPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * When true, onCreate reads the "index_position" intent extra and opens the pager at that
     * page.
     */
    private boolean handleIndexExtra = true;
    /**
     * Evaluated once when the activity object is built; it gates the wallpaper menu entries and
     * both wallpaper methods.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Set to 2 before each request; onRequestPermissionsResult matches the literal 2, so the two
     * must stay equal.
     */
    private int permissionRequestCode;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true only on the direct WallpaperManager path, so wallpaper changes made elsewhere, or
     * through the ATTACH_DATA chooser, show no success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts as captionsEnabled; onCreate and onRestoreInstanceState overwrite it from the
     * "CaptionState" key when state was saved.
     */
    private boolean captionsVisible = captionsEnabled;
    private AppSettings appSettings = null;
    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static MivorioActivity.NavigationHelper parentHelper = new MivorioActivity.NavigationHelper();

    /**
     * Copies an image from the assets into the public Pictures folder of the app.
     * @param index index of the image that should be exported
     * @param asWallpaper whether the copy is named "wallpaper" instead of keeping its own name
     * @return file URI of the exported image, null on failure
     */
    private Uri exportImageToPictures(int index, boolean asWallpaper)
    {
        // Stays null on every early return, so callers treat null as failure.
        Uri dst = null;

        // Get asset path
        String assetPath = getAssetPath(index);
        if (assetPath == "")
            return dst;

        // Parse
        Uri src = Uri.parse(assetPath);
        if (src == null)
            return dst;

        // Obtain extension
        String fileName = src.getLastPathSegment();
        // The extension keeps its dot, so "sunset.png" yields ".png".
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));

        // With asWallpaper the base name is always replaced by "wallpaper" and only the
        // extension is kept. Repeated exports therefore become wallpaper.png, wallpaper1.png and
        // so on.
        if (asWallpaper) {
            if ((fileName == null) || "".equals(fileName)) {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            }
            else {
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        }
        else {
            // Without asWallpaper the original base name is kept, and uniqueFileUri adds a number
            // on collision.
            if ((fileName == null) || "".equals(fileName)) {
                fileName = "image";
                fileExtension = ".jpg";
            }
        }

        // Obtain file
        File directory;
        // Newer API levels use the public Pictures directory; older ones build the same path under
        // external storage by hand. Both use the same fixed subfolder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
        {
            directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "frases sabias con imágenes");
        }
        else
        {
            directory = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Pictures" + File.separator + "frases sabias con imágenes");
        }
        // If the folder cannot be created, the FileOutputStream opened during the copy throws an
        // IOException, which the catch below turns into a null result.
        if (!directory.exists())
            directory.mkdirs();

        String dstUri = directory.getAbsolutePath();
        if (dstUri != null)
            dstUri = uniqueFileUri(dstUri, fileName, fileExtension);

        File file;
        if (dstUri != null) {
            dst = Uri.parse(dstUri);
            file = (dst != null) ? new File(dst.getPath()) : null;
        }
        else
            file = null;

        // Copy image if necessary
        if (file != null) {
            try {
                // Open asset file
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(assetFd, file);

                // The scan request lets gallery apps see the new file. The scan runs
                // asynchronously, so getMediaStoreUri must also handle a file that is not yet
                // indexed.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dst));
            }
            catch (IOException e) {
                e.printStackTrace();
                dst = null;
            }
        }
        return dst;
    }

    /**
     * Turns a file path into a MediaStore content URI. It first queries for a row whose DATA
     * column equals the path and builds the URI from its _ID. If there is no row and the file
     * exists, it inserts a row holding only the path and returns the insert result. If the file is
     * missing it returns null.
     */
    private static Uri getMediaStoreUri(final Context context, final File imageFile) {
        final String filePath = imageFile.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // For a row with _ID 42 the result is EXTERNAL_CONTENT_URI with "/42" appended.
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor is closed on both paths, including when the query returned rows but
        // moveToFirst failed.
        if (cursor != null)
            cursor.close();
        if (imageFile.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Construct a File object representing a file in a directory, and return the URI of this file.
     * If the prospective file already exists, then an index is appended to the file name, e.g.
     * "photo1.jpg".
     * @param dir Name of the containing directory
     * @param fileName Prospective name of the file
     * @param extension Extension of the file
     * @return A unique URI referencing the file object
     */
    private static String uniqueFileUri(String dir, String fileName, String extension)
    {
        // Check if file exists already
        String candidate = fileName + extension;
        File f = new File(dir, candidate);
        // Numbering starts at 1 after the bare name. If photo.jpg and photo1.jpg exist, the loop
        // tries photo1.jpg, then settles on photo2.jpg.
        int index = 0;
        while(f.exists())
        {
            index++;
            candidate = fileName+index+extension;
            f = new File(dir, candidate);
        }
        return "file://" + dir + File.separator + candidate;
    }

    /**
     * Copies an asset to the given file.
     * @param assetFd asset to copy
     * @param dst destination file
     * @throws java.io.IOException if reading or writing fails
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dst) throws IOException
    {
        InputStream is = null;
        OutputStream os = null;
        try
        {
            // Copies in 8 KB chunks until read() returns -1 at the end of the asset.
            byte readBuf[] = new byte[1024 * 8];
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dst));

            while(true)
            {
                int numBytesRead = is.read(readBuf);
                if (numBytesRead == -1)
                    break;

                os.write(readBuf, 0, numBytesRead);
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            // The exception is rethrown after logging, so exportImageToPictures can reset its
            // result to null.
            throw ex;
        }
        finally
        {
            // Closing the buffered output stream flushes its last chunk, so the file is complete
            // only after this block.
            try
            {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE if it is missing, showing a rationale dialog first when the
     * platform advises one. If the permission is already granted, it sets the current page as
     * wallpaper at once. Otherwise that step happens later in onRequestPermissionsResult.
     */
    private void checkPermissionThenSetWallpaper()
    {
        // Check for write permission.
        permissionRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // OK and Cancel share one listener, so the listener checks the button and asks for the
            // permission only on OK. Cancel leaves the wallpaper unchanged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Permission not granted yet; explain why it is needed.
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                    ActivityCompat.requestPermissions(Photogallery_1579077922_79b9e88560_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        });
            }
            else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
        else
        {
            // Permission check result is granted---write the file.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Updates the caption visibility of one page
     * @param index Index of page to update
     * @param visible Whether caption should be visible
     * @param animate Whether caption should be animated
     */
    private void updateFragmentCaptions(int index, boolean visible, boolean animate)
    {
        // The bounds check makes out-of-range calls harmless, such as onPageScrolled passing
        // position+1 on the last page.
        if ((index >= 0) && (index < pagerAdapter.getCount()))
        {
            // instantiateItem returns the existing fragment for the page or creates one. Through
            // the override below it also refreshes the weak reference kept for that position.
            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if (f != null)
                f.setCaptionVisible(visible, animate);
        }
    }

    /**
     * An adapter for paging between viewer fragments. Keeps weak references to the
     * fragments it has created so their captions can be updated.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        /**
         * Keyed by page position. The references are weak, so the map does not keep destroyed
         * fragments alive, and the caption toggle skips entries whose fragment is gone.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public int getCount()
        {
            // The page count comes from the file-name array alone. The title and caption arrays
            // need at least as many entries, or getItem indexes past their ends.
            return getResources().getStringArray(R.array.Photogallery_1579077922_79b9e88560_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Resources res = getResources();
            if (res == null)
                return null;

            String[] files = res.getStringArray(R.array.Photogallery_1579077922_79b9e88560_photo_files);
            String[] titles = res.getStringArray(R.array.Photogallery_1579077922_79b9e88560_photo_titles);
            String[] captions = res.getStringArray(R.array.Photogallery_1579077922_79b9e88560_photo_captions);
            if ((files == null) || (titles == null) || (captions == null))
                return null;

            // Builds the same asset path as getAssetPath. It passes the current captionsVisible,
            // so a page recreated after a toggle starts in the right caption state.
            return PhotoViewerFragment.newInstance(
                    "Photogallery_1579077922_79b9e88560" + "/gallery_1/" + files[position],
                    titles[position], captions[position], captionsVisible, appSettings);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null)
            {
                PhotoViewerFragment f = (PhotoViewerFragment)fragment;
                // The old reference for this position is cleared before it is replaced, so only
                // one live entry exists per page.
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // The map entry is kept but its reference is cleared, so later lookups return null
            // until the page is instantiated again.
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }
    }  // PhotoPagerAdapter

    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        private WallpaperSetReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // ACTION_WALLPAPER_CHANGED arrives for any wallpaper change; the pending flag limits
            // the toast to changes this activity started, and clearing it means one toast per
            // attempt.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Both buttons use the same listener, which tells them apart by the "which" argument.
     */
    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener listener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * milliseconds plus the extension, such as "<millis>.jpg". It then exposes that copy through
     * FileProvider. Returns null when sharing is off, the index has no file, or any step of the
     * copy fails.
     */
    private Intent buildShareIntent(int index)
    {
        if (shareEnabled)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String assetFileName = getAssetPath(index);
            if (assetFileName == "")
                return null;

            // Despite its name, this holds only the extension with its dot.
            String basename = assetFileName.substring(assetFileName.lastIndexOf("."));
            String uniquename = System.currentTimeMillis() + basename;
            File file = new File(getFilesDir(), uniquename);
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try
            {
                inputStream = getAssets().open(assetFileName);
                byte[] buffer = new byte[1024];
                fileOutputStream = new FileOutputStream(file);
                int length = 0;
                // The loop ends once read() returns zero or less.
                while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.close();
                inputStream.close();

                // The authority is the package name plus ".provider" and must match the provider
                // declared for the app. The read-grant flag lets the receiving app open the URI.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            catch (Exception e)
            {
                // The copy could not be made, so there is nothing to share.
                try
                {
                    if (inputStream != null)
                        inputStream.close();
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                // Any failure yields null; both callers then skip startActivity.
                return null;
            }
            return intent;
        }
        else
            return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. A null from buildShareIntent is
     * passed through, so callers must null-check.
     */
    private Intent createShareChooser(int index)
    {
        if (shareEnabled)
        {
            Intent intent = buildShareIntent(index);
            if (intent != null)
                return Intent.createChooser(intent, getString(R.string.share_using));
            else
                return null;
        }
        else
            return null;
    }

    /**
     * Returns "" for an index outside the file array; every caller checks for "" before opening
     * the asset. For files[0] = "a.jpg", index 0 gives the prefix plus "/gallery_1/a.jpg".
     */
    private String getAssetPath(int index)
    {
        // Get file path
        String assetPath = "";
        String[] files = getResources().getStringArray(R.array.Photogallery_1579077922_79b9e88560_photo_files);
        if ((index >= 0) && (index < files.length) && (files[index] != ""))
            assetPath = "Photogallery_1579077922_79b9e88560" + "/gallery_1/" + files[index];
        return assetPath;
    }

    private void setWallpaper(int index)
    {
        // Devices at API level 9 or later, or those for which WallpaperFallback says to use the
        // attach intent, hand the image to another app. Other devices write it directly through
        // WallpaperManager.
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useAttachIntent()) {
                attachAsWallpaper(index);
            }
            else
            {
                String assetPath = getAssetPath(index);
                if (assetPath == "")
                    return;
                try
                {
                    // The flag is set before setStream so that the broadcast triggered by the
                    // change finds it true and shows the success toast.
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(in);
                    in.close();
                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Exports the asset to the public Pictures folder, resolves a MediaStore content URI for the
     * copy, and offers an ATTACH_DATA chooser. If no activity can take the chooser, it uses
     * WallpaperFallback when available, otherwise WallpaperManager directly.
     */
    private void attachAsWallpaper(int index)
    {
        if (wallpaperEnabled)
        {

            // Store in the public Pictures folder of the device
            String assetPath = getAssetPath(index);
            if (assetPath == "")
                return;
            // wallpaperEnabled is true on this path, so the export is named "wallpaper" plus a
            // number on collision.
            Uri uri = exportImageToPictures(index, wallpaperEnabled);
            if (uri == null)
            {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }

            // Get URI for MediaStore
            uri = getMediaStoreUri(this, new File(uri.getPath()));

            // Invoke ATTACH_DATA intent
            if (uri != null)
            {
                // Set as wallpaper
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                // The content URI and the read and write grants let the chosen app open the
                // MediaStore entry.
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    // Reached only when startActivity finds no activity for the chooser.
                    if (WallpaperFallback.isAvailable())
                        WallpaperFallback.start(this);
                    else
                        // Fall back to old method
                        try
                        {
                            if (assetPath != "")
                            {
                                try
                                {
                                    // Same direct path as in setWallpaper: the pending flag is set
                                    // before setStream so the receiver can confirm the change.
                                    wallpaperPending = true;
                                    InputStream in = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(in);
                                    in.close();
                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException e)
                                {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException np)
                        {
                            // Ignored; the wallpaper is left unchanged.
                        }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
            return getString(R.string.Photogallery_1579077922_79b9e88560_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper with the "material" key.
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Maps the two unpinned detail styles to their pinned counterparts; any other style id
        // from the superclass is returned unchanged.
        int id = super.getDetailOverridesResId();
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (id == R.style.DetailOverrides_UnpinnedNoImage)
            id = R.style.DetailOverrides_PinnedNoImage;
        return id;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a drag two pages can be on screen, so both the current and the next page receive
        // the caption state without animation.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position+1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position)
    {
        viewPager.currentView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    { 
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1579077922_79b9e88560_activity_title);
        // A saved state without the key defaults to visible; a fresh start uses captionsEnabled.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        appSettings = AppSettings.getInstance(this);

        // Listen for wallpaper changes to confirm a successful change
        IntentFilter wf = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registering here, before any wallpaper action, ensures the receiver is listening when
        // setStream triggers the broadcast.
        registerReceiver(wallpaperReceiver, wf);
        
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        this.viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current display, so the gap between pages keeps the
        // same physical size.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);

        if (handleIndexExtra)
        {
            int index = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // -1 means no extra was given, and the pager then stays at its default first page.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1)
            {
                // Jumps to the requested page without a scroll animation.
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group ids 1 and 3 are what onContextItemSelected switches on; both items use item id
        // 0.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = viewPager.getCurrentItem();

        // Any group other than 1, 2 or 3 falls through to the superclass; handled groups return
        // true.
        if (index != -1)
        {
            // Things to do when we do have a photo
            switch(item.getGroupId())
            {
            case 1: // Set as wallpaper
                if (wallpaperEnabled)
                    checkPermissionThenSetWallpaper();
                break;

            // Group 2 is never added in onCreateContextMenu and is consumed without action.
            case 2:
                break;

            case 3: // Share this photo
                if (shareEnabled)
                {
                    Intent intent = createShareChooser(index);
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }

            return true;
        }
        else
        {
            // Things to do when we don't have a photo
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the content menu
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            // Items that are switched off are removed from the inflated menu, so
            // onOptionsItemSelected never sees their ids.
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }


        if (shareEnabled)
        {
            // The share item is added in code, with its icon always shown in the action bar.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.captions:
                {
                    // The current page animates its caption change. The other live fragments are
                    // updated silently through the weak references. Destroyed pages pick up the
                    // new value from getItem when they are recreated.
                    captionsVisible = !captionsVisible;
                    int index = viewPager.getCurrentItem();
                    updateFragmentCaptions(index, captionsVisible, true);
                    for (int i = 0; i < pagerAdapter.getCount(); i++)
                    {
                        Fragment fragment = null;
                        WeakReference<Fragment> wr = pagerAdapter.fragmentRefs.get(i);
                        if (wr != null)
                            fragment = wr.get();
                        // A cleared or missing reference leaves fragment null, which the check
                        // below skips.
                        PhotoViewerFragment f = (PhotoViewerFragment)fragment;
                        if ((i != index) && (f != null))
                            f.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionThenSetWallpaper();
                return true;
            case R.id.share:
                {
                    Intent intent = createShareChooser(viewPager.getCurrentItem());
                    if (intent != null)
                        startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item); 
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restored before the superclass call, so the flag is already correct when fragments are
        // rebuilt.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Reloads the content banner into the same container that onCreate used.
        LinearLayout l = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, l, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches permissionRequestCode. A cancelled request delivers empty result arrays, and
            // then nothing happens.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission is granted. Set wallpaper.
                    setWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    protected void setContentView()
    {
        // Supplies the layout that onCreate later searches for the pager and the ad container.
        setContentView(R.layout.photo_main);
    }

}
