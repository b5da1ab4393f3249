/*
 * Displays a QR code for the current user and lets it be shared as an image. On create it uses the
 * user's existing QR token, or asks the profile interactor to create one and draws the code when
 * the callback returns a non-empty token. The code encodes a small JSON object with type
 * createrelation and the token, rendered at size 600 into qrBitmap. Sharing writes that bitmap to
 * the cache directory and offers it through a chooser, and onDestroy recycles it.
 */
package com.belrazo.mepsdk.profile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.google.zxing.encoding.EncodingHandler;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.FileProviderUtils;
import com.belrazo.binder.ui.util.BitmapUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.File;

public class MyQRCodeActivity extends AppCompatActivity
{
    private static final String TAG = "MyQRCodeActivity";
    private Toolbar toolbar;
    private ImageView qrImageView;
    /**
     * Set only by showQrCode and null until a code is drawn. onDestroy recycles it and clears it
     * again, and shareQrCode checks both states before use.
     */
    private Bitmap qrBitmap;

    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, MyQRCodeActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK. Activity contexts get no extra flag.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_qrcode);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The navigation icon takes the branding tint, the same filter the share icon gets in
        // onCreateOptionsMenu.
        toolbar.getNavigationIcon().setColorFilter(BrandingManager.getInstance().getToolbarIconColorFilter());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qrImageView = (ImageView)findViewById(R.id.iv_code);
        String qrToken = ProfileInteractorImpl.getInstance().getCurrentUser().getQrToken();
        // An existing token is drawn at once. A null or empty one starts an asynchronous request
        // instead, and the image stays blank until it returns.
        if (!TextUtils.isEmpty(qrToken)) {
            showQrCode(qrToken);
        } else {
            ProfileInteractorImpl.getInstance().createQrToken(new ApiBase.Callback<String>() {
                @Override
                public void onCompleted(String data) {
                    handleQrToken(data);
                }

                public void handleQrToken(String data) {
                    // An empty token from the request leaves the image blank.
                    if (!TextUtils.isEmpty(data)) {
                        showQrCode(data);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Failure is only logged. The image stays blank, and sharing later logs an
                    // invalid QR code and does nothing.
                    Log.e(TAG, "createQRToken: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        if (qrBitmap != null) {
            // Recycling frees the pixel memory early. Clearing the field makes any later
            // shareQrCode call return at its guard.
            qrBitmap.recycle();
            qrBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_my_qr_code, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.menu_item_share);
        shareMenuItem.getIcon().setColorFilter(BrandingManager.getInstance().getToolbarIconColorFilter());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The share item is handled here but still falls through to super, so the return value
        // comes from the base class.
        if (item.getItemId() == R.id.menu_item_share) {
            // Share the QR code image
            shareQrCode();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showQrCode(String token)
    {
        if (qrImageView != null) {
            try {
                // The token is placed unchanged inside a JSON string with type createrelation and
                // token fields.
                String content = String.format("{\"type\":\"createrelation\", \"token\":\"%s\"}", token);
                int size = 600;
                // On a WriterException the stack trace is printed and both the field and the image
                // keep what they held before.
                qrBitmap = EncodingHandler.createQRCode(content, size);
                qrImageView.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareQrCode() {
        // Returns before touching the file when no code was drawn or the bitmap was already
        // recycled.
        if (qrBitmap == null || qrBitmap.isRecycled()) {
            Log.w(TAG, "setShareIntent: invalid QR code!");
            return;
        }
        // Save the QR Code Bitmap to cache folder
        File shareFile = new File(getCacheDir(), "profile_qr_code.png");
        // The file name is fixed, so every share overwrites it with the current QR code.
        BitmapUtil.saveToFile(qrBitmap, shareFile, Bitmap.CompressFormat.PNG);
        // Get a content URI for the file
        Uri qrUri = FileProviderUtils.getUriForFile(this, shareFile);

        // If no content URI can be produced for the cache file, nothing is shared.
        if (qrUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The receiving app gets read access to this one content URI, so it can open the image
            // without broader storage access.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(qrUri, getContentResolver().getType(qrUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, qrUri);
            Intent chooser = Intent.createChooser(shareIntent, getResources().getText(R.string.Share_Options));
            startActivity(chooser);
        }
    }

}
