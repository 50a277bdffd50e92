// Stand-in for esafirm ImagePicker (the library is not served), written for this project.
// It hands picking to the system: the gallery (ACTION_PICK) or the camera (ACTION_IMAGE_CAPTURE),
// under one request code, and reads the picked image back from the result.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;

public class ImagePicker {
    public static final int RC_IMAGE_PICKER = 553;

    private final Activity activity;
    private final Fragment fragment;
    private boolean cameraOnly;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker create(Activity activity) { return new ImagePicker(activity, null); }
    public static ImagePicker create(Fragment fragment) { return new ImagePicker(null, fragment); }

    /** A picker that opens the camera; start it with start(activity) or start(fragment). */
    public static ImagePicker cameraOnly() {
        ImagePicker picker = new ImagePicker(null, null);
        picker.cameraOnly = true;
        return picker;
    }

    // Options of the library's own picker screen: the system screens have none of them.
    public ImagePicker showCamera(boolean show) { return this; }
    public ImagePicker returnMode(ReturnMode mode) { return this; }
    public ImagePicker folderMode(boolean folderMode) { return this; }
    public ImagePicker toolbarFolderTitle(String title) { return this; }
    public ImagePicker toolbarImageTitle(String title) { return this; }
    public ImagePicker toolbarArrowColor(int color) { return this; }
    public ImagePicker includeVideo(boolean include) { return this; }
    public ImagePicker single() { return this; }
    public ImagePicker enableLog(boolean enable) { return this; }
    public ImagePicker theme(int theme) { return this; }

    private Intent intent() {
        return cameraOnly ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void start() {
        if (fragment != null) fragment.startActivityForResult(intent(), RC_IMAGE_PICKER);
        else if (activity != null) activity.startActivityForResult(intent(), RC_IMAGE_PICKER);
    }

    public void start(Activity activity) { activity.startActivityForResult(intent(), RC_IMAGE_PICKER); }
    public void start(Fragment fragment) { fragment.startActivityForResult(intent(), RC_IMAGE_PICKER); }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
    }

    /** The picked image, its path read from the media store where the uri is a content uri. */
    public static Image getFirstImageOrNull(Intent data) {
        if (data == null || data.getData() == null) return null;
        Uri uri = data.getData();
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Context context = contextOf(data);
            if (context != null) {
                try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                    if (c != null && c.moveToFirst() && c.getString(0) != null) path = c.getString(0);
                } catch (Exception ignored) {
                }
            }
        }
        if (path == null) return null;
        return new Image(0, new File(path).getName(), path);
    }

    private static Context contextOf(Intent data) {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            return (Context) at.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
