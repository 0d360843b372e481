/*
 * Runs the sign-in screen, offering two routes to the same session login. In the account route,
 * the entered name and password go straight into the shared NJSWrapper session. In the third-party
 * route, the Umeng social SDK first authorises WeChat, QQ or Sina Weibo and fetches the profile.
 * The app server's third_register.php then turns that identity into a login name and hashed
 * password, which feed the same session as a secret password. Both routes finish the same way:
 * they open MainActivity or, for fromType 1, the player screen, then finish this activity. The
 * launch extras index, fromType and rid are kept in fields so they can be forwarded to the
 * register and world-login screens and to the post-login screens.
 */
package com.alvotro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.network.NetworkUtils;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.base.AppManager;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.utils.UiUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Only the registration row gets a click listener. The other views are kept in fields so the
     * login callbacks and the text watcher can reach them later.
     */
    private RelativeLayout tv_reg;
    private EditText pt_name;
    // 密码控件
    private EditText mPasswordView;
    private ProgressBar pb;
    private Button mSignInButton;

    private TextView tv_world;
    private TextView tv_forget;

    /**
     * Set only when the sign-in button is pressed, so the forgot-password screen receives null if
     * the user has not tried to sign in yet.
     */
    private String loginName;
    /**
     * Tab to return to in MainActivity, read from the "tabIndexClicked" extra with 0 as the
     * default.
     */
    private int index;
    /**
     * A value of 1 makes both successful login paths broadcast "login_from_webview" and open
     * NewPlayerActivity instead of MainActivity.
     */
    private int fromType;
    /**
     * Id forwarded to NewPlayerActivity and to the register and world screens. It defaults to 0
     * when the launching intent has no "rid" extra.
     */
    private long rid;
    boolean loginFromWebview = false;


    /**
     * Created in onCreate before configPlatform, which registers the SSO handlers on its config.
     * Its listeners are cleared in onDestroy.
     */
    private UMSocialService mController;
    /**
     * These three fields carry values from the authorisation callback into the later profile
     * callback. The profile step can overwrite token and unioniid before both go to
     * attemptThirdLogin.
     */
    private String token;
    private String unioniid;
    private String expire;
    /**
     * Passed to the QQ SSO handler in configPlatform. The WeChat handler uses separate local
     * variables declared there.
     */
    String appId = "YOUR_QQ_APP_ID";
    String appKey = "YOUR_QQ_APP_KEY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alogin);

        mController = UMServiceFactory.getUMSocialService("com.alvotro.vcloud");
        // The platforms must be registered before any thirdLogin call, because doOauthVerify finds
        // its handler through this controller's config.
        configPlatform();


        // 读取启动参数
        Intent in = getIntent();
        index = in.getIntExtra("tabIndexClicked", 0);
        fromType = in.getIntExtra("fromType", 0);
        rid = in.getLongExtra("rid", 0);

        tv_reg = findViewById(R.id.login_register);
        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("fromType", fromType);
                // The index is forwarded under the key "loginIndex", not the "tabIndexClicked" key
                // this activity reads.
                intent.putExtra("loginIndex", index);
                intent.putExtra("rid", rid);
                startActivity(intent);
                LoginActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_left);
            }
        });
        findViewById(R.id.wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                thirdLogin(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                thirdLogin(SHARE_MEDIA.QQ);
            }
        });
        findViewById(R.id.sina_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                thirdLogin(SHARE_MEDIA.SINA);
            }
        });
        pt_name = findViewById(R.id.phone);

        mPasswordView = findViewById(R.id.password);
        mPasswordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable password) {
                // The sign-in button is enabled only while the password has at least six
                // characters. For example, "abc12" keeps it disabled and "abc123" enables it. The
                // watcher reads mSignInButton when the text changes, not when it is registered, so
                // it is safe to assign the button a few lines later.
                if (password.length() >= 6) {
                    mSignInButton.setEnabled(true);
                } else {
                    mSignInButton.setEnabled(false);
                }
            }
        });


        // 登录按钮
        mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                hideSoftInput();
                // Network connectivity is checked before any field is read, so an offline tap only
                // shows a toast. The name is trimmed but the password is sent exactly as typed.
                if (!NetworkUtils.isConnected(LoginActivity.this)) {
                    ToastUtil.ToastMessage(LoginActivity.this, "网络连接出现问题了");
                } else {

                    loginName = pt_name.getText().toString().trim();
                    String password = mPasswordView.getText().toString();

                    if (TextUtils.isEmpty(loginName)) {
                        ToastUtil.ToastMessage(LoginActivity.this, "用户名不能为空");
                    } else {
                        attemptLogin(loginName, password);
                    }
                }// if else network

            }// onClick
        });

        tv_world = findViewById(R.id.login_world);
        tv_world.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                Intent intent = new Intent(LoginActivity.this, WorldLoginActivity.class);
                intent.putExtra("fromType", fromType);
                intent.putExtra("loginIndex", index);
                intent.putExtra("rid", rid);
                startActivity(intent);
                LoginActivity.this.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            }
        });
        tv_forget = findViewById(R.id.login_forget);
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                // Passes the last name used for a sign-in attempt so the reset screen can prefill
                // it. This may be null.
                intent.putExtra("name", loginName);
                startActivity(intent);
                LoginActivity.this.overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            }
        });


        RelativeLayout back = findViewById(R.id.login_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // TODO close keyboard
                hideSoftInput();
                // The back control exits through AppManager, the same way as the system back key
                // in onBackPressed.
                AppManager.getAppManager().AppExit(LoginActivity.this);

            }
        });

        pb = findViewById(R.id.login_progressBar);

    }
    /**
     * Starts OAuth for the chosen platform. On success, a second SDK call fetches the profile
     * before attemptThirdLogin posts everything to the server. The listener captures the platform
     * parameter to decide the login type and which bundle and map keys to read.
     */
    private void thirdLogin(SHARE_MEDIA platform) {
        mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // Only WeChat is checked for its app being installed. The toast is a hint shown
                // from onStart and does not stop the authorisation.
                if (platform.toString().equals("weixin") && !isInstallPackage(LoginActivity.this,"com.tencent.mm")) {
                    ToastUtil.ToastMessage(LoginActivity.this, "你还没有安装微信");
                }
            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                Log.d(TAG, "onComplete");
                int type;

                //获取需要登陆的第三方平台类型
                if(platform.toString().equals("qq")){
                    type = 2;
                }else if(platform.toString().equals("weixin")){
                    type = 1;
                }else{
                    type = 3;
                }
                token = bundle.getString("access_token");
                unioniid = bundle.getString("openid");//这个unioniid并不是微信返回中的unionid，而是openid
                expire = null;
                if(type == 2){
                    expire = bundle.getString("expires_in");
                }else if(type == 1){
                    // Bundle.getLong returns 0 when the key is missing, so an absent
                    // refresh_token_expires is sent as the string "0".
                    expire = bundle.getLong("refresh_token_expires") + "";
                }else {
                    expire = bundle.getString("expires_in");
                    // For type 3 the bundle's "uid" replaces the openid read above and becomes the
                    // id sent to the server.
                    unioniid = bundle.getString("uid");
                }

                //获取头像、昵称、unionid信息
                mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "onStart: ");
                    }

                    @Override
                    public void onComplete(int i, Map<String, Object> map) {
                        // A non-success status or a null map ends the flow with a toast. No
                        // request is sent and the progress bar is never shown.
                        if (i != StatusCode.ST_CODE_SUCCESSED || map == null) {
                            ToastUtil.ToastMessage(LoginActivity.this, "第三方授权失败");
                            return;
                        }
                        String avatar;
                        String nickname;
                        if(type == 2){
                            avatar = mapValue(map, "profile_image_url");
                            nickname = mapValue(map, "screen_name");
                        }else if(type == 1){
                            avatar = mapValue(map, "headimgurl");
                            nickname = mapValue(map, "nickname");
                            // WeChat logins need the unionid from the profile. Without it the flow
                            // stops, and with it the unionid replaces the openid stored from the
                            // authorisation bundle.
                            String unionid = mapValue(map, "unionid");
                            if (unionid == null) {
                                ToastUtil.ToastMessage(LoginActivity.this, "第三方授权失败");
                                return;
                            }
                            unioniid = unionid;
                        }else {
                            avatar = mapValue(map, "profile_image_url");
                            nickname = mapValue(map, "screen_name");
                            // For type 3 the access token falls back to the profile map when the
                            // authorisation bundle did not supply one.
                            if(token == null){
                                token = mapValue(map, "access_token");
                            }
                        }

                        attemptThirdLogin(type, token, unioniid, expire, avatar, nickname);
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                // Posts the failure toast to the UI thread. runOnUiThread runs it immediately if
                // the call is already on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ToastMessage(LoginActivity.this, "第三方授权失败");
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        });
    }

    /**
     * 试图登陆第三方
     * Attempts to register the account third login form.
     */
    private void attemptThirdLogin(int type, String token,String id,String expire,String avatar,String nickname) {

        // The progress bar stays visible until the server call fails or is cancelled, or until
        // attemptLoginThird's listener reports a result.
        pb.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "third_register.php");

        params.addBodyParameter("type", type + "");
        params.addBodyParameter("expire", expire);
        params.addBodyParameter("id", id);
        params.addBodyParameter("token", token);
        params.addBodyParameter("avatar", avatar);
        params.addBodyParameter("nickname", nickname);
        // The request is sent only when id is non-null. The derived password is the lowercase hex
        // SHA-256 of the id's UTF-8 bytes, always 64 characters for the 32-byte digest. If hashing
        // throws, the request still goes out without a password field.
        if(id != null){
           try{
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(id.getBytes("UTF-8"));
                String hexStr = bytes2Hex(md.digest());
                params.addBodyParameter("password",  hexStr);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "onSuccess");
                    //login name and iid
                    String uid = JSON.parseObject(result).getString("result");
                    String hex = JSON.parseObject(result).getString("message");
                    attemptLoginThird(uid, hex);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.ToastMessage(LoginActivity.this, "服务器无法连接");
                    pb.setVisibility(View.GONE);
                    Log.d(TAG, "onError: "+ex);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    pb.setVisibility(View.GONE);

                }

                @Override
                public void onFinished() {
                    Log.d(TAG, "onFinished: ");
                }
            });
        }

    }

    // 设置第三方登录
    private void configPlatform() {
        // Each handler is attached to the Umeng config here. onActivityResult later finds them by
        // request code to finish SSO.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        // These locals shadow the appId field, so the QQ handler above uses the fields and the
        // WeChat handler uses these values.
        String appId = "YOUR_WX_APP_ID";
        String appSecret = "YOUR_WX_APP_SECRET";
        UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
        wxHandler.addToSocialSDK();

    }

    /**
     * 试图登陆
     * Attempts to sign in the account specified by the login form.
     */
    private void attemptLogin(String loginName, String password) {

        // The progress bar is hidden only by the login listener's success or error callbacks.
        pb.setVisibility(View.VISIBLE);

        // 获取手机信息
        String iid = UiUtils.getPhoneImei(this);

        // 设置登录会话信息
        NJSWrapper.getSingleton().getSession().setLoginName(loginName);
        // Stores the plain typed password, whereas attemptLoginThird uses setSecretPassword with
        // the server-issued hash.
        NJSWrapper.getSingleton().getSession().setPassword(password);
        NJSWrapper.getSingleton().getSession().setIid(iid);

        // 启动登录程序
        NJSWrapper.getSingleton().getSession().open();

        // 登陆的状态监听器
        NJSWrapper.getSingleton().setLoginListener(new NJSWrapper.LoginListener() {
            @Override
            public void onSuccess() {

                // Only the progress bar change is posted to the UI thread. The navigation below
                // runs on whichever thread delivered the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                    }
                });
                // fromType 1 notifies listeners through an app-wide broadcast before opening the
                // player for rid. Either branch calls finish so the login screen is not left in
                // the back stack.
                if (fromType == 1) {
                    Intent in = new Intent();
                    in.setAction("login_from_webview");
                    AlvotroApplication.getInstance().getApplicationContext().sendBroadcast(in);
                    Intent intent = new Intent(LoginActivity.this, NewPlayerActivity.class);
                    intent.putExtra("rid", rid);
                    startActivity(intent);
                    finish();
                } else {

                    // 登录成功后跳转到首页
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("login", true);
                    intent.putExtra("tabIndexClicked", index);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onError(String errorInfo) {
                final String errMeg = errorInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        // The error text is matched for the account or password keywords. A match
                        // shows the credential error string and moves focus to the name field. Any
                        // other text is reported as a server connection failure.
                        if (errMeg.contains("帐号") || errMeg.contains("密码")) {
                            ToastUtil.ToastMessage(LoginActivity.this, getResources().getString(R.string.login_error));
                            pt_name.requestFocus();

                        } else {
                            ToastUtil.ToastMessage(LoginActivity.this, "服务器无法连接");
                        }
                        // After any failure the forgot-password link is shown. The world-login
                        // link is set INVISIBLE, so it keeps its layout space.
                        tv_forget.setVisibility(View.VISIBLE);
                        tv_world.setVisibility(View.INVISIBLE);
                    }
                });
            }

        });
    }

    /**
     * 试图登陆第三方
     * Attempts to sign in the account returned by the third-party registration.
     */
    private void attemptLoginThird(String loginName, String password) {

        // Same flow as attemptLogin, but the credentials come from the third_register.php response
        // and the password is set as the secret password.
        pb.setVisibility(View.VISIBLE);

        // 获取手机信息
        String iid = UiUtils.getPhoneImei(this);

        // 设置登录会话信息
        NJSWrapper.getSingleton().getSession().setLoginName(loginName);
        NJSWrapper.getSingleton().getSession().setSecretPassword(password);
        NJSWrapper.getSingleton().getSession().setIid(iid);

        // 启动登录程序
        NJSWrapper.getSingleton().getSession().open();

        // 登陆的状态监听器
        NJSWrapper.getSingleton().setLoginListener(new NJSWrapper.LoginListener() {
            @Override
            public void onSuccess() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                    }
                });
                if (fromType == 1) {
                    Intent in = new Intent();
                    in.setAction("login_from_webview");
                    AlvotroApplication.getInstance().getApplicationContext().sendBroadcast(in);
                    Intent intent = new Intent(LoginActivity.this, NewPlayerActivity.class);
                    intent.putExtra("rid", rid);
                    startActivity(intent);
                    finish();
                } else {

                    // 登录成功后跳转到首页
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("login", true);
                    intent.putExtra("tabIndexClicked", index);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onError(String errorInfo) {
                final String errMeg = errorInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        if (errMeg.contains("帐号") || errMeg.contains("密码")) {
                            ToastUtil.ToastMessage(LoginActivity.this, getResources().getString(R.string.login_error));
                            pt_name.requestFocus();

                        } else {
                            ToastUtil.ToastMessage(LoginActivity.this, "服务器无法连接");
                        }
                        tv_forget.setVisibility(View.VISIBLE);
                        tv_world.setVisibility(View.INVISIBLE);
                    }
                });
            }

        });
    }



    /**
     * 点击空白处隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is inspected. The event is always passed to super afterwards, so taps
        // still reach the views under them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // isShouldHideInput returns true only for a focused EditText, so v is non-null
                // whenever this line runs.
                hideSoftInput(v.getWindowToken());
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    //根据点击事件的位置隐藏输入框
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false when nothing has focus or the focus is not a text field. That leaves the
        // keyboard alone when another kind of view holds focus.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For
            // example, a field at left 40 and width 300 gives right 340; a raw x of 340 fails x <
            // 340 and the method returns true.
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // click event in EditText
                return false;
            } else {
                return true;
            }

        }
        return false;
    }

    private void hideSoftInput() {

    }

    private void hideSoftInput(IBinder token) {
        // A null window token is ignored. HIDE_NOT_ALWAYS leaves the keyboard open if the user
        // opened it explicitly.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 before conversion, and one-digit
            // results get a leading zero. For example, -1 becomes "ff" and 10 becomes "0a", so
            // every byte adds exactly two characters.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
    private static String mapValue(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // A missing key and a key mapped to null both give null, which lets the WeChat unionid
        // check treat them the same.
        return value == null ? null : value.toString();
    }
    public static boolean isInstallPackage(Context context, String packageName) {
        // Every installed package name is collected and searched for an exact match. If
        // getInstalledPackages returns null, the list stays empty and the result is false.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                String pn = infos.get(i).packageName;
                pName.add(pn);
            }
        }
        // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName);
    }

    /**
     * 根据requestCode获取对应的SsoHandler
     * sso 授权回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        // Request codes with no registered SSO handler are ignored, so only results from the
        // social SDK's own authorisation activities are forwarded.
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }
    @Override
    public void onBackPressed() {
        // Back exits through AppManager instead of just finishing this screen.
        AppManager.getAppManager().AppExit(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Umeng listeners registered through this controller once the activity is gone.
        mController.getConfig().cleanListeners();

    }

}
