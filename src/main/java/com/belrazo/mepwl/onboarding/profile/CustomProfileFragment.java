/*
 * Onboarding screen where a new user enters first and last name, an optional job title and an
 * avatar before the profile is saved. Fields are prefilled from an activity-scoped
 * OnBoardingViewModel, and edits to either name field re-enable or disable Continue. Tapping the
 * avatar row's first entry opens a menu that leads to a camera capture or gallery pick, then a
 * crop. The cropped bitmap is rotated, saved as a PNG and placed in the adapter's photo slot.
 * Continue encodes the chosen avatar in three sizes for the presenter, whose onSaved routes
 * internal users to the collaborating page and others to the main window.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.BitmapUtil;
import com.belrazo.binder.ui.util.ImagePickerUtil;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ImageCaptureUtil;
import com.belrazo.binder.ui.util.UriUtil;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.profile.edit.EditProfileContract;
import com.belrazo.mepsdk.profile.edit.EditProfilePresenterImpl;
import com.belrazo.mepsdk.util.ToastUtils;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.mepwl.onboarding.collaborating.StartCollaboratingFragment;
import com.belrazo.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class CustomProfileFragment extends BaseFragment implements View.OnClickListener, EditProfileContract.EditProfileView, AvatarAdapter.OnAvatarClickListener {
    private TextView welcomeText;
    private AvatarContainer avatarContainer;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText titleInput;
    private Button continueButton;
    private TextWatcher textWatcher;
    private EditProfileContract.EditProfilePresenter presenter;
    private OnBoardingViewModel viewModel;
    /**
     * EXIF-style rotation for the next cropped image; reset to 0 on each new camera-entry click so
     * an older value is not reused.
     */
    private int imageOrientation = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other onboarding fragments share this instance and its
        // prefilled names.
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        viewModel.fetchSuggestedContacts();

        presenter = new EditProfilePresenterImpl();
        presenter.start(null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_custom_profile, container, false);
        View rootView = mRootView.findViewById(R.id.root);
        rootView.setBackgroundColor(BrandingManager.getInstance().getBackgroundColor());

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        welcomeText = (TextView) view.findViewById(R.id.tv_welcome);

        //select avatar
        avatarContainer = (AvatarContainer) view.findViewById(R.id.avatar_container);
        avatarContainer.getAdapter().setListener(this);

        firstNameInput = (EditText) view.findViewById(R.id.et_first_name);
        lastNameInput = (EditText) view.findViewById(R.id.et_last_name);
        titleInput = (EditText) view.findViewById(R.id.et_title);


        String firstName = viewModel.getFirstName();
        if(!TextUtils.isEmpty(firstName)) {
            firstNameInput.setText(firstName);
            welcomeText.setText(getString(R.string.welcome_x, firstName));
        }

        String lastName = viewModel.getLastName();
        if(!TextUtils.isEmpty(lastName)) {
            lastNameInput.setText(lastName);
        }

        String jobTitle = viewModel.getTitle();
        if(!TextUtils.isEmpty(jobTitle)) {
            titleInput.setText(jobTitle);
        }
        OrgMember userInfo = ProfileInteractorImpl.getInstance().getCurrentUser();
        // The job-title block is shown only for a non-null internal user; everyone else gets it
        // hidden, and the button text differs the same way.
        boolean corporationHidden = userInfo == null || !userInfo.isInternalUser();
        view.findViewById(R.id.position_container).setVisibility(corporationHidden ? View.GONE : View.VISIBLE);

        continueButton = (Button) view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);

        if(userInfo != null && userInfo.isInternalUser()) {
            continueButton.setText(R.string.Continue);
        } else {
            continueButton.setText(R.string.get_started);
        }

        // Added after the fields are prefilled, so the prefilled text does not run the check; the
        // button state is recomputed on the next edit to either name field.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean enabled = isInputValid();
                continueButton.setEnabled(enabled);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // The title field is not watched, so it never affects whether Continue is enabled.
        firstNameInput.addTextChangedListener(textWatcher);
        lastNameInput.addTextChangedListener(textWatcher);

        // The presenter is created in onCreate but attached only once the views exist, matched by
        // detach in onDestroyView and stop in onDestroy.
        presenter.attach(this);
    }

    @Override
    public void onDestroyView() {
        firstNameInput.removeTextChangedListener(textWatcher);
        lastNameInput.removeTextChangedListener(textWatcher);
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAvatarClick(int index, View v) {
        if(index == 0) {
            imageOrientation = 0;
            showAvatarMenu(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CustomProfileFragment", "onActivityResult(), requestCode={}, resultCode={}", Integer.valueOf(requestCode), Integer.valueOf(resultCode));
        if (resultCode == Activity.RESULT_OK) {
            // Request code 3 matches takePhoto; the camera writes to "taken_picture.jpg" in the
            // temp dir, whose orientation is read before the crop.
            if (requestCode == 3) {
                File temFile = new File(AppConfig.getTempDir(), "taken_picture.jpg");
                if (temFile.exists()) {
                    imageOrientation = KeyboardUtil.getOrientationFromFile(temFile.getAbsolutePath());
                    ImageCaptureUtil.cropFromPath(this.getActivity(), this, temFile.getAbsolutePath());
                }
            } else if (requestCode == 2) {
                String filePath = UriUtil.getPath(this.getActivity(), data.getData());
                Log.d("CustomProfileFragment", "onActivityResult(), pick \"{}\"", filePath);
                // The suffix test ignores case, so a name ending in "JPG" is accepted.
                String lowerPath = filePath == null ? null : filePath.toLowerCase(Locale.ROOT);
                // A picked file whose path is null or has another suffix, such as ".gif", gets a
                // toast and no crop.
                if (lowerPath != null && (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png"))) {
                    ImageCaptureUtil.cropFromUri(this.getActivity(), this, data.getData());
                } else {
                    ToastUtils.show(this.mRootView, R.string.file_not_support, -1);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                Log.d("CustomProfileFragment", "crop completed");
                try {
                    // On API 24 and later the orientation is re-read from the crop output,
                    // replacing the camera value; below that a gallery pick keeps 0 from
                    // onAvatarClick. For example, a camera photo read as 90 on API 23 is rotated
                    // by 90 here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageOrientation = KeyboardUtil.getOrientationFromUri(this.getContext(), Crop.getOutput(data));
                    }
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContext().getContentResolver(), Crop.getOutput(data));
                    if (imageOrientation != 0) {
                        bitmap = KeyboardUtil.rotateBitmap(imageOrientation, bitmap);
                    }
                    onPhotoSelected(bitmap);
                } catch (IOException ex) {
                    // On a read failure the photo slot is left unchanged.
                    Log.e("CustomProfileFragment", "Error when get bitmap from data.", ex);
                }
            }
        }

    }

    private void showAvatarMenu(View anchorView) {
        PopupMenu menu = new PopupMenu(getContext(), anchorView);
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.take_photo:
                    takePhoto();
                    break;
                case R.id.choose_picture:
                    pickPhoto();
                    break;
                default:
                    break;
            }
            // Returns false for every item, the chosen action already started.
            return false;
        });
        menu.inflate(R.menu.menu_custom_profile);
        menu.show();
    }

    private void pickPhoto() {
        Log.i("CustomProfileFragment", "onPickPhoto");
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The callback launches the picker with request code 2, which onActivityResult checks.
            this.mPermissionHelper.requestPermission(activity, 20151, result -> ImagePickerUtil.pickImage(CustomProfileFragment.this, 2));
        }

    }

    private void takePhoto() {
        Log.i("CustomProfileFragment", "onTakePhoto()");
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The callback starts the capture with request code 3, which onActivityResult checks.
            this.mPermissionHelper.requestPermission(activity, 20170, result -> ImageCaptureUtil.takePicture(CustomProfileFragment.this, 3));
        }
    }


    private void onPhotoSelected(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e("CustomProfileFragment", "onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
        } else {
            // If the files directory is missing the path is null, and setCustomPhoto then leaves
            // slot 1 selected with no photo, so getSelectedAvatar yields null.
            String path = saveAvatarToFile(bitmap);
            avatarContainer.getAdapter().setCustomPhoto(path);
            ViewUtils.recycleBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            submitProfile();
        }
    }

    @Override
    public void showError(int errorCode) {
        // Uses the base class progress directly, since this view's own showProgress and
        // hideProgress overrides are empty; submitProfile and onSaved do the same.
        super.hideProgress();
        MXAlertDialog.show(getContext(), getString(R.string.Something_went_wrong_Please_try_again), R.string.OK, () -> {
        });
    }

    @Override
    public void showUser(OrgMember orgMember) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void onSaved() {
        super.hideProgress();
        OrgMember orgMember = ProfileInteractorImpl.getInstance().getCurrentUser();
        if(orgMember != null && orgMember.isInternalUser()) {
            // Internal users continue onboarding in-app; other users leave it for the main window.
            showCollaboratingPage();
        } else {
            openMainAndFinish();
        }
    }

    private void submitProfile() {
        if (presenter != null) {
            super.showProgress();
            // get picture
            String avatarPath = avatarContainer.getAdapter().getSelectedAvatar();
            String picture512 = null;
            String picture256 = null;
            String picture128 = null;
            // With no avatar path all three pictures stay null.
            if (!TextUtils.isEmpty(avatarPath)) {
                // decode the selected avatar file
                Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                picture512 = BitmapUtil.encodeLarge(bitmap);
                picture256 = BitmapUtil.encodeMedium(bitmap);
                picture128 = BitmapUtil.encodeSmall(bitmap);

                ViewUtils.recycleBitmap(bitmap);
            }
            // Pictures go smallest first, after two empty strings, matching saveProfile's
            // parameter order.
            presenter.saveProfile(firstNameInput.getText().toString(),
                    lastNameInput.getText().toString(),
                    titleInput.getText().toString(), "", "", picture128, picture256, picture512);
        }
    }

    private String saveAvatarToFile(Bitmap bitmap) {
        Context context = this.getContext();
        File filesDir = context.getFilesDir();

        String path = null;
        if (filesDir.exists()) {
            StringBuffer sb = new StringBuffer();
            sb.append(filesDir.getAbsolutePath());
            sb.append(File.separator);
            sb.append("user_avatars");
            sb.append(File.separator);
            // A fixed name, so each new custom photo overwrites the previous one.
            sb.append("custom_photo.png");

            File avatarFile = new File(sb.toString());
            path = BitmapUtil.saveToFile(bitmap, avatarFile, Bitmap.CompressFormat.PNG);
        }
        ViewUtils.recycleBitmap(bitmap);
        return path;
    }

    private void openMainAndFinish() {
        MepClient.showMEPWindow(this.getContext());
        this.getActivity().finish();
    }

    private void showCollaboratingPage() {
        final FragmentManager fm = getFragmentManager();
        StartCollaboratingFragment fragment = new StartCollaboratingFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        // Adds on top of this fragment and records it on the back stack; commitAllowingStateLoss
        // commits even after state is saved, where commit would throw.
        transaction.add(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private boolean isInputValid() {
        String firstName = firstNameInput.getText().toString();
        if (firstName == null) {
            firstName = "";
        }
        String lastName = lastNameInput.getText().toString();
        if (lastName == null) {
            lastName = "";
        }
        // Both names must be non-blank after trimming; for example, a first name of "  " disables
        // Continue.
        return !(TextUtils.isEmpty(firstName.trim()) || TextUtils.isEmpty(lastName.trim()));
    }
}
