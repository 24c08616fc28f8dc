/*
 * Runs the app's main screen: three bottom tabs that swap fragments in the R.id.home_content
 * container. On API 23 and up, setup waits until storage and phone-state permissions are held, and
 * EasyPermissions re-enters permissionTask after grants, after denials and after a return from the
 * settings screen. Below API 23, setup runs at once. initTask prepares app paths and the tab
 * views, restores the saved user into MyApplication.currentUser, asks the server about an upgrade,
 * and starts a timer whose ticks upload device info with that user's headers. The timer is
 * cancelled in onDestroy.
 */
package com.quavadex.pictureproj.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.fragment.ControllerFragment;
import com.quavadex.pictureproj.fragment.DouTuFragment;
import com.quavadex.pictureproj.fragment.FirstPageFragment;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.service.DownLoadService;
import com.quavadex.pictureproj.utils.AppUtils;
import com.quavadex.pictureproj.vo.ApkVersionUpgrade;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.User;
import com.quavadex.pictureproj.widget.dialog.AnimDialog;
import com.quavadex.pictureproj.widget.dialog.YesOrNoDialog;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own tab click listener and as the receiver of EasyPermissions results; fragment
 * interaction callbacks are accepted but do nothing.
 */
public class HomeActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener,
View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    // 请求码
    protected static final int REQUEST_CODE_PERMISSIONS	= 7;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab3Layout;
    private ImageView tab1Image;
    private ImageView tab2Image;
    private ImageView tab3Image;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab3Text;

    /**
     * Device-info upload timer started by initTask, kept in a field so onDestroy can cancel it.
     */
    private TimeCount timeCount;

    private FragmentManager fragmentManager;
    /**
     * The tab fragments are created lazily: this one in initView, the other two on their tab's
     * first click. Each instance is then reused by later tab switches.
     */
    private FirstPageFragment firstPageFragment;
    private DouTuFragment douTuFragment;
    private ControllerFragment controllerFragment;

    /**
     * Kept in a field so the yes listener can dismiss the dialog it belongs to.
     */
    private YesOrNoDialog yesOrNoDialog;


    @Override
    public void onFragmentInteraction(Bundle bundle) {

    }


    /**
     * The theme is set before super.onCreate and setContentView so the views inflated below pick
     * it up. initView adds the tabs' fragments anew, so none is restored from savedInstanceState.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(null);
        setContentView(R.layout.activity_home_layout);
        // Runtime permissions exist from Android 6.0 (API 23) on; older systems grant them at
        // install, so setup can start directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            permissionTask();
        }else{
            initTask();
        }


    }

    /**
     * Order: paths, views, saved user, upgrade check, timer. The user is restored before the timer
     * starts, so the first device-info upload can already carry that user's headers.
     */
    private void initTask(){
        AppPathMgr.getInstance().initAppPath(this);
        initView();

        // The user is stored as JSON under "KEY_CURRENT_USER". A null or empty string leaves
        // MyApplication.currentUser as it was, and requests then go out without user headers.
        String currentUser = PrefMgr.getInstance(this).getString("KEY_CURRENT_USER");

        if (currentUser != null && currentUser.length() > 0) {
            Gson gson = new Gson();
            MyApplication.currentUser = gson.fromJson(currentUser, User.class);
        }

        getDownloadInfo();

        initTimeCount();
    }


    /**
     * The upgrade URL is built from the fixed argument "1" and this build's version code. Only a
     * response with code "2000" and a non-null data block opens the dialog. Any other response and
     * any network failure are ignored, so startup goes on regardless of this check.
     */
    private void getDownloadInfo() {
        Request request = new Request(Config.getUpgradeUrl("1", AppUtils.getVersionCode(this)), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<ApkVersionUpgrade>() {
            @Override
            public void onSuccess(ApkVersionUpgrade result) {
                if (result != null && "2000".equals(result.code) && result.data != null) {
                    doChooseUpgrade(result.data.newFeature, result.data.apkUrl);
                }
            }

            @Override
            public void onFailure(AppException exception) {

            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Builds the upgrade prompt with its text field hidden. The two-character sequence backslash-n
     * in the feature text becomes a real newline, so a\nb sent with a literal backslash shows as
     * the two lines "a" and "b". Only the yes button gets an action: it starts DownLoadService
     * with apkUrl under the "downLoadUrl" extra. newFeature must be non-null, since replace is
     * called on it.
     */
    private void doChooseUpgrade(String newFeature, final String apkUrl) {
        yesOrNoDialog = new YesOrNoDialog(this);
        yesOrNoDialog.edt.setVisibility(View.GONE);
        yesOrNoDialog.titleTv.setText("您已经是此版本最后一位用户了，赶快更新吧");
        String content = newFeature.replace("\\n", "\n");
        yesOrNoDialog.contentTv.setText(content, TextView.BufferType.SPANNABLE);
        yesOrNoDialog.yesTv.setText("现在更新");
        yesOrNoDialog.noTv.setText("稍后更新");
        yesOrNoDialog.addListener(new AnimDialog.DialogListener() {
            @Override
            public void yes() {
                Intent intent = new Intent(HomeActivity.this, DownLoadService.class);
                intent.putExtra("downLoadUrl", apkUrl);
                startService(intent);
                // The download is handed to the service before the dialog closes.
                yesOrNoDialog.dismiss();
            }
        });
        yesOrNoDialog.show();
    }

    protected void initIntentParam(Intent intent) {

    }

    /**
     * Binds the three tab layouts, icons and labels, and shows the first tab. The first fragment
     * is added if it is not yet added, or shown again if it is. commitAllowingStateLoss lets the
     * commit go through even after the activity's state was saved, instead of throwing.
     */
    private void initView() {
        fragmentManager = getSupportFragmentManager();

        tab1Layout = findViewById(R.id.main_bottom_first);
        tab1Layout.setOnClickListener(this);
        tab1Image = findViewById(R.id.tab_custom_view_image_1);
        tab1Text = findViewById(R.id.tab_custom_view_text_1);

        tab2Layout = findViewById(R.id.main_bottom_second);
        tab2Layout.setOnClickListener(this);
        tab2Image = findViewById(R.id.tab_custom_view_image_2);
        tab2Text = findViewById(R.id.tab_custom_view_text_2);

        tab3Layout = findViewById(R.id.main_bottom_third);
        tab3Layout.setOnClickListener(this);
        tab3Image = findViewById(R.id.tab_custom_view_image_3);
        tab3Text = findViewById(R.id.tab_custom_view_text_3);


        tab1Text.setSelected(true);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        if (firstPageFragment == null) {
            firstPageFragment = FirstPageFragment.newInstance();
        }

        if (!firstPageFragment.isAdded()) {
            fragmentTransaction.add(R.id.home_content, firstPageFragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.show(firstPageFragment).commitAllowingStateLoss();
        }

        // Records the first fragment as the one shown, in the field inherited from BaseActivity.
        currentFragment = firstPageFragment;
    }

    /**
     * Maps each tab layout's view id to its position; clicks from other views do nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == tab1Layout.getId()) {
            initViewPageIndicator(0);
        } else if (id == tab2Layout.getId()) {
            initViewPageIndicator(1);
        } else if (id == tab3Layout.getId()) {
            initViewPageIndicator(2);
        }
    }


    /**
     * Each position sets its own icon to the active drawable and selects its label, resets the
     * other two tabs, and passes a new animated transaction and the tab's fragment to
     * addOrShowFragment. Positions 1 and 2 create their fragment on first use; position 0 reuses
     * the one from initView. Any other position changes nothing.
     */
    private void initViewPageIndicator(int position) {
        if (position == 0) {
            tab1Image.setImageResource(R.drawable.icon_homepage_active);
            tab1Text.setSelected(true);
            tab2Image.setImageResource(R.drawable.icon_doutu);
            tab2Text.setSelected(false);
            tab3Image.setImageResource(R.drawable.icon_me);
            tab3Text.setSelected(false);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            addOrShowFragment(R.id.home_content, fragmentTransaction, firstPageFragment);
        } else if (position == 1) {
            tab1Image.setImageResource(R.drawable.icon_homepage);
            tab1Text.setSelected(false);
            tab2Image.setImageResource(R.drawable.icon_doutu_active);
            tab2Text.setSelected(true);
            tab3Image.setImageResource(R.drawable.icon_me);
            tab3Text.setSelected(false);
            if (douTuFragment == null) {
                douTuFragment = DouTuFragment.newInstance();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            addOrShowFragment(R.id.home_content, fragmentTransaction, douTuFragment);
        } else if (position == 2) {
            // Unlike the other branches, this one switches the fragment before updating the tab
            // icons; the end state is the same.
            if (controllerFragment == null) {
                controllerFragment = ControllerFragment.newInstance();
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            addOrShowFragment(R.id.home_content, fragmentTransaction, controllerFragment);

            tab1Image.setImageResource(R.drawable.icon_homepage);
            tab1Text.setSelected(false);
            tab2Image.setImageResource(R.drawable.icon_doutu);
            tab2Text.setSelected(false);
            tab3Image.setImageResource(R.drawable.icon_me_active);
            tab3Text.setSelected(true);
        }
    }

    /**
     * EasyPermissions calls this again once every permission requested with REQUEST_CODE_PERMISSIONS is
     * granted, so setup only runs when both permissions are held.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
    public void permissionTask(){
        // Both permissions are checked together. If either one is missing, both are requested,
        // with the given rationale text.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)){
            initTask();
        }else{
            EasyPermissions.requestPermissions(this,"需要请求手机权限",
                    REQUEST_CODE_PERMISSIONS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handing the result to EasyPermissions routes it to onPermissionsGranted or
        // onPermissionsDenied and, once all are granted, back into the annotated permissionTask.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    /**
     * Left empty: a full grant is handled by the annotated permissionTask, and the denied part of
     * a partial grant also arrives in onPermissionsDenied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog only appears after a "don't ask again" denial. Any other denial
        // asks again, because setup waits for both permissions.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)){
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            permissionTask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app's settings screen, where the permissions may have been granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            permissionTask();
        }
    }



    /**
     * Cancelling stops further ticks, so no upload starts after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class, so each tick reaches this activity's uploadDeviceInfo; only onTick does work.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished) {

            uploadDeviceInfo();
        }

    }

    /**
     * Integer.MAX_VALUE milliseconds is about 24.8 days. With a 10 * 60 * 1000 = 600000 ms
     * interval, onTick runs right after start and then about every 10 minutes over that span.
     */
    private void initTimeCount() {
        if (timeCount != null) {
            timeCount = null;
        }
        timeCount = new TimeCount(Integer.MAX_VALUE, 10 * 60 * 1000);
        timeCount.start();
    }


    /**
     * The device info from AppUtils goes into the URL of a GET. Username and token headers are
     * added only when a user was restored. Success is ignored and failure is only logged, so an
     * upload problem never reaches the screen.
     */
    private void uploadDeviceInfo() {
        Request uploadInfoRequest = new Request(Config.doUploadDeviceInfo(AppUtils.getDeviceInfo(this)), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            uploadInfoRequest.addHeader("User-Agent", MyApplication.currentUser.username);
            uploadInfoRequest.addHeader("Authorization", MyApplication.currentUser.token);
        }
        uploadInfoRequest.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {

            }

            @Override
            public void onFailure(AppException exception) {
                Log.i("--------", "---->>" + exception.getMessage());
            }
        });
        uploadInfoRequest.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(uploadInfoRequest);
    }
}
