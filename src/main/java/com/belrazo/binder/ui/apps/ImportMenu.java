/*
 * Shows a conversation's add entries as a row of buttons and opens what each one stands for. A
 * FileImportPresenter listens on the binder's board id and supplies the entries through
 * setEntries. Each button passes its id to open, which shows a file list, the photo picker, the
 * note editor, the to-do screen or the more screen. Picked photos come back through
 * onActivityResult, which the host activity has to forward, and are uploaded one by one. release
 * detaches and stops the presenter.
 */
package com.belrazo.binder.ui.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderFilesApi;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.imagepicker.PickerResult;
import com.belrazo.binder.ui.rearrange.RearrangeFragment;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.FileEntry;
import com.belrazo.binder.ui.vo.FileVo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's add entries (as FileImportPresenter builds them) shown as a row of buttons,
 * and what each opens: the conversation's files (to rearrange one's pages), the photo library
 * (the picked photos are sent into the conversation), a new note, a new to-do, and "more", the
 * screen that switches the entries on and off; beside them, the user's to-dos.
 */
public class ImportMenu implements ImportView {
    private static final String TAG = "ImportMenu";
    /**
     * Request codes passed to the photo picker and the note editor; onActivityResult acts only on
     * REQUEST_PHOTOS.
     */
    public static final int REQUEST_PHOTOS = 20150, REQUEST_NOTE = 20160;
    /** The longest side of a photo that is not sent at its original size. */
    private static final int REDUCED_SIZE = 1280;

    private final Activity activity;
    private final UserBinder binder;
    private final ViewGroup container;
    private final FileImportPresenter presenter;

    public ImportMenu(Activity activity, UserBinder binder, ViewGroup container) {
        this.activity = activity;
        this.binder = binder;
        this.container = container;
        // The presenter is bound to this binder's board id. It starts listening, takes this view,
        // then refreshes, and release undoes the listening and the attachment.
        presenter = new FileImportPresenter(activity, binder.getBoardId(), null);
        presenter.startListening(binder.getBoardId());
        presenter.attach(this);
        presenter.refresh(true);
        // Nothing else opens the user's to-dos: the conversation's tools row does.
        activity.findViewById(com.belrazo.common.framework.R.id.chat_my_todos).setOnClickListener(
                v -> activity.startActivity(new Intent(activity, MyTodoActivity.class)));
    }

    @Override
    public void setEntries(List<FileEntry> entries) {
        // Each call rebuilds the row from scratch, so a refreshed entry list replaces the buttons
        // instead of adding to them.
        container.removeAllViews();
        for (final FileEntry entry : entries) {
            TextView button = new TextView(activity);
            // Title and icon come from the entry id; an id that EntryResources doesn't know shows
            // the files title and icon.
            button.setText(AppConfig.getTitle(EntryConfig.EntryResources.title(entry.getId())));
            button.setCompoundDrawablesWithIntrinsicBounds(0, EntryConfig.EntryResources.icon(entry.getId()), 0, 0);
            button.setGravity(Gravity.CENTER);
            button.setPadding(16, 8, 16, 8);
            button.setOnClickListener(v -> open(entry.getId()));
            container.addView(button);
        }
    }

    private void open(int entry) {
        switch (entry) {
            case EntryConfig.FILES:
                pickFile();
                break;
            case EntryConfig.PHOTOS:
                activity.startActivityForResult(new Intent(activity, MultiImagePickerActivity.class), REQUEST_PHOTOS);
                break;
            case EntryConfig.NOTE:
                WEditorFragment.startCreate(activity, null, REQUEST_NOTE, null, binder);
                break;
            case EntryConfig.TODO:
                Bundle args = new Bundle();
                UserBinderVO vo = new UserBinderVO();
                vo.setUserBinder(binder);
                // The binder goes to the to-do fragment as a Parceler-wrapped UserBinderVO under
                // the key "UserBinderVO".
                args.putParcelable("UserBinderVO", Parcels.wrap(vo));
                ViewUtils2.showFragment(activity, ActivityRouter.getContainerActivity(8), AddTodoFragment.class.getName(), args, AddTodoFragment.TAG);
                break;
            default:
                // A ChatController registered for this board can take over. When it has a
                // more-files listener, that listener gets the container and the built-in screen is
                // not shown.
                ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBoardId(), "ChatController");
                if (controller != null && controller.getMoreFilesActionListener() != null) {
                    controller.getMoreFilesActionListener().onAction(container, null);
                    return;
                }
                Bundle more = new Bundle();
                // Otherwise RepositoriesFragment opens with the presenter's current entries,
                // encoded under "available-entries".
                more.putString("available-entries", RepositoriesFragment.encodeEntries(presenter.getEntries()));
                ViewUtils2.showFragment(activity, ActivityRouter.getContainerActivity(8), RepositoriesFragment.class.getName(), more, null);
        }
    }

    /** Lists the conversation's files; the one picked opens to rearrange its pages. */
    private void pickFile() {
        // files and names are filled in the same order, so the dialog's index which picks the
        // matching Document. A null file list gives an empty dialog.
        final List<Document> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> ids = binder.getList("files");
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            Document doc = new Document(binder.getBoardId(), id);
            files.add(doc);
            names.add(doc.getName());
        }
        new AlertDialog.Builder(activity)
                .setTitle(com.belrazo.common.framework.R.string.entry_files)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    FileVo vo = new FileVo();
                    vo.setObjectId(binder.getBoardId());
                    // The rearrange screen gets the board id as the object id and the picked
                    // document's id.
                    vo.setId(files.get(which).getId());
                    Bundle args = new Bundle();
                    args.putParcelable("vo", Parcels.wrap(vo));
                    ViewUtils2.showFragment(activity, ActivityRouter.getContainerActivity(8), RearrangeFragment.class.getName(), args, null);
                })
                .show();
    }

    /** The picked photos go into the conversation, reduced unless the original size was asked for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, a cancelled picker and a result without data.
        if (requestCode != REQUEST_PHOTOS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PickerResult result = new PickerResult(data);
        for (String path : result.getSelectedPaths()) {
            // reduce can still hand back the original file when it can't decode the photo or write
            // the copy.
            File file = result.isOriginalSize() ? new File(path) : reduce(new File(path));
            // Each photo uploads on its own under its original file name, even when the reduced
            // copy is sent; the outcome is only logged.
            new BinderFilesApi().upload(binder.getBoardId(), null, file, new File(path).getName(), new ApiBase.Callback<String>() {
                @Override
                public void onCompleted(String fileId) {
                    Log.i(TAG, "photo {} sent as {}", path, fileId);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "photo {} not sent: code={}, msg={}", path, errorCode, message);
                }
            });
        }
    }

    /** A copy of the photo whose longest side is at most REDUCED_SIZE; the photo when it can't be read. */
    private File reduce(File photo) {
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        if (bitmap == null) {
            return photo;
        }
        // Fits the longest side to REDUCED_SIZE without enlarging. For 4000x3000 the scale is
        // 1280/4000 = 0.32, giving 1280x960. For 800x600 it is min(1, 1.6) = 1, so the size stays
        // the same, though the photo is still re-encoded.
        float scale = Math.min(1f, (float) REDUCED_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max keeps each side at least one pixel: 4000x1 scales the height to round(0.32) =
        // 0, which is raised to 1.
        Bitmap reduced = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The copy goes to the shared temp folder under the photo's own name.
        File out = new File(AppConfig.getTempDir(), photo.getName());
        try (FileOutputStream os = new FileOutputStream(out)) {
            // The copy is written as JPEG at quality 80 whatever the source format; if writing
            // fails, the original photo is returned.
            reduced.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out;
        } catch (IOException e) {
            Log.w(TAG, "reduce: {}", e.getMessage());
            return photo;
        }
    }

    public void release() {
        // Detaches the view before the presenter stops listening, the reverse of the constructor's
        // order.
        presenter.detach();
        presenter.stopListening();
    }
}
