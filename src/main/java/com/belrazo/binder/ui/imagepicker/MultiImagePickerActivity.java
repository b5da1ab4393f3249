/*
 * Shows a grid of device images for picking several at once and returns the chosen paths to the
 * caller. Creation wires the cancel and confirm buttons, colours the title bar and cancel text,
 * and asks for a permission. Only the grant starts the loader, whose callback builds the
 * ImagePickerAdapter and attaches it to the grid as its adapter and scroll listener, alongside an
 * item-click handler. Item clicks toggle entries in the adapter's selection map and refresh the
 * original-size label. Confirm packs the paths and the checkbox state into a PickerResult intent.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.FileSizeUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionCallback;
import com.belrazo.common.framework.R;

import java.util.Locale;

public class MultiImagePickerActivity extends BaseActivity {
    private ImagePickerAdapter adapter;
    private GridView gridView;
    private CheckBox originalSizeCheckBox;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        mRootView = super.findViewById(R.id.MX_RootView);
        gridView = (GridView) findViewById(R.id.gridView);
        // The confirm and item-click handlers both check adapter for null, since it exists only
        // after the loader has delivered a cursor.
        findViewById(R.id.buttonOk).setOnClickListener(new ConfirmClickListener());
        Button button = (Button) findViewById(R.id.buttonCancel);
        button.setOnClickListener(new CancelClickListener());
        button.setTextColor(BrandingManager.getInstance().getButtonTextColor());
        findViewById(R.id.linearlayoutTitle).setBackgroundColor(
                BrandingManager.getInstance().getTitleBarColor());
        originalSizeCheckBox = (CheckBox) super.findViewById(R.id.chk_original_size);
        requestPermissionAndLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ViewUtils.register call made for each view in the adapter's newView; the
        // field is then nulled so any late click returns early.
        ViewUtils.release(adapter);
        adapter = null;
    }

    private void requestPermissionAndLoad() {
        // Loading starts only from onPermissionGranted, so without the permission the grid stays empty and
        // confirming does nothing.
        mPermissionHelper.requestPermission(this, 20150,
                new PermissionCallback.Listener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        getSupportLoaderManager().initLoader(1, null,
                                new PickerLoaderCallbacks());
                    }
                });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private final class CancelClickListener implements View.OnClickListener {
        public void onClick(View view) {
            MultiImagePickerActivity.this.finish();
        }
    }

    private final class ConfirmClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Confirming with nothing selected keeps the screen open and sets no result.
            if (adapter == null || !adapter.hasSelection()) {
                return;
            }
            PickerResult pickerResult = new PickerResult(new Intent());
            pickerResult.setSelectedPaths(adapter.getSelectedPaths());
            // When the checkbox was not found in the layout, the result's original-size flag is
            // never set.
            if (originalSizeCheckBox != null) {
                pickerResult.setOriginalSize(originalSizeCheckBox.isChecked());
            }
            setResult(Activity.RESULT_OK, pickerResult.getIntent());
            finish();
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter == null)
                return;
            // A tap toggles the entry: tapping position 3 with an empty map stores {3: its path},
            // and tapping it again removes that entry, leaving the map empty.
            if (adapter.selectedItems.containsKey(position)) {
                adapter.selectedItems.remove(position);
            } else {
                adapter.selectedItems.put(position, adapter.getPath(position));
            }
            // With at least one selection, the label shows the total size of the selected files;
            // when the default language is "nl", or the selection is empty, the plain label is
            // used instead.
            if (adapter.getSelectedPaths().size() > 0
                    && !Locale.getDefault().getLanguage().equals("nl")) {
                originalSizeCheckBox
                        .setText(AppConfig
                                .getFormattedString(R.string.ORIGINAL_SIZE_x,
                                        new Object[]{FileSizeUtils.formatTotalSize(adapter.getSelectedPaths())}));
            } else {
                originalSizeCheckBox.setText(AppConfig
                        .getString(R.string.ORIGINAL_SIZE));
            }
            // Rebinds the cells so the tapped one shows or hides its tick and dimming.
            adapter.notifyDataSetChanged();
        }
    }

    private final class PickerLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ImageCursorLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader,
                Cursor cursor) {
            // A null cursor creates no adapter, so the grid stays empty and clicks do nothing.
            if (cursor == null)
                return;
            // Each delivered cursor gets a fresh adapter reading its own "_data" column, so an
            // earlier selection map is not carried over.
            adapter = new ImagePickerAdapter(
                    MultiImagePickerActivity.this, cursor);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new ItemClickListener());
            // The adapter itself is the scroll listener, so it can pause path reads while the grid
            // moves.
            gridView.setOnScrollListener(adapter);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
