package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.AppConfig;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Takes a photo with the camera app and crops an image to a square (the result comes back with
 * Crop.REQUEST_CROP; Crop.getOutput reads it).
 */
public class ImageCaptureUtil {

    /**
     * Asks the camera app for a photo into AppConfig.getTempDir()/taken_picture.jpg.
     */
    public static void takePicture(Fragment fragment, int requestCode) {
        File file = new File(AppConfig.getTempDir(), "taken_picture.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(fragment.getContext(), file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void cropFromPath(Activity activity, Fragment fragment, String path) {
        cropFromUri(activity, fragment, Uri.fromFile(new File(path)));
    }

    public static void cropFromUri(Activity activity, Fragment fragment, Uri source) {
        Uri output = Uri.fromFile(new File(AppConfig.getTempDir(), "cropped_picture.jpg"));
        Crop.of(source, output).asSquare().start(activity, fragment);
    }
}
