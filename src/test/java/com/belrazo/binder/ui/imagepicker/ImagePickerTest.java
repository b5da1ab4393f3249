/*
 * Checks picking several photos from the device gallery and sending them at original size into a
 * conversation. Three PNGs are written to the cache directory and listed in a shared MatrixCursor,
 * which a stub content provider returns for every query. The picker is opened from the
 * conversation's Photo Library entry and two of the three rows are picked. The picker's result is
 * then fed back into the conversation, and the upload is checked on the board, where the two new
 * files follow one existing entry.
 */
package com.belrazo.binder.ui.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.Conversation;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * Static so the provider instance, which Robolectric creates from the class, returns the same
     * rows the test adds.
     */
    static final MatrixCursor PHOTOS = new MatrixCursor(new String[]{"_id", "_data"});

    /** The device's media store, holding the test's photos. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns this cursor whatever its projection, selection or sort, with the
            // columns _id and _data.
            return PHOTOS;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /**
     * Writes a square, fully transparent ARGB PNG of size by size pixels under the given name in
     * the cache directory. The sizes differ per photo, so the file lengths differ too.
     */
    private static File photo(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickSeveralPhotosAtTheirOriginalSize() throws Exception {
        File beach = photo("beach.png", 40), dunes = photo("dunes.png", 30), sky = photo("sky.png", 20);
        PHOTOS.addRow(new Object[]{1, beach.getPath()});
        PHOTOS.addRow(new Object[]{2, dunes.getPath()});
        PHOTOS.addRow(new Object[]{3, sky.getPath()});
        // Registers the provider under the "media" authority, the one MediaStore uses, so the
        // picker's gallery queries reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Read permission on external storage is granted before the picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity chat = Conversation.open("Project Kickoff");
        Intent open = Conversation.tapEntry(chat, "Photo Library");
        MultiImagePickerActivity picker = Conversation.start(MultiImagePickerActivity.class, open);
        GridView grid = picker.findViewById(R.id.gridView);
        // The grid's adapter appears asynchronously, so this polls up to 100 times at 20 ms, about
        // two seconds, running idle() between waits.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            LocalServer.idle();
        }
        assertEquals(3, grid.getAdapter().getCount());
        // Positions 0 and 2 are beach and sky, and ids 1 and 3 match their _id values; dunes, at
        // position 1, is left out.
        grid.performItemClick(null, 0, 1);
        grid.performItemClick(null, 2, 3);
        CheckBox original = picker.findViewById(R.id.chk_original_size);
        assertTrue(original.getText().toString().startsWith("Original size ("));
        original.setChecked(true);
        picker.findViewById(R.id.buttonOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is delivered to the conversation by hand, and idle() lets the upload
        // finish before the board is read.
        shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        LocalServer.idle();
        Sdk sdk = BoardRequestClient.getSdk();
        List<String> files = sdk.getListProperty("board-kickoff", "", "files");
        assertEquals(3, files.size());
        assertEquals("beach.png", sdk.getStringProperty(files.get(1), "", "name"));
        // The stored size matches the file length on disk, which shows that original size sent the
        // PNG at its written length.
        assertEquals(beach.length(), sdk.getLongProperty(files.get(1), "", "size"));
        assertEquals("sky.png", sdk.getStringProperty(files.get(2), "", "name"));
        assertEquals(sky.length(), sdk.getLongProperty(files.get(2), "", "size"));
    }
}
