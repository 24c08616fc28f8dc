/*
 * Builds the user page: a header with the logged-in user's avatar and nickname or a login prompt,
 * and rows that open other screens or dialogs. initView finds every row and makes this fragment
 * their one click listener, and onClick tells the rows apart by comparing view ids. onResume reads
 * MyApplication.currentUser again each time the page returns to the front and redraws the header.
 * As a result, a login or logout made on another screen shows up as soon as the user comes back.
 * The share, WeChat and Weibo dialogs are built on first tap and kept for later taps.
 */
package com.quavadex.pictureproj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.CollectionActivity;
import com.quavadex.pictureproj.activity.FeedbackSuggestionActivity;
import com.quavadex.pictureproj.activity.LoginActivity;
import com.quavadex.pictureproj.activity.SettingActivity;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.vo.User;
import com.quavadex.pictureproj.widget.dialog.QRCodeSinaWeiboDialog;
import com.quavadex.pictureproj.widget.dialog.QRCodeWechatDialog;
import com.quavadex.pictureproj.widget.dialog.ShareAppDialog;

public class ControllerFragment  extends BaseFragment implements View.OnClickListener {

    private ImageView settingImg ;

    private ImageView userAvatar;

    private TextView userName;

    private TextView goLogin;

    private RelativeLayout myCollectionLayout;

    // 分享App
    private RelativeLayout shareAppLayout;

    // 给App好评
    private RelativeLayout likeAppLayout ;

    // 微信
    private RelativeLayout weChatLayout;

    // 微信二维码
    private QRCodeWechatDialog qrWechatDialog ;

    private RelativeLayout sinaLayout;

    private QRCodeSinaWeiboDialog qrWeiboDialog ;

    // 反馈与建议
    private RelativeLayout feedBackLayout;

    /**
     * Copy of MyApplication.currentUser taken in onResume; null means no one is logged in.
     */
    private User currentUser;

    private ShareAppDialog shareAppDialog;

    public static ControllerFragment newInstance() {
        ControllerFragment f = new ControllerFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        settingImg = rootView.findViewById(R.id.fragment_me_setting_btn);

        settingImg.setOnClickListener(this);

        userAvatar = rootView.findViewById(R.id.fragment_me_user_avatar);

        userName = rootView.findViewById(R.id.fragment_me_user_name);

        goLogin = rootView.findViewById(R.id.fragment_me_go_login_textView);

        goLogin.setOnClickListener(this);

        this.myCollectionLayout = rootView.findViewById(R.id.fragment_me_my_collection_layout);

        this.myCollectionLayout.setOnClickListener(this);

        shareAppLayout = rootView.findViewById(R.id.fragment_me_share_layout);

        shareAppLayout.setOnClickListener(this);

        likeAppLayout = rootView.findViewById(R.id.fragment_me_like_layout);

        likeAppLayout.setOnClickListener(this);

        weChatLayout = rootView.findViewById(R.id.fragment_me_we_chat_layout);

        weChatLayout.setOnClickListener(this);

        sinaLayout = rootView.findViewById(R.id.fragment_me_wei_bo_layout);

        sinaLayout.setOnClickListener(this);

        feedBackLayout = rootView.findViewById(R.id.fragment_me_feed_back_layout);

        feedBackLayout.setOnClickListener(this);

    }

    /**
     * Writes to views found in initView, so it must run after them. With a user it shows the
     * avatar and nickname and hides the login link; without one it loads the default avatar,
     * passing null as the image source, and shows the login link instead.
     */
    private void setViewInfo() {

        if( currentUser != null ) {

            // INVISIBLE rather than GONE keeps the view's space, so the header does not shift
            // between the two states.
            goLogin.setVisibility(View.INVISIBLE);
            GlideUtils.setRoundImageView(getActivity(),currentUser.avatar, R.drawable.default_user_avatar,userAvatar);
            userName.setVisibility(View.VISIBLE);
            userName.setText(currentUser.nickname);


        } else {
            GlideUtils.setRoundImageView(getActivity(),null, R.drawable.default_user_avatar,userAvatar);
            goLogin.setVisibility(View.VISIBLE);
            userName.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume rather than once, so a login or logout done in another screen
        // is shown when the user comes back.
        currentUser = MyApplication.currentUser;
        setViewInfo();
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_me_layout;
    }

    @Override
    public void onClick(View v) {

       // All rows share this one listener, so the clicked view's id picks the branch; an id that
       // matches no branch does nothing.
       int id = v.getId() ;

        if( id == settingImg.getId() ) {

            Intent intent = new Intent(getActivity(), SettingActivity.class);

            startActivity(intent);

        } else if( id == myCollectionLayout.getId() ) {

            Intent intent = new Intent(getActivity(),CollectionActivity.class);

            startActivity(intent);

        } else if( id == goLogin.getId() ) {

            Intent intent = new Intent(getActivity(),LoginActivity.class);

            startActivity(intent);

        }  else if( id == shareAppLayout.getId() ) {

            // Built on first tap with the hosting activity and shown again on later taps.
            if( shareAppDialog == null ) {

                shareAppDialog = new ShareAppDialog(getActivity());
            }

            shareAppDialog.show();

        } else if( id == likeAppLayout.getId() ) {

            // 暂不处理

        }  else if( id == weChatLayout.getId() ) {


            // Created lazily like the share dialog, then reused.
            if( qrWechatDialog == null ) {
                qrWechatDialog = new QRCodeWechatDialog(getActivity());
            }

            qrWechatDialog.show();

        } else if( id == sinaLayout.getId() ) {


            // Same lazy creation as the WeChat dialog, kept in its own field.
            if( qrWeiboDialog == null ) {

                qrWeiboDialog = new QRCodeSinaWeiboDialog(getActivity());

            }

            qrWeiboDialog.show();

        } else if( id == feedBackLayout.getId() ) {


            Intent intent = new Intent(getActivity(),FeedbackSuggestionActivity.class);

            startActivity(intent);
        }

    }
}
