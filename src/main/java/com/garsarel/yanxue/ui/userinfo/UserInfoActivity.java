/*
 * Lets the user view and edit their profile: nickname, gender, age, description and avatar.
 * initData fills the form from UserInfoSP. Picking an avatar runs Matisse and then the system crop
 * activity, and the cropped file is kept in mAvatarFile. save checks the form, builds a UserEdit
 * and hands it to the presenter, which calls success once the server accepts it. success copies
 * that same UserEdit into UserInfoSP and closes the screen, so userEdit is state shared between
 * save and success.
 */
package com.garsarel.yanxue.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsarel.yanxue.Config;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.UserEdit;
import com.garsarel.yanxue.matisse.MatisseUtils;
import com.garsarel.yanxue.ui.password.PasswordActivity;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.utils.GlideUtils;
import com.garsarel.yanxue.utils.LogUtils;
import com.garsarel.yanxue.utils.UserInfoSP;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UserInfoActivity extends BaseActivity<UserInfoContract.Presenter> implements UserInfoContract.View {
    private static final String TAG = "UserInfoActivity";
    private ImageView ivAvatar;
    private ImageView ivPhotograph;
    private EditText etUserNickName;
    private EditText etUserAge;
    private TextView tvUserMobile;
    private EditText etUserDes;

    private ImageView ivGenderMale;
    private ImageView ivGenderFemale;

    /**
     * Selected gender, 1 or 2. Any other value, such as 0 before anything is set, selects neither
     * icon and makes save refuse the form.
     */
    private int mGender;
    /**
     * Output file of the crop step. It is set in startPhotoZoom before the crop activity starts
     * and read when the crop returns.
     */
    private Uri imageUri;
    /**
     * Cropped avatar to upload. It stays null until a crop returns with RESULT_OK, and while it is
     * null the model sends no avatar part.
     */
    private File mAvatarFile;
    /**
     * Last form handed to the presenter; success reads it back to update the stored profile.
     */
    private UserEdit userEdit;

    public static void startUserInfoActivity(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected UserInfoContract.Presenter createPresenter() {
        return new UserInfoPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        etUserNickName = (EditText) findViewById(R.id.et_user_nick_name);
        etUserAge = (EditText) findViewById(R.id.et_user_age);
        tvUserMobile = (TextView) findViewById(R.id.tv_user_mobile);
        etUserDes = (EditText) findViewById(R.id.et_user_des);
        ivGenderMale = (ImageView) findViewById(R.id.iv_gender_male);
        ivGenderFemale = (ImageView) findViewById(R.id.iv_gender_female);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.addLeftAction(new TitleBar.ImageAction(R.drawable.action_bar_back_select) {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
        mTitleBar.setTitle("个人资料");
    }

    @Override
    protected void initListener() {
        // Registers this activity as the listener for the five controls that bindClick switches on
        // by view id.
        findViewById(R.id.fl_photograph).setOnClickListener(this);
        findViewById(R.id.tv_reset_password).setOnClickListener(this);
        findViewById(R.id.ll_gender_male).setOnClickListener(this);
        findViewById(R.id.ll_gender_female).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfoSP userInfoSP = UserInfoSP.getInstance(this);
        etUserNickName.setText(userInfoSP.getNickName());
        tvUserMobile.setText(userInfoSP.getMobile());
        String avatar = userInfoSP.getAvatar();
        // A null or empty avatar leaves the layout's default image in place.
        if (avatar != null && avatar.length() > 0) {
            GlideUtils.loadCircleImage(this, avatar, R.drawable.icon_avatar_def, ivAvatar);
        }
        setGender(userInfoSP.getGender());
        // An age of zero or less counts as unset and leaves the field empty.
        int age = userInfoSP.getAge();
        if (age > 0) {
            etUserAge.setText(String.valueOf(age));
        }
        etUserDes.setText(userInfoSP.getDesc());
    }

    /**
     * Keeps mGender and the two icons in step: setGender(1) selects only the male icon,
     * setGender(2) only the female one, and any other value neither.
     */
    private void setGender(int gender) {
        mGender = gender;
        ivGenderMale.setSelected(gender == 1);
        ivGenderFemale.setSelected(gender == 2);
    }

    @Override
    protected void bindClick(int viewId) {
        switch (viewId) {
            case R.id.fl_photograph:
                // The picked image comes back in onActivityResult under REQUEST_CODE_AVATAR and
                // goes on to the crop step.
                MatisseUtils.matisse(this, REQUEST_CODE_AVATAR);
                break;
            case R.id.tv_reset_password:
                PasswordActivity.startPasswordActivity(this, UserInfoSP.getInstance(this).getMobile(), "修改密码");
                break;
            case R.id.ll_gender_male:
                setGender(1);
                break;
            case R.id.ll_gender_female:
                setGender(2);
                break;
            case R.id.tv_save:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void loginSuccess() {

    }

    @Override
    protected void loginError() {

    }

    /**
     * Checks nickname and then gender, and stops with a toast at the first failure, so nothing is
     * sent for an invalid form. Each call builds a new UserEdit.
     */
    private void save() {
        String nickName = etUserNickName.getText().toString().trim();
        if (nickName == null || nickName.isEmpty()) {
            toast("姓名不能为空");
            return;
        }

        if (mGender != 1 && mGender != 2) {
            toast("请设置性别");
            return;
        }

        String ageStr = etUserAge.getText().toString().trim();
        String desc = etUserDes.getText().toString().trim();

        userEdit = new UserEdit();
        userEdit.setNick_name(nickName);
        userEdit.setSex(mGender);
        // An empty age field sets no age on the UserEdit; one that is no number is refused.
        if (ageStr != null && !ageStr.isEmpty()) {
            try {
                // For example "25" gives 25, while "0" or "-3" parse here but are left out by the
                // model, which only sends an age above zero.
                userEdit.setAge(Integer.parseInt(ageStr));
            } catch (NumberFormatException e) {
                toast("请输入正确的年龄");
                return;
            }
        }
        userEdit.setDesc(desc);
        // Null when no new avatar was cropped, in which case no file part is sent.
        userEdit.setAvatar(mAvatarFile);
        mPresenter.editUser(userEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop is ignored and keeps the previous avatar choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AVATAR:
                    List<Uri> imgPath = Matisse.obtainResult(data);
                    // Only the first selected image goes to the crop step.
                    if (imgPath != null && imgPath.size() > 0) {
                        Uri uri = imgPath.get(0);
                        startPhotoZoom(uri);
                    }
                    break;
                case REQUEST_CODE_CROP_PHOTO:
                    // The crop activity wrote its output to the imageUri set in startPhotoZoom, so
                    // the file is taken from there and not from data.
                    LogUtils.d(TAG, imageUri.getPath());
                    GlideUtils.loadCircleImage(this, imageUri, ivAvatar);
                    mAvatarFile = new File(imageUri.getPath());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates an empty target file under Config.SETTING_AVATAR_PATH, named by the current time in
     * milliseconds plus ".jpg". It then asks the system crop activity to write a 1:1, 300 by 300
     * JPEG into that file. The result arrives in onActivityResult under REQUEST_CODE_CROP_PHOTO.
     */
    private void startPhotoZoom(Uri uri) {
        File filePath = new File(Config.SETTING_AVATAR_PATH);
        filePath.mkdirs();
        File cropPhoto = new File(filePath, System.currentTimeMillis() + ".jpg");
        try {
            if (cropPhoto.exists()) {
                cropPhoto.delete();
            }
            // An IOException here is only printed; imageUri is still set and the crop still
            // starts.
            cropPhoto.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageUri = Uri.fromFile(cropPhoto);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 针对Android8.0的权限问题
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", true);
        // 设置宽高比例
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the image is not carried in the result intent; it is read from
        // the EXTRA_OUTPUT file instead.
        intent.putExtra("return-data", false);
        // MediaStore.EXTRA_OUTPUT用来设置截取图片的输出Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //设置是否启用人脸识别功能
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    /**
     * Runs after the server accepted the edit. The returned avatar is stored only when non-empty,
     * so an edit without a new picture keeps the avatar already stored.
     */
    @Override
    public void success(String avatar) {
        UserInfoSP sp = UserInfoSP.getInstance(this);
        if (userEdit != null) {
            sp.setNickName(userEdit.getNick_name());
            sp.setGender(userEdit.getSex());
            sp.setAge(userEdit.getAge());
            sp.setDesc(userEdit.getDesc());
        }
        if (avatar != null && !avatar.isEmpty()) {
            UserInfoSP.getInstance(this).setAvatar(avatar);
        }
        // Closes the screen once the stored profile is updated.
        onBackPressed();
    }
}
