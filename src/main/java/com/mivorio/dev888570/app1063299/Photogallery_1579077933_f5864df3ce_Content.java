/*
 * Shows a swipeable gallery of photos bundled as assets, one fragment per page, built from three
 * parallel string arrays of file names, titles and captions. The pager adapter creates the page
 * fragments and keeps weak references to them by position, so the caption toggle in the options
 * menu can reach every live page, while page-change callbacks apply the current caption state to
 * pages as they come into view. Share and set-as-wallpaper actions from both the options menu and
 * the context menu start by turning the pager position into an asset path. Sharing copies the
 * asset into private storage and exposes it through a FileProvider. The wallpaper path checks the
 * storage permission, copies the asset to a public pictures folder, finds or inserts a media-store
 * entry and offers an attach-data chooser, and it can set the stream directly instead. A
 * registered broadcast receiver shows a success toast when the wallpaper changes after a direct
 * set has marked one as pending.
 */
package com.mivorio.dev888570.app1063299;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Photogallery_1579077933_f5864df3ce_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; isParentReachable is its only
     * use here.
     */
    private static MivorioActivity.NavigationHelper parentChecker = new MivorioActivity.NavigationHelper();


    /**
     * Both are assigned in onCreate, and every later handler assumes they are non-null.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastPosition = -1;

    /**
     * When true, onCreate jumps to the page named by the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu items as well as
     * setWallpaper and startSetAsWallpaperChooser.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on IOException,
     * so the receiver only toasts for changes this activity started.
     */
    private boolean wallpaperSetPending = false;
    /**
     * One value applied to every page; it is saved and restored under the "CaptionState" key.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private AppSettings appSettings = null;
    /**
     * Always set to 2 before use, and onRequestPermissionsResult tests for the literal 2, so the
     * two values have to stay equal.
     */
    private int storagePermissionRequestCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1579077933_f5864df3ce_activity_title);

        // On a fresh start the default is used; on recreation a missing key reads as true.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;
        appSettings = AppSettings.getInstance(this);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the pager is built; it receives every wallpaper change, not just those
        // made here.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16dp into pixels for the gap between pages; at a display density of 2.0 that
        // gives 32px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // restore position
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            // -1 means no page was requested, and the pager then stays on page 0; a real index is
            // applied without a smooth scroll.
            int pos = (extras != null) ? extras.getInt("index_position", -1) : -1;
            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        // The same banner load runs again from onDelayedAdLoad.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request, which uses code 2, is handled here; every other code goes to
        // the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array counts as a denial. On a grant the wallpaper flow resumes for the
        // page shown now, which may differ from the page shown when the request was made.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Has three outcomes: if the permission is already granted it sets the wallpaper at once; if a
     * rationale is due it shows a dialog and requests only on OK; otherwise it requests directly.
     * In the last two cases the work continues in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        this.storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int button) {
                        // The same listener serves both buttons, so Cancel makes no request and no
                        // wallpaper is set.
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579077933_f5864df3ce_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                        }
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        setWallpaper(pager.getCurrentItem());
    }


    /**
     * Both buttons report to the one listener, which tells them apart by the button constant.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The page at position and the page after it both get the current caption state, without
        // animation.
        setFragmentState(position, captionsVisible, false);
        setFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        setFragmentState(position, captionsVisible, false);
    }

    /**
     * Positions outside the adapter's range are ignored; for example, when scrolling on the last
     * page, onPageScrolled passes position + 1 == getCount(), and that call does nothing.
     * instantiateItem returns the live fragment or creates one, and records it in fragmentRefs.
     */
    private void setFragmentState(int position, boolean show, boolean animate) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (f != null) {
                f.setCaptionVisible(show, animate);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1579077933_f5864df3ce_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int theme = super.getDetailOverridesResId();
        // Swaps each unpinned detail style for its pinned counterpart, one with a background image
        // and one without; any other theme is returned unchanged.
        return theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : theme == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : theme;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Read before the superclass restores the fragments; when there is no bundle, the current
        // value is kept.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsVisible;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if( outState!= null) {
            // Written after the superclass call; onCreate and onRestoreInstanceState read it back
            // with a default of true.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on group id to match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2,
     * or a group whose feature is disabled, breaks out and returns true, so the item is consumed
     * without any action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int position = pager.getCurrentItem();

        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // If a permission request or rationale dialog is needed, the wallpaper is
                        // set later from onRequestPermissionsResult.
                        ensureStoragePermission();
                        return result;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent chooser = createShareChooser(position);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                        // Reports the item as handled even when no chooser could be built.
                        return true;
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }


    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);

        // The items are told apart by group id (1 and 3); both use item id 0.
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The inflated menu holds all the items, and any feature that is turned off has its
            // item removed.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Uses the R.id.share id so that onOptionsItemSelected routes it; the item always
            // shows as a toolbar action.
            MenuItem mi = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mi.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag first, so the animated update and the loop below both use
                // the new value.
                captionsVisible = !captionsVisible;

                int position = pager.getCurrentItem();

                // set the state of the current fragment with animation
                setFragmentState(position, captionsVisible, true);

                // inhibit animation for any other instantiated fragments
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Positions that were never instantiated have no entry, and the reference may
                    // already be cleared by destroyItem or garbage collection, so the fragment can
                    // be null.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    // Skips the current page because it was already updated with animation above.
                    if ((i != position) && (f != null)) {
                        f.setCaptionVisible(captionsVisible, false);
                    }
                }

                break;

            case R.id.share:
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                break;

            case R.id.set_as_wallpaper:
                // Goes through the permission check, which may finish the work in
                // onRequestPermissionsResult.
                ensureStoragePermission();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * Tracks every fragment it hands out in fragmentRefs so the activity can reach pages that are
     * alive but off screen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position; the references are weak so they do not keep destroyed pages in
         * memory. onOptionsItemSelected reads this map directly.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();


        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry stays, but its reference is cleared, so later lookups find a null
            // fragment.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wf = fragmentRefs.get(position);
            if (wf != null) {
                wf.clear();
            }
        }

        public final int getCount() {
            // The file-name array sets the page count, so the title and caption arrays need at
            // least as many entries, because getItem indexes all three by the same position.
            return getResources().getStringArray(R.array.Photogallery_1579077933_f5864df3ce_photo_files).length;
        }

        public final Fragment getItem(int position) {
            Fragment result = null;
            Resources r = getResources();
            if (r != null) {
                String[] assetNames = r.getStringArray(R.array.Photogallery_1579077933_f5864df3ce_photo_files);
                String[] titles = r.getStringArray(R.array.Photogallery_1579077933_f5864df3ce_photo_titles);
                String[] captions = r.getStringArray(R.array.Photogallery_1579077933_f5864df3ce_photo_captions);
                if ((assetNames != null) && (titles != null) && (captions != null)) {
                    // Prefixes the asset folder to the file name and passes the current caption
                    // state, so a newly created page starts out matching the others.
                    result = PhotoViewerFragment.newInstance("Photogallery_1579077933_f5864df3ce/gallery_2/" + assetNames[position], titles[position], captions[position], captionsVisible, appSettings);
                }
            }
            return result;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns a fragment it already holds for this position, or
            // else calls getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> wf = fragmentRefs.get(position);
                if (wf != null) {
                    wf.clear();
                }
                // Replaces any earlier reference for this position with the fragment now in use.
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }


    }

    /**
     * Returns null when sharing is disabled or the share intent could not be built; callers then
     * skip startActivity.
     */
    private Intent createShareChooser(int position) {
        Intent result = null;

        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Copies the asset into app-private files under a name made from the current millisecond count
     * plus the asset's extension, so ".../pic.png" becomes a name like "123456789.png". A
     * FileProvider URI is then attached with read access.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                // The extension keeps its dot, because the substring starts at the last ".".
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String targetFileName = System.currentTimeMillis() + extension;
                File targetFile = new File(getFilesDir(), targetFileName);
                Uri shareUri = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    inputStream = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    fileOutputStream = new FileOutputStream(targetFile);
                    // Copies 1024 bytes at a time until read returns no more data.
                    while ((bytesRead = inputStream.read(buffer, 0, 1024)) > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                    fileOutputStream.close();
                    inputStream.close();

                    Context context = getApplicationContext();
                    // The authority is the package name plus ".provider", and it has to match a
                    // FileProvider declared for the app.
                    shareUri = FileProvider.getUriForFile( context, context.getPackageName() + ".provider", targetFile);
                    // Lets whichever app the user picks read the content URI without any storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } catch (Exception e) {
                    // Any failure during the copy or URI lookup discards the intent, so no chooser
                    // appears.
                    shareIntent = null;
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Returns "" for a position outside the array or a blank entry, and every caller checks for
     * that before using the path.
     */
    private String getPhotoAssetPath(int position) {
        String result = "";

        String[] assetNames = getResources().getStringArray(R.array.Photogallery_1579077933_f5864df3ce_photo_files);
        if ((position >= 0) && (position < assetNames.length) && (assetNames[position] != "")) {
            result = "Photogallery_1579077933_f5864df3ce/gallery_2/" + assetNames[position];
        }

        return result;
    }

    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // The chooser is used from GINGERBREAD on or when the fallback chooser exists.
            // Otherwise the asset stream is set directly.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperFallback.useAttachIntent()) {
                startSetAsWallpaperChooser(position);
            } else {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast this call
                        // causes shows the success toast.
                        wallpaperSetPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves the asset to public storage, gets a media-store content URI for the file, and offers
     * an ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, it uses
     * WallpaperFallback or sets the stream directly.
     */
    private void startSetAsWallpaperChooser(int position) {
        if (wallpaperEnabled) {

            String assetPath = getPhotoAssetPath(position);


            if (assetPath != "") {
                // The copy is named "wallpaper" with the asset's extension; a null result means
                // the copy failed.
                Uri imageUri = saveImageToStorage(position, wallpaperEnabled);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));

                if (mediaUri != null) {

                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(mediaUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // The target activity gets both read and write access to the media URI.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    }    catch (ActivityNotFoundException e) {
                        // Reached only when no activity can handle the chooser: the fallback
                        // helper is used if it is available, and otherwise the asset stream is
                        // written straight to WallpaperManager.
                        if (WallpaperFallback.isAvailable()) {
                            WallpaperFallback.start(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    wallpaperSetPending = true;
                                    InputStream inputStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                    inputStream.close();

                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException ioe) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {
                                // do nothing
                            }

                        }

                    }

                }
            }
        }
    }


    private Uri saveImageToStorage(int position, boolean isWallpaper) {

        File destinationFile = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps the dot; the branches below replace the base name, and they
                // replace the extension only when the segment is empty.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if ((fileName != null) && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    }
                } else if ((fileName == null) || "".equals(fileName)) {
                    extension = ".jpg";
                    fileName = "image";
                }

                File photoStorageFolder;
                String fileUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Uses the platform's public Pictures directory when the API level allows it;
                    // the else branch builds the same path by hand.
                    photoStorageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "frases sabias con im\u00e1genes");
                } else { // older devices
                    photoStorageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "frases sabias con im\u00e1genes");
                }
                if (!photoStorageFolder.exists()) {
                    photoStorageFolder.mkdirs();
                }
                fileUri = photoStorageFolder.getAbsolutePath();
                if (fileUri != null) {
                    // Adds a counter to the name until no file with that name exists.
                    fileUri = buildUniqueFileUri(fileUri, fileName, extension);
                }
                if (fileUri != null) {
                    destinationFile = new File(Uri.parse(fileUri).getPath());
                }
                if (destinationFile != null) { // create new file
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), destinationFile);
                        // Asks the media scanner to index the new file so that gallery apps can
                        // see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fileUri)));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return Uri.parse(fileUri);
            }
        }
        return null;
    }

    /**
     * Looks up the image's media-store row by matching the _data column to the absolute path, and
     * returns EXTERNAL_CONTENT_URI with the row id appended (for example id 42 gives
     * ".../images/media/42"). If there is no row and the file exists, it inserts one; otherwise it
     * returns null. The cursor is closed on every path.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolute = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[]{absolute}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, absolute);
                return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            return null;
        }
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        cursor.close();
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    private static String buildUniqueFileUri(String baseFolder, String baseName, String extension) {

        String simpleFileName = baseName + extension;
        File targetFile = new File(baseFolder, simpleFileName);
        int counter = 0;
        if (targetFile.exists()) {
            while (targetFile.exists()) {
                counter += 1;
                simpleFileName = baseName + counter + extension;
                targetFile = new File(baseFolder, simpleFileName);
            }
        }
        return "file://" + baseFolder + File.separator + simpleFileName;
    }

    /**
     * Streams through 8192-byte buffers until read returns -1, and closes both streams in finally.
     * An IOException is logged and rethrown, and saveImageToStorage turns it into a null result.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            byte[] buffer = new byte[8192];
            int size = 0;
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * An inner class, so it reads and writes the activity's wallpaperSetPending flag; every
     * wallpaper change reaches it, but it toasts only while that flag is set.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so that later wallpaper changes made elsewhere do not show the toast.
                wallpaperSetPending = false;
            }
        }


    }
}
