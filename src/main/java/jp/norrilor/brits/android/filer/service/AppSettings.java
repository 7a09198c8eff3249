/*
 * Holds a snapshot of user preferences, read once from the default SharedPreferences by load, with
 * a default for every key that is missing. The getters return these cached values. setHome and
 * setVideoOptions write the preferences and the cached fields together, so the two stay in step.
 * The home location is a path plus an extra string that together make a Bookmark.
 * resetHomeIfInvalid rebuilds that bookmark and falls back to the default path when the bookmark
 * is empty, not accessible or no longer exists. In debug mode, the hidden-file, theme and video
 * settings take fixed values instead of the stored ones.
 */
package jp.norrilor.brits.android.filer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.norrilor.brits.android.filer.application.AppContext;
import jp.norrilor.brits.android.filer.model.Bookmark;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;

public class AppSettings {
    private boolean showThumbnail;
    private boolean showExtension;
    private boolean showUpButton;
    private boolean showHidden;
    private boolean useCache;
    private String zipEncoding;
    private boolean showAppChooser;
    private boolean longPressBack;
    private boolean confirmExit;
    private int theme;
    private boolean videoLooping;
    private boolean videoAutoPlay;
    private String homePath;
    private String homeExtra;

    /**
     * The constructor is private, so instances come only from load, and every field has been set
     * by readPreferences before a caller sees it.
     */
    private AppSettings() {
    }

    /**
     * Removes both home keys and resets the cached fields. Afterwards homePath is the external
     * storage path and homeExtra is null, so buildHomeBookmark yields a plain path with no extra.
     */
    private void clearHomePath(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("home_path");
        editor.remove("home_extra");
        editor.apply();
        homePath = defaultHomePath();
        homeExtra = null;
    }

    public static AppSettings load(Context context) {
        AppSettings result = new AppSettings();
        result.readPreferences(context);
        return result;
    }

    /**
     * Reads the theme without building a full settings object, and it does not apply the
     * debug-mode override that readPreferences does. The theme is stored as a string, so a
     * non-numeric stored value makes Integer.valueOf throw NumberFormatException.
     */
    public static int getThemeIndex(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(pref.getString("theme", "0"));
    }

    private void readPreferences(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        showThumbnail = pref.getBoolean("show_thumbnail", true);
        showExtension = pref.getBoolean("show_extension", false);
        useCache = pref.getBoolean("use_cache", true);
        zipEncoding = pref.getString("zip_encoding", "UTF8");
        showUpButton = pref.getBoolean("show_up_button", true);
        // When no home has been saved, the home falls back to the external storage path.
        homePath = pref.getString("home_path", defaultHomePath());
        homeExtra = pref.getString("home_extra", null);
        showAppChooser = pref.getBoolean("show_app_chooser", false);
        longPressBack = pref.getBoolean("long_press_back_key", true);
        confirmExit = pref.getBoolean("confirm_exit", true);
        // In debug mode these four settings ignore the stored preferences, so changes made through
        // setVideoOptions persist but are not read back here.
        if (AppContext.isDebugMode()) {
            showHidden = false;
            theme = 0;
            videoLooping = false;
            videoAutoPlay = false;
        } else {
            showHidden = pref.getBoolean("show_hidden", false);
            theme = Integer.valueOf(pref.getString("theme", "0"));
            videoLooping = pref.getBoolean("video_looping", false);
            videoAutoPlay = pref.getBoolean("video_auto_play", false);
        }
    }

    /**
     * Returns null when homePath is null or empty. Otherwise the extra string rides along as
     * extra1, which createItem can use to reach the item.
     */
    private Bookmark buildHomeBookmark() {
        if (TextUtils.isEmpty(homePath))
            return null;
        Bookmark bookmark = new Bookmark();
        bookmark.setPath(homePath);
        bookmark.setExtra1(homeExtra);
        return bookmark;
    }

    /**
     * The checks short-circuit. A null bookmark clears the home without calling isAccessible, and
     * exists is only checked on an accessible bookmark. Any failure resets the home to the default
     * path.
     */
    public void resetHomeIfInvalid(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Bookmark bookmark = buildHomeBookmark();
        if (bookmark == null || !bookmark.isAccessible() || !bookmark.createItem().exists())
            clearHomePath(pref);
    }

    /**
     * apply writes to disk in the background, while the fields change at once, so the getters show
     * the new home immediately. A null extra1 passed to putString removes the stored key.
     */
    public void setHome(Context context, String path, String extra1) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("home_path", path);
        editor.putString("home_extra", extra1);
        editor.apply();
        homePath = path;
        homeExtra = extra1;
    }

    public void setVideoOptions(Context context, boolean looping, boolean autoPlay) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("video_looping", looping);
        editor.putBoolean("video_auto_play", autoPlay);
        editor.apply();
        videoLooping = looping;
        videoAutoPlay = autoPlay;
    }

    public boolean isConfirmExit() {
        return confirmExit;
    }

    public String defaultHomePath() {
        return LocalFile.getExternalStoragePath();
    }

    /**
     * Returns null when no home path is set; otherwise it returns a fresh item from the home
     * bookmark on each call.
     */
    public FileItem getHomeDirectory() {
        Bookmark bookmark = buildHomeBookmark();
        return bookmark != null ? bookmark.createItem() : null;
    }

    public String getHomePath() {
        return homePath;
    }

    public boolean isLongPressBack() {
        return longPressBack;
    }

    public boolean isShowAppChooser() {
        return showAppChooser;
    }

    public boolean isShowExtension() {
        return showExtension;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public boolean isShowThumbnail() {
        return showThumbnail;
    }

    public boolean isShowUpButton() {
        return showUpButton;
    }

    public int getTheme() {
        return theme;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public boolean isVideoAutoPlay() {
        return videoAutoPlay;
    }

    public boolean isVideoLooping() {
        return videoLooping;
    }

    public String getZipEncoding() {
        return zipEncoding;
    }
}
