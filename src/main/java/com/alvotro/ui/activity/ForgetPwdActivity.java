/*
 * Resets a forgotten password in two steps against the PHP server, using xUtils posts. The phone
 * field and the zone are filled in from the extras. Pressing send checks the login name and posts
 * to get_verify_code.php, keeps register_token from the reply and starts a 60-second resend
 * countdown when the code went out. Pressing complete checks the name again, hashes the password
 * with SHA-256 and posts it with the zone, number, token and code; a nonzero result closes the
 * screen. mPhone is read again from the field on both presses, so each request sends the number
 * shown at that moment.
 */
package com.alvotro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.Crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 忘记密码: the user asks for an SMS code for the phone number (get_verify_code.php, the call the
 * registration uses), then sends the code with a new password to register.php, which sets the
 * password of the registered number. Started with "name" (the login name: the bare number for
 * zone 86, "zone+number" otherwise) and, from WorldLoginActivity, "area".
 */
public class ForgetPwdActivity extends BaseActivity {

    private EditText et_phone;
    private EditText et_code;
    private TextView tv_send;
    private EditText et_password;
    private ImageView iv_seen;
    private Button bt_complete;
    private ProgressBar pb;

    /**
     * Zone without its "+".
     */
    private String mArea = "86";
    /**
     * The trimmed number last read from the field; it is set on each button press before any
     * request.
     */
    private String mPhone;
    /**
     * Comes with the verification code; stays null until get_verify_code.php answers.
     */
    private String register_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        et_phone = findViewById(R.id.forget_phone);
        et_code = findViewById(R.id.forget_code);
        tv_send = findViewById(R.id.forget_send);
        et_password = findViewById(R.id.forget_password);
        iv_seen = findViewById(R.id.forget_seen);
        bt_complete = findViewById(R.id.forget_complete);
        pb = findViewById(R.id.forget_progressBar);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String area = intent.getStringExtra("area");
        // An "area" extra such as "+852" or "852" replaces the default zone and is stored without
        // its "+".
        if (area != null && area.length() > 0) {
            mArea = area.startsWith("+") ? area.substring(1) : area;
        }
        if (name != null) {
            // "852+91234567" carries its zone; a bare number keeps the zone above
            int plus = name.indexOf('+');
            // The test is plus > 0, not >= 0, so a name starting with "+" keeps its whole text and
            // the current zone: "+8612" stays "+8612".
            if (plus > 0) {
                // A zone inside the name wins over the "area" extra because it is applied
                // afterwards.
                mArea = name.substring(0, plus);
                name = name.substring(plus + 1);
            }
            et_phone.setText(name);
            // Puts the cursor at the end of the prefilled number.
            et_phone.setSelection(name.length());
        }

        findViewById(R.id.forget_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, so the complete button becomes enabled at the sixth character
            // and disabled again when the text drops below six.
            @Override
            public void afterTextChanged(Editable s) {
                // 密码至少6位, as at registration
                bt_complete.setEnabled(s.length() >= 6);
            }
        });

        //获取验证码
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhone = et_phone.getText().toString().trim();
                // Only a number that passes checkLoginName for the current zone is sent.
                if (Utils.checkLoginName(mArea, mPhone, ForgetPwdActivity.this)) {
                    sendIdentify();
                }
            }
        });

        iv_seen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the whole input type, so only the exact visible-password value set
                // below counts as visible; any other type, including the one the layout starts
                // with, switches to visible.
                if (et_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // The text class is combined with the variation so the field gets a complete
                    // text input type.
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    iv_seen.setImageResource(R.drawable.pwd_unseen);
                } else {
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv_seen.setImageResource(R.drawable.pwd_seen);
                }
            }
        });

        //完成
        bt_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhone = et_phone.getText().toString().trim();
                if (Utils.checkLoginName(mArea, mPhone, ForgetPwdActivity.this)) {
                    resetPassword();
                }
            }
        });
    }

    //发送验证码
    private void sendIdentify() {
        RequestParams params = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "get_verify_code.php");
        params.addBodyParameter("phone_number", mPhone);
        params.addBodyParameter("zone", mArea);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is JSON with the string fields "result" and "register_token"; the
                // token is stored before the code is handled, for resetPassword to send back.
                String res = JSON.parseObject(result).getString("result");
                register_token = JSON.parseObject(result).getString("register_token");
                dealWithIdentify(res);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure of the request shows the same message as code "0".
                ToastUtil.ToastMessage(ForgetPwdActivity.this, "服务器无法连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same reply codes as at registration: 0 server failure, 1 code sent to a number that has no
     * account, 2 the number has an account (the code is sent), 3 SMS sending failed.
     */
    private void dealWithIdentify(String res) {
        switch (res) {
            case "0":
                ToastUtil.ToastMessage(this, "服务器无法连接");
                break;
            case "1":
                ToastUtil.ToastMessage(this, "该号码尚未注册");
                break;
            case "2":
                // Blocks further requests while the countdown runs, and the label shows the
                // seconds left.
                tv_send.setClickable(false);
                // Sixty seconds in one-second ticks; integer division turns 45,300 ms left into
                // "45s".
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_send.setText("重新发送" + millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // Restores the label and lets the user ask for a new code.
                        tv_send.setText("获取验证码");
                        tv_send.setClickable(true);
                    }
                }.start();
                break;
            case "3":
                ToastUtil.ToastMessage(this, "发送短信失败！");
                break;
            // Any code other than 0 to 3 is ignored without a message.
            default:
                break;
        }
    }

    //设置新密码
    private void resetPassword() {
        String code = et_code.getText().toString().trim();
        String pwd = et_password.getText().toString().trim();
        String hexStr = "";
        try {
            // The server receives the SHA-256 digest of the trimmed password, turned into text by
            // Crypto.toHex, and never the password itself.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(pwd.getBytes("UTF-8"));
            hexStr = Crypto.toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The progress bar stays visible and the button takes no clicks until onFinished restores
        // both.
        pb.setVisibility(View.VISIBLE);
        bt_complete.setClickable(false);

        RequestParams params = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "register.php");
        params.addBodyParameter("phone_number", mPhone);
        params.addBodyParameter("zone", mArea);
        params.addBodyParameter("password", hexStr);
        // Sent exactly as the last get_verify_code.php reply left it.
        params.addBodyParameter("register_token", register_token);
        params.addBodyParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 0 means a wrong code; otherwise the uid of the account whose password was set
                long uid = JSON.parseObject(result).getLongValue("result");
                // getLongValue also gives 0 when "result" is missing, so a missing field reads as
                // a wrong code.
                if (uid == 0) {
                    ToastUtil.ToastMessage(ForgetPwdActivity.this, "您输入验证码有误");
                } else {
                    ToastUtil.ToastMessage(ForgetPwdActivity.this, "密码修改成功，请重新登录");
                    // Closing this screen returns the user to the previous one to log in again.
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastMessage(ForgetPwdActivity.this, "服务器无法连接...");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the button works again even after a failed
                // request.
                pb.setVisibility(View.GONE);
                bt_complete.setClickable(true);
            }
        });
    }
}
