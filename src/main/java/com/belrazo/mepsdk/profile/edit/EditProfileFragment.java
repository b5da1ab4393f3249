/*
 * Lets the signed-in user edit their profile: the presenter fills the form through showUser, and
 * the save button hands the typed fields plus any new avatar encodings to the presenter's
 * saveProfile. Tapping the avatar opens a menu whose choices request a permission and then launch
 * the camera or an image picker; onActivityResult routes both into a crop step and turns the
 * cropped bitmap into three encoded sizes kept in fields until save. The presenter answers with
 * onSaved, which closes through the listener, or showError, which opens a dialog.
 */
package com.belrazo.mepsdk.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.util.BitmapUtil;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.ImageCaptureUtil;
import com.belrazo.binder.ui.util.ImagePickerUtil;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.UriUtil;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionCallback;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.ToastUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Fragment for editing the current user's profile.
 */
public class EditProfileFragment extends BaseFragment<EditProfileContract.EditProfilePresenter> implements View.OnClickListener,
        EditProfileContract.EditProfileView {
    private static final String TAG = "EditProfileFragment";

    /**
     * Supplied by the host through setListener; onClose runs on the back button and after a
     * successful save, and nothing happens when no listener is set.
     */
    public interface EditProfileListener {
        void onClose();
    }

    private EditProfileListener listener;

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText titleEdit;
    private EditText companyEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText phoneExtEdit;
    private MXAvatarImageView avatar;

    private View titleGroup;
    private View companyGroup;
    private View phoneGroup;
    private View phoneExtGroup;

    // ActionBar
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;

    private TextWatcher nameWatcher;

    /**
     * Encodings from the last successful crop. They stay null until a photo is cropped, which
     * makes saveProfile skip the picture update, and persist until the next crop replaces them.
     */
    private String avatarPictureSmall;
    private String avatarPictureMedium;
    private String avatarPictureLarge;

    /**
     * presenter is the base class field; creating it here means it exists before onViewCreated
     * attaches it.
     */
    public EditProfileFragment() {
        presenter = new EditProfilePresenterImpl();
    }

    /**
     * Rotation applied to the cropped bitmap: reset to 0 on each avatar tap, set from the camera
     * file, and on Android N and later re-read from the crop output.
     */
    private int imageRotation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_edit_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tv_title_custom);
        titleView.setText(R.string.Edit_Profile);

        rightButton = (ImageButton) view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);

        avatar = (MXAvatarImageView) view.findViewById(R.id.edit_profile_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the rotation first keeps the value from an earlier camera shot from
                // turning a picked image, which on versions before N is not re-read.
                imageRotation = 0;
                showAvatarMenu();
            }
        });

        firstNameEdit = (EditText) view.findViewById(R.id.edit_profile_first_name);
        lastNameEdit = (EditText) view.findViewById(R.id.edit_profile_last_name);
        titleEdit = (EditText) view.findViewById(R.id.edit_profile_title);
        companyEdit = (EditText) view.findViewById(R.id.edit_profile_company);
        emailEdit = (EditText) view.findViewById(R.id.edit_profile_email);
        phoneEdit = (EditText) view.findViewById(R.id.edit_profile_phone);
        phoneExtEdit = (EditText) view.findViewById(R.id.edit_profile_phone_ext);

        titleGroup = view.findViewById(R.id.edit_profile_title_group);
        companyGroup = view.findViewById(R.id.edit_profile_company_group);
        phoneGroup = view.findViewById(R.id.edit_profile_phone_group);
        phoneExtGroup = view.findViewById(R.id.edit_profile_phone_ext_group);

        // Attaching before addTextWatchers means the fields filled by showUser do not run
        // updateSaveButton; the save button keeps its layout state until a name is edited.
        presenter.attach(this);

        addTextWatchers();
    }

    /**
     * Detaches the shared watcher from both name fields so text changes no longer reach
     * updateSaveButton once the view is torn down.
     */
    @Override
    public void onDestroyView() {
        if (firstNameEdit != null) {
            firstNameEdit.removeTextChangedListener(nameWatcher);
        }
        if (lastNameEdit != null) {
            lastNameEdit.removeTextChangedListener(nameWatcher);
        }
        super.onDestroyView();
    }

    private void addTextWatchers() {
        // One watcher serves both name fields; only onTextChanged acts, re-checking validity on
        // every edit.
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        firstNameEdit.addTextChangedListener(nameWatcher);
        lastNameEdit.addTextChangedListener(nameWatcher);
    }

    private void updateSaveButton() {
        if (rightButton != null) {
            rightButton.setEnabled(isInputValid());
        }
    }

    /**
     * Both names must contain a non-whitespace character. Example: first "Ann" and last "  " trims
     * to an empty last name, so the save button is disabled.
     */
    private boolean isInputValid() {
        String firstName = firstNameEdit.getText().toString();
        firstName = firstName == null ? "" : firstName;
        String lastName = lastNameEdit.getText().toString();
        lastName = lastName == null ? "" : lastName;
        return !(TextUtils.isEmpty(firstName.trim()) || TextUtils.isEmpty(lastName.trim()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_custom) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == R.id.btn_right_custom) {
            // Company and email are shown but not sent; saveProfile gets first name, last name,
            // title, phone, extension and the three avatar strings, which may be null.
            presenter.saveProfile(firstNameEdit.getText().toString(),
                    lastNameEdit.getText().toString(),
                    titleEdit.getText().toString(),
                    phoneEdit.getText().toString(),
                    phoneExtEdit.getText().toString(),
                    avatarPictureSmall, avatarPictureMedium, avatarPictureLarge);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // A cancelled or failed camera, picker or crop result stops here, leaving the avatar
        // strings and preview unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 3 is the code takePhoto passes to ImageCaptureUtil.takePicture. The shot is read from
        // the temp directory, its rotation noted, and it goes to cropping; if the file is missing
        // the flow ends without any message.
        if (requestCode == 3) {
            File f = new File(AppConfig.getTempDir(), "taken_picture.jpg");
            if (f.exists()) {
                imageRotation = KeyboardUtil.getRotationFromPath(f.getAbsolutePath());
                ImageCaptureUtil.cropFromPath(getActivity(), EditProfileFragment.this, f.getAbsolutePath());
            }
        } else if (requestCode == 2) {
            // 2 is the code pickPhoto passes to ImagePickerUtil.pickImage; with no activity the
            // result is dropped.
            if (getActivity() != null) {
                String path = UriUtil.getPath(getActivity(), data.getData());
                Log.d(TAG, "onActivityResult(), pick \"{}\"", path);
                // Only paths ending in jpg, jpeg or png, in any case, are cropped. A null path or
                // "photo.gif" shows the unsupported-file toast.
                String suffix = path == null ? null : path.toLowerCase(Locale.ROOT);
                if (suffix == null || (!suffix.endsWith("jpg") && !suffix.endsWith("jpeg") && !suffix.endsWith("png"))) {
                    ToastUtils.show(avatar, R.string.file_not_support, -1);
                } else {
                    ImageCaptureUtil.cropFromUri(getActivity(), EditProfileFragment.this, data.getData());
                }
            }
        } else if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_CROP) {
            Log.d(TAG, "crop completed");
            // The bitmap is loaded from the crop output URI, rotated when imageRotation is
            // non-zero, then encoded; an IOException is logged and the avatar stays as it was.
            try {
                // On N and later the rotation comes from the cropped output itself, replacing any
                // value taken from the camera file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageRotation = KeyboardUtil.getRotationFromUri(getContext(), com.soundcloud.android.crop.Crop.getOutput(data));
                }
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), com.soundcloud.android.crop.Crop.getOutput(data));
                if (imageRotation != 0) {
                    bitmap = KeyboardUtil.rotateBitmap(imageRotation, bitmap);
                }
                applyCroppedPhoto(bitmap);
            } catch (IOException e) {
                Log.e(TAG, "Error when get bitmap from data.", e);
            }
        }
    }

    /**
     * Fills every field from the user; for an external user the company and extension rows are
     * hidden, and nothing in this class shows them again.
     */
    @Override
    public void showUser(OrgMember user) {
        loadAvatar(user);
        boolean isExternal = user.isExternalUser();
        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
        titleEdit.setText(user.getTitle());
        companyEdit.setText(user.getGroupName());
        emailEdit.setText(user.getEmail());
        phoneEdit.setText(user.getPhoneNumber());
        phoneExtEdit.setText(user.getExtensionPhoneNumber());

        if (isExternal) {
            companyGroup.setVisibility(View.GONE);
            phoneExtGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaved() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * 3000 shows the network message, 400 the character-limit message, and any other code a
     * generic retry message. Without an activity no dialog is shown.
     */
    @Override
    public void showError(int errorCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        if (errorCode == 3000) {
            builder.setTitle(R.string.Network_Error)
                    .setMessage(R.string.No_network_connection_Please_try_again).
                    setPositiveButton(R.string.OK, this);
        } else if (errorCode == 400) {
            builder.setTitle(R.string.Error)
                    .setMessage(R.string.Character_limit_exceeded).
                    setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Error)
                    .setMessage(R.string.Something_went_wrong_Please_try_again).
                    setPositiveButton(R.string.OK, this);
        }

        super.showDialog(builder.create(), "error");
    }

    public void setListener(EditProfileListener l) {
        this.listener = l;
    }

    /**
     * Downloads the user's picture and shows it with the formatted name; on failure the avatar
     * gets a null path and only the name. With no avatar view nothing is requested.
     */
    private void loadAvatar(OrgMember contact) {
        final String firstName = contact.getFirstName();
        final String lastName = contact.getLastName();
        if (avatar != null) {
            contact.downloadPicture2x(new BaseEntity.DownloadCallback() {
                @Override
                public void onProgress(String token, long downloadedBytes, long totalBytes) {

                }

                @Override
                public void onSuccess(String token, String path) {
                    avatar.setAvatar(path, ContactNameFormatter.format(firstName, lastName));
                }

                @Override
                public void onFailure(String token, int errorCode, String errorMsg) {
                    avatar.setAvatar(null, ContactNameFormatter.format(firstName, lastName));
                }
            });
        }
    }

    /**
     * The two menu items route to takePhoto or pickPhoto; every click is reported as handled,
     * including items that match neither.
     */
    private void showAvatarMenu() {
        PopupMenu popup = new PopupMenu(getContext(), avatar);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.take_photo) {
                    takePhoto();
                } else if (itemId == R.id.choose_picture) {
                    pickPhoto();
                }
                return true;
            }
        });
        popup.inflate(R.menu.menu_update_image);
        popup.show();
    }

    /**
     * The camera launch waits on the permission helper; only the grant callback is handled, so a
     * refusal launches nothing.
     */
    private void takePhoto() {
        Log.d(TAG, "clickOnTakePhoto()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20170, new PermissionCallback.Listener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                ImageCaptureUtil.takePicture(EditProfileFragment.this, 3);
            }
        });
    }

    /**
     * Same pattern as takePhoto, launching the picker with request code 2 once the permission is
     * granted.
     */
    private void pickPhoto() {
        Log.d(TAG, "clickOnPickPhoto");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20151, new PermissionCallback.Listener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                ImagePickerUtil.pickImage(EditProfileFragment.this, 2);
            }
        });
    }

    /**
     * Encodes three sizes, previews the first non-empty of medium, large, small, then recycles the
     * bitmap, so it must not be used after this call. A null bitmap is only logged.
     */
    private void applyCroppedPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            avatarPictureSmall = BitmapUtil.encodeSmall(bitmap);

            avatarPictureMedium = BitmapUtil.encodeMedium(bitmap);

            avatarPictureLarge = BitmapUtil.encodeLarge(bitmap);

            if (!TextUtils.isEmpty(avatarPictureMedium)) {
                avatar.setAvatarPicture(avatarPictureMedium);
            } else if (!TextUtils.isEmpty(avatarPictureLarge)) {
                avatar.setAvatarPicture(avatarPictureLarge);
            } else if (!TextUtils.isEmpty(avatarPictureSmall)) {
                avatar.setAvatarPicture(avatarPictureSmall);
            }
            ViewUtils.recycleBitmap(bitmap);
        } else {
            Log.e(TAG, "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
        }
    }
}
