/*
 * Phone-number and password login for users who pick a country calling code. The user chooses a
 * country through CountryActivity, and its result fills the country and area-code views. Typing at
 * least six password characters enables the sign-in button, which checks connectivity and the
 * name, then fills the shared NJSWrapper session and opens it. Results arrive through a
 * LoginListener: success goes to a player screen or the main screen depending on the fromType
 * extra, while failure shows a message and reveals the forgot-password link. Touching outside a
 * focused text field hides the soft keyboard.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.network.NetworkUtils;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.base.AppManager;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.utils.UiUtils;

/**
 * 国际用户登录Activity
 */
public class WorldLoginActivity extends BaseActivity {

    private Activity mAct;

    private boolean cancel = false;
    private View focusView = null;

    /**
     * Holds "+86" until the first login attempt; after that it holds the area code without its
     * first character, for example "86". The forgot-password screen receives whichever form is
     * current.
     */
    private String mArea = "+86";

    @Bind(R.id.login_phone)
    EditText loginName;

    @Bind(R.id.login_choose)
    RelativeLayout choose;

    @Bind(R.id.login_country_choice)
    TextView country;

    @Bind(R.id.login_area_num)
    TextView area_number;

    @Bind(R.id.world_sign_in_button)
    Button mSignInButton;

    @Bind(R.id.world_password)
    EditText mPasswordView;

    @Bind(R.id.world_login_forget)
    TextView mForget;

    @Bind(R.id.world_back)
    ImageView back;

    @Bind(R.id.world_progressBar)
    ProgressBar pb;

    /**
     * Trimmed login name; it stays null until attemptLogin runs, so the forgot-password screen can
     * be sent a null name.
     */
    private String mName;
    /**
     * Intent extras read in onCreate, each 0 when absent: loginIndex picks the main screen tab,
     * fromType 1 selects the player route after login, and rid is passed to that player.
     */
    private int loginIndex;
    private int fromType;
    private long rid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(R.layout.activity_world_login);

        Intent intent = getIntent();
        loginIndex = intent.getIntExtra("loginIndex", 0);
        fromType = intent.getIntExtra("fromType", 0);
        rid = intent.getLongExtra("rid", 0);

        // Binding has to happen after setContentView and before the listeners below use the bound
        // views.
        ButterKnife.bind(this);

        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);//添加行为轨迹
                Intent intent = new Intent(mAct, CountryActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_left);
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked: five characters keep the button disabled, six or
                // more enable it, and deleting back below six disables it again.
                if (s.length() >= 6) {
                    mSignInButton.setEnabled(true);
                } else {
                    mSignInButton.setEnabled(false);
                }

            }
        });

        mForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);//添加行为轨迹
                Intent intent = new Intent(WorldLoginActivity.this, ForgetPwdActivity.class);
                intent.putExtra("area", mArea);
                intent.putExtra("name", mName);
                startActivity(intent);
                overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);//添加行为轨迹
                InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                attemptLogin();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);//添加行为轨迹
                finish();
            }
        });

    }

    private void attemptLogin() {

        boolean isNetworkEnable = NetworkUtils.isConnected(this);
        if (!isNetworkEnable) {
            ToastUtil.ToastMessage(this, "网络连接出现问题了");
        } else {
            mName = loginName.getText().toString().trim();
            // Drops the first character of the displayed code, so "+852" becomes "852".
            mArea = area_number.getText().toString().trim().substring(1);
            String password = mPasswordView.getText().toString();

            // When this check returns false nothing further happens, and the progress bar and
            // button are left as they were.
            boolean checkLoginName = Utils.checkLoginName(mArea, mName, WorldLoginActivity.this);
            if (checkLoginName) {
                pb.setVisibility(View.VISIBLE);
                // The button is made unclickable while the request is pending, which blocks repeat
                // submissions; both listener callbacks make it clickable again.
                mSignInButton.setClickable(false);

                String mNewName = mName;
                // Area 86 logs in with the bare number, and any other area is prefixed: area "852"
                // with number "12345678" gives "852+12345678".
                if(!mArea.equals("86")){
                    mNewName = mArea + "+" + mName;
                }

                String iid = UiUtils.getPhoneImei(WorldLoginActivity.this);

                // The session gets the name, password and device ID before open() starts the
                // login.
                NJSWrapper.getSingleton().getSession().setLoginName(mNewName);
                NJSWrapper.getSingleton().getSession().setPassword(password);
                NJSWrapper.getSingleton().getSession().setIid(iid);
                NJSWrapper.getSingleton().getSession().open();

                NJSWrapper.getSingleton().setLoginListener(new NJSWrapper.LoginListener() {
                    @Override
                    public void onSuccess() {
                        // View updates are posted with runOnUiThread, so they run on the main
                        // thread whichever thread invokes the callback.
                        WorldLoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pb.setVisibility(View.GONE);
                                mSignInButton.setClickable(true);
                            }
                        });

                        // fromType 1 announces the login with a "login_from_webview" broadcast,
                        // opens NewPlayerActivity for rid, and closes both this screen and
                        // LoginActivity; any other value opens MainActivity on the tab given by
                        // loginIndex.
                        if (fromType == 1) {
                            Intent intent = new Intent();
                            intent.setAction("login_from_webview");
                            AlvotroApplication.getInstance().getApplicationContext().sendBroadcast(intent);

                            Intent watch = new Intent(WorldLoginActivity.this, NewPlayerActivity.class);
                            watch.putExtra("rid", rid);
                            startActivity(watch);
                            finish();
                            AppManager.getAppManager().finishActivity(LoginActivity.class);
                        } else {
                            Intent mainIntent = new Intent(WorldLoginActivity.this, MainActivity.class);
                            mainIntent.putExtra("login", true);
                            mainIntent.putExtra("tabIndexClicked", loginIndex);
                            startActivity(mainIntent);
                            overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
                            finish();
                        }

                        // Hides the keyboard from the view that currently has focus, if there is
                        // one.
                        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            View focusView = mAct.getCurrentFocus();
                            if (focusView != null) {
                                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                            }
                        }
                    }

                    @Override
                    public void onError(final String errorInfo) {
                        WorldLoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Messages containing the words for account ("帐号") or password
                                // ("密码") count as credential errors and move focus to the password
                                // field; any other text is reported as the server being
                                // unreachable.
                                if (errorInfo.contains("帐号") || errorInfo.contains("密码")) {
                                    ToastUtil.ToastMessage(WorldLoginActivity.this, getResources().getString(R.string.login_error));
                                    mPasswordView.requestFocus();
                                } else {
                                    ToastUtil.ToastMessage(WorldLoginActivity.this, "服务器无法连接");
                                }
                                // Every failure reveals the forgot-password link and ends the busy
                                // state.
                                mForget.setVisibility(View.VISIBLE);
                                pb.setVisibility(View.GONE);
                                mSignInButton.setClickable(true);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and the event is always passed on to super, so normal
        // touch handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle. The rectangle is the view's window location plus its size, and it is compared
     * with the touch's raw coordinates. The comparisons are strict, so a touch exactly on an edge
     * counts as outside. A null or non-EditText view returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {

                return false;
            } else {

                return true;
            }
        }

        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {

            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK result, whatever its request code, replaces the country name and area code
        // with the "countryName" and "countryNumber" extras; cancelled results leave them
        // unchanged.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String countryName = bundle.getString("countryName");
            String countryNum = bundle.getString("countryNumber");
            country.setText(countryName);
            area_number.setText(countryNum);
        }
    }

}
