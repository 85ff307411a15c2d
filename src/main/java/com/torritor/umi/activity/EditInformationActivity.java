/*
 * Lets the signed-in user edit a profile (avatar, nickname, gender, signature, region, birthday)
 * and sends it to the server. onCreate works on a copy of the login user, and bindData fills the
 * form from it. Clicks and the results of the crop, city and age screens write straight into that
 * copy, while nickname and signature are read from the fields only when saving. Saving runs a
 * confirm dialog, then populateUser validation, then an optional avatar upload, then saveUserInfo,
 * whose success replaces the stored user. When opened with firstCompleteDetail, the back button is
 * hidden, the region is auto-located, and success leads to MainActivity instead of returning a
 * result.
 */
package com.torritor.umi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.torritor.android.util.StringUtils;
import com.torritor.enjoy.widget.RoundImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.model.Address;
import com.torritor.umi.model.Gender;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;
import com.torritor.umi.service.OssService;
import com.torritor.umi.util.TastyToast;
import com.torritor.umi.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class EditInformationActivity extends AsyncTaskActivity {

    private static String LOG_TAG = EditInformationActivity.class.getName();
    private RelativeLayout layout;
    private RoundImageView iv_avatar;
    private EditText et_name;
    private EditText et_sign;
    private TextView tv_main;
    private TextView tv_man;
    private TextView tv_women;
    private TextView tv_locale;
    private TextView tv_locale_detail;
    private TextView tv_age0;
    private TextView tv_age;
    private TextView tv_count;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView title_left_btn;
    private LocationService locationService;
    private BDAbstractLocationListener locationListener;
    /**
     * True when the screen is opened as the first profile step. It hides the back button,
     * auto-locates in onStart and sends a successful save to MainActivity.
     */
    private boolean firstCompleteDetail;
    private int textcount = 0;
    /**
     * Signature limit enforced by the text watcher. The count label and populateUser use the
     * literal 40, so they must change together with this value.
     */
    private int MAX_LENGTH = 40;
    /**
     * Working copy of the login user. It is edited in place and replaced by the server's version
     * after a successful save.
     */
    private User user;
    private ImagePicker imagePicker;
    ArrayList<ImageItem> images = null;
    /**
     * Newly chosen avatar, null until a crop or picker result arrives. When it is set, save
     * uploads the image before posting the profile.
     */
    ImageItem selectedAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_information);

        firstCompleteDetail = getIntent().getBooleanExtra("firstCompleteDetail", false);

        // Editing a copy leaves the global login user untouched if the screen is left without
        // saving. A missing login user falls back to an empty User.
        user = MyApplication.copyLoginUser();
        if (user == null) {
            user = new User();
        }
        initView();
        bindData(user);

    }

    private void bindData(User user) {
        if (user != null) {

            // A null gender or flag 2 is replaced by flag 0 and stored on the user, so the save
            // request has a gender flag to send.
            if (user.getGender() == null || user.getGender().getFlag() == 2) {
                Gender man = new Gender(0, "女");
                changeGender(man);
                user.setGender(man);
            }

            if (user.getAvatar() != null) {
                String avatarPath = user.getAvatarUrl();
                Glide.with(context)
                        .load(avatarPath)
                        .into(iv_avatar);
            }
            if (user.getNickname() != null) {
                et_name.setText(user.getNickname());
            }
            if (user.getGender() != null) {
                changeGender(user.getGender());
            }
            if (user.getSignature() != null) {
                et_sign.setText(user.getSignature());
            }
            if (user.getAddress() != null) {
                if (user.getAddress().getCity() != null) {
                    // Joins country and city with a dash and drops a trailing dash. For example,
                    // 中国 with city 北京 shows 中国-北京, while 中国 with an empty city builds 中国- and
                    // shows 中国.
                    String myaddress = user.getAddress().getCountry() + "-" + user.getAddress().getCity();
                    String addr = myaddress.substring(myaddress.length() - 1, myaddress.length());
                    if ("-".equals(addr)) {
                        addr = myaddress.substring(0, myaddress.length() - 1);
                        tv_locale_detail.setText(addr);
                    } else {
                        tv_locale_detail.setText(myaddress);
                    }
                } else {
                    tv_locale_detail.setText(user.getAddress().getCountry());
                }
            }

            // The age label doubles as the marker that a birthday was chosen, since populateUser
            // rejects the placeholder 请选择.
            if (user.getBirthday() != null) {
                tv_age.setText(user.getBirthday());
            } else {
                tv_age.setText("请选择");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-location runs only on the first-fill flow and only while no region is shown, so a
        // loaded or chosen region is not overwritten. onStart runs again after returning from a
        // child screen, so a new listener is registered each time the region is still empty.
        if (firstCompleteDetail) {
            String localeName = tv_locale_detail.getText().toString();
            if (StringUtils.isNullOrEmpty(localeName)) {
                locationService = MyApplication.getInstance().locationService;
                locationService.registerListener(locationListener = new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        Address address = new Address();
                        address.setLat(bdLocation.getLatitude());
                        address.setLng(bdLocation.getLongitude());
                        address.setCountry(bdLocation.getCountry());
                        address.setCountryCode(bdLocation.getCountryCode());
                        address.setCity(bdLocation.getCity());
                        address.setCityCode(bdLocation.getCityCode());

                        Log.d(LOG_TAG, address.getLat() + "-" + address.getLng());
                        Log.d(LOG_TAG, address.getCountry() + "-" + address.getCity());
                        // Fixes without a country are ignored and the service keeps running. A
                        // usable fix is written to the user, shown with the same dash rule as
                        // bindData, and then the service is stopped.
                        if (bdLocation.getCountry() != null) {
                            Log.d(LOG_TAG, "定位成功");
                            user.setAddress(address);
                            if (address.getCountry() != null) {
                                if (address.getCity() != null) {
                                    String myaddress = address.getCountry() + "-" + address.getCity();
                                    String addr = myaddress.substring(myaddress.length() - 1, myaddress.length());
                                    if ("-".equals(addr)) {
                                        addr = myaddress.substring(0, myaddress.length() - 1);
                                        tv_locale_detail.setText(addr);
                                    } else {
                                        tv_locale_detail.setText(myaddress);
                                    }
                                } else {
                                    tv_locale_detail.setText(address.getCountry());
                                }
                            }
                            locationService.stop();
                        }
                    }
                });
                locationService.setLocationOption(locationService.getDefaultLocationClientOption());
                locationService.start();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationService != null) {
            // Unregistering here stops location callbacks from touching views while the screen is
            // hidden. onStart registers again if the region is still needed.
            locationService.unregisterListener(locationListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 定位服务是全应用共用的，选择地区页会在本页 onStop 之前开始定位，所以到销毁时才停止
        if (locationService != null) {
            locationService.stop();
        }
    }

    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.layout);
        iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        et_name = (EditText) findViewById(R.id.et_name);
        et_sign = (EditText) findViewById(R.id.et_sign);
        tv_main = (TextView) findViewById(R.id.tv_main);
        if (firstCompleteDetail) {
            tv_main.setText(R.string.enter_home);
        }
        tv_man = (TextView) findViewById(R.id.tv_man);
        tv_women = (TextView) findViewById(R.id.tv_women);
        tv_locale = (TextView) findViewById(R.id.tv_locale);
        tv_locale_detail = (TextView) findViewById(R.id.tv_locale_detail);
        tv_age0 = (TextView) findViewById(R.id.tv_age0);
        tv_age = (TextView) findViewById(R.id.tv_age);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        tv_count = (TextView) findViewById(R.id.tv_count);
        title_left_btn = (ImageView) findViewById(R.id.title_left_btn);

        // On the first-fill flow there is no back button, so the screen is left only through a
        // successful save.
        if (firstCompleteDetail) {
            title_left_btn.setVisibility(View.GONE);
        } else {
            title_left_btn.setOnClickListener(this);
        }

        iv_avatar.setOnClickListener(this);
        tv_main.setOnClickListener(this);
        tv_man.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        tv_women.setOnClickListener(this);
        tv_locale.setOnClickListener(this);
        tv_locale_detail.setOnClickListener(this);
        tv_age0.setOnClickListener(this);

        et_sign.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = et_sign.getSelectionStart();
                selectionEnd = et_sign.getSelectionEnd();
                // For example, with 40 characters already typed, one more makes the length 41. The
                // character before the cursor is removed, and setText fires this watcher again
                // with 40, which passes and updates the count.
                if (temp.length() > MAX_LENGTH) {
                    TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "最多输入40个字", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    // 去掉多余的字
                    s.delete(selectionStart - 1, selectionEnd);
                    et_sign.setText(s);
                    et_sign.setSelection(s.length());
                }
                tv_count.setText(s.length() + "/" + 40);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The activity itself is the click listener for the views wired in initView, and each id
        // maps to one action here.
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.tv_main:
                // The profile is saved only after confirmation. The negative button just closes
                // the dialog.
                new MyAlertDialog(this).builder().setMsg(getString(R.string.commit_change))
                        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                save();
                            }
                        }).setNegativeButton(getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
            case R.id.tv_locale_detail:
            case R.id.iv3:
            case R.id.tv_locale:
                // The current region text is passed along for display. The chosen Address comes
                // back in onActivityResult under result code 200.
                intent = new Intent(this, SelectCityActivity.class);
                intent.putExtra("address", tv_locale_detail.getText());
                startActivityForResult(intent, 200);
                break;
            case R.id.tv_age:
            case R.id.tv_age0:
            case R.id.iv2:
                intent = new Intent(this, SelectAgeActivity.class);
                Bundle bundle = new Bundle();
                // The age is sent as a number plus 岁, for example 25 becomes 25岁. This is the same
                // shape parsed back from myAge2.
                bundle.putString("myAge", user.getAge() + "岁");
                bundle.putString("birthday", user.getBirthday());
                intent.putExtras(bundle);
                startActivityForResult(intent, 300);
                break;
            case R.id.tv_man:
                // The gender buttons set the user's gender immediately and redraw both icons.
                // Flags 0 and 1 are the values later sent to the server.
                Gender man = new Gender(0, "男");
                user.setGender(man);
                changeGender(man);
                break;
            case R.id.tv_women:
                Gender woman = new Gender(1, "女");
                user.setGender(woman);
                changeGender(woman);
                break;
            case R.id.iv_avatar:
                pickAvatar();
                break;
        }
    }

    /**
     * Reads the default display width, using getSize on API 13 and above and the older getWidth
     * below that.
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity context) {

        int width;
        Display display = context.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Same as getScreenWidth, but reads the height.
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity context) {
        int height;
        Display display = context.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }

    /**
     * Only redraws the two icons. Flag 0 selects the man icon, 1 the woman icon, 2 is drawn as 0,
     * and any other flag leaves both unselected. The user object is not changed here.
     */
    private void changeGender(Gender gender) {
        if (gender.getFlag() == 2) {
            gender = new Gender(0, "女");
        }
        int manIcon = R.drawable.icon_man_nor;
        if (gender.getFlag() == 0) {
            manIcon = R.drawable.icon_man_pre;
        }
        int womanIcon = R.drawable.icon_woman_nor;
        if (gender.getFlag() == 1) {
            womanIcon = R.drawable.icon_woman_pre;
        }
        tv_man.setCompoundDrawablesWithIntrinsicBounds(manIcon, 0, 0, 0);
        tv_women.setCompoundDrawablesWithIntrinsicBounds(womanIcon, 0, 0, 0);
    }

    private void save() {
        // Nothing is sent unless every form check passes. A new avatar uploads first because its
        // name is part of the saved profile.
        if (populateUser()) {
            if (selectedAvatar != null) {
                Log.i("abc","saveavatar");
                uploadAvatar();
            } else {
                saveUserInfo();
            }
        }
    }

    private void uploadAvatar() {
        showProgressBar();

        OssService ossService = MyApplication.getOssService();
        String path = selectedAvatar.path;
        // The storage key prefixes the user id, for example user 7 with name touxiangabc.jpg gives
        // 7-touxiangabc.jpg. Only the bare name is saved as the avatar.
        final String ossKey = user.getId() + "-" + selectedAvatar.name;
        Log.i("abc","uploadavatar");

        // The upload is asynchronous. On success the profile save continues with the progress bar
        // still showing; on failure the bar is hidden and no profile is sent.
        ossService.asyncPutImage(ossKey, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(LOG_TAG, "upload avatar [" + ossKey + "] success!");
                user.setAvatar(selectedAvatar.name);
                saveUserInfo();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.d(LOG_TAG, "upload avatar failure!");
                hideProgressBar();
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void saveUserInfo() {
        // The address comes from the loaded user, a location fix or the city screen. populateUser
        // checks only the region label, not this object.
        Address address = user.getAddress();
        getAuthoriedIon("http://api.example:8011/umiclient/users/detail")
                .setBodyParameter("country", address.getCountry())
                .setBodyParameter("city", address.getCity())
                .setBodyParameter("nickname", user.getNickname())
                .setBodyParameter("gender", user.getGender().getFlag() + "")
                .setBodyParameter("signature", user.getSignature())
                .setBodyParameter("avatar", user.getAvatar())
                .setBodyParameter("age", user.getAge() + "")
                .setBodyParameter("birthday", user.getBirthday())
                .asJsonObject()
                .setCallback(new JsonResponseCallback(this) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        hideProgressBar();

                        JsonResponse<User> response = new JsonResponse<User>(result, User.class);
                        if (response.isSuccess()) {

                            // The user returned by the server replaces the working copy and is
                            // stored as the app's login user.
                            user = response.getData();
                            MyApplication.getInstance().saveUser(user);

                            // On the first-fill flow a successful save goes straight to the main
                            // screen. Otherwise the edited fields go back to the caller in a
                            // key_info bundle with result code 500.
                            if (firstCompleteDetail) {
                                Intent intent = new Intent(EditInformationActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                TastyToast.makeText(getApplicationContext(), "编辑成功 !", TastyToast.LENGTH_SHORT, 1);
                                Intent intent = new Intent();
                                Bundle bun = new Bundle();
                                Address address = user.getAddress();
                                bun.putString("avatar",user.getAvatarUrl());
                                bun.putString("country", user.getAddress().getCountry());
                                bun.putString("city", address.getCity());
                                bun.putString("nickname", user.getNickname());
                                bun.putInt("gender", user.getGender().getFlag());
                                bun.putString("signature", user.getSignature());
                                bun.putInt("age", user.getAge());
                                intent.putExtra("key_info", bun);
                                setResult(500, intent);

                                finish();
                            }
                        }
                    }

                    @Override
                    protected void onError(JsonResponse response) {
                        // Any error response shows the nickname-taken warning before the base
                        // callback handles it.
                        TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "该昵称已存在", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                        super.onError(response);
                    }
                });
    }

    /**
     * Accepts one or more ASCII letters, digits or CJK ideographs from U+4E00 to U+9FA5. For
     * example, 小明99 passes, while anything with a space, underscore or emoji fails.
     */
    public static boolean checkAccountMark(String account) {
        String regex = "^[a-zA-Z0-9\\u4E00-\\u9FA5]+$";
        Pattern.compile(regex);
        return Pattern.matches(regex, account);
    }

    /**
     * Checks in order and stops at the first failure with a warning: nickname of 2 to 10
     * characters, allowed nickname characters, an existing or new avatar, signature of at most 40,
     * a region label, and a chosen birthday. Only when all pass are the nickname, signature and
     * any new avatar name written to the user and true returned. Gender, region and age were
     * already set by clicks and results.
     */
    private boolean populateUser() {
        boolean populated = false;

        String nickname = et_name.getText().toString();
        // Length counts UTF-16 chars, so 张三 (2) passes and a single letter fails.
        if (StringUtils.isNullOrEmpty(nickname) || nickname.length() < 2 || nickname.length() > 10) {
            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请填写2~10字符的昵称", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
        } else {
            boolean matches = checkAccountMark(nickname);
            if (!matches) {
                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "昵称只能包含字母,数字,中文", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            } else {

                if (user.getAvatar()==null&&selectedAvatar==null) {
                    TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请设置头像", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                } else {
                    if(et_sign.getText().length() > 40){
                        TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "签名文字过长", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    }else {
                        String localename =  tv_locale_detail.getText().toString();
                        if (StringUtils.isNullOrEmpty(localename)){
                            TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请选择地区", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                        }else {
                            String tvAge=tv_age.getText().toString();
                            if (!StringUtils.isNullOrEmpty(tvAge)&&!tvAge.equals("请选择")){
                                String signature = et_sign.getText().toString();

                                user.setNickname(nickname);
                                user.setSignature(signature);
                                if (selectedAvatar != null) {
                                    user.setAvatar(selectedAvatar.name);
                                }
                                populated = true;
                            }else {
                                TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "请选择年龄", TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                            }
                        }
                    }
                }
            }
        }

        return populated;
    }

    private void pickAvatar() {
        // Opens the cropper with a rectangular frame and a requested 400x400 output. Its result
        // returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("选择头像")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("完成")
                .setRequestedSize(400, 400)
                .start(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop branch tests the request code. The other branches switch on the result
        // code set by the child screen, so those screens must finish with 1004, 200 or 300.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                selectedAvatar = new ImageItem();
                String path = result.getUri().getPath();
                // The avatar name is touxiang plus the cropped file's name, for example a path
                // ending in abc.jpg gives touxiangabc.jpg.
                selectedAvatar.name = "touxiang" + path.substring(path.lastIndexOf("/") + 1);
                selectedAvatar.path = path;
                Bitmap myBitmap = BitmapFactory.decodeFile(path);
                iv_avatar.setImageBitmap(myBitmap);
            }
        } else if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == 100) {
                // A picker result under request 100 uses the first selected image as the avatar.
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                selectedAvatar = images.get(0);
                Bitmap myBitmap = BitmapFactory.decodeFile(selectedAvatar.path);
                iv_avatar.setImageBitmap(myBitmap);
            }
        } else if (resultCode == 200) {
            Address address = data.getParcelableExtra("address");
            user.setAddress(address);
            if (address.getCountry() != null) {
                if (address.getCity() != null) {
                    String myaddress = address.getCountry() + "-" + address.getCity();
                    String addr = myaddress.substring(myaddress.length() - 1, myaddress.length());
                    if ("-".equals(addr)) {
                        addr = myaddress.substring(0, myaddress.length() - 1);
                        tv_locale_detail.setText(addr);
                    } else {
                        tv_locale_detail.setText(myaddress);
                    }
                } else {
                    tv_locale_detail.setText(address.getCountry());
                }
            }

        } else if (resultCode == 300) {
            // myAge2 carries the age with a one-character suffix, for example 25岁. The last
            // character is stripped to get 25.
            String strAge = data.getExtras().getString("myAge2");
            String birthday = data.getExtras().getString("birthday");

            // A missing or empty birthday leaves both age and birthday unchanged.
            if (birthday != null && !birthday.equals("")) {
                user.setBirthday(birthday);
                user.setAge(Integer.parseInt(strAge.substring(0, strAge.length() - 1)));
                tv_age.setText(birthday);
                tv_age.setTextColor(getResources().getColor(R.color.text_color_main));
            }
        }
    }
}
