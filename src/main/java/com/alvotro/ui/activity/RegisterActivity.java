/*
 * Runs the phone registration screen: the user picks a country code, requests an SMS code, enters
 * it with a password and an optional invite code, and submits. onCreate binds the views, reads the
 * launch extras and wires the listeners. The send tap posts to get_verify_code.php and keeps the
 * returned register_token, which attemptRegister later sends to register.php, so a code has to be
 * requested first in the same session. A nonzero result from register.php is taken as the new user
 * id and opens CompleteInfo. Invite codes are prefilled from the clipboard or a saved value, and
 * saved again on pause while registration has not succeeded.
 */
package com.alvotro.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {

    //输入验证码
    @Bind(R.id.register_code)
    EditText reg_code;

    //输入密码
    @Bind(R.id.register_password)
    EditText reg_password;

    //输入手机号
    @Bind(R.id.register_phone)
    EditText reg_phone;

    //获取验证码
    @Bind(R.id.register_send)
    TextView reg_send;

    //用户协议
    @Bind(R.id.register_protocol)
    TextView mProtocol;

    //选择国家
    @Bind(R.id.register_country_choice)
    TextView country_choice;

    //选择地区
    @Bind(R.id.register_choose)
    RelativeLayout reg_choose;

    //返回地区号码
    @Bind(R.id.register_area_num)
    TextView reg_area;

    //完成按钮
    @Bind(R.id.register_button)
    Button register;

    @Bind(R.id.reg_pwd_view)
    ImageView pwd_seen;

    @Bind(R.id.reg_back)
    ImageView iv_back;

    //邀请码的输入框
    @Bind(R.id.reg_invite)
    EditText et_invite;

    /**
     * Shown while the register request is in flight and hidden again by each of its callbacks.
     */
    @Bind(R.id.register_progressBar)
    ProgressBar pb;

    /**
     * Country dial code without its leading character; it starts as 86 and is overwritten from
     * reg_area on each send or register tap.
     */
    private String mArea = "86";
    //phone_number
    private String mPhone;
    //密码
    private String mPwd;
    /**
     * Token returned by the verify-code request and sent back with register; it is null until a
     * code has been requested.
     */
    private String register_token;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // These three extras default to 0 when absent and are passed unchanged to CompleteInfo
        // after a successful registration.
        loginIndex = intent.getIntExtra("loginIndex", 0);
        fromType = intent.getIntExtra("fromType", 0);
        rid = intent.getLongExtra("rid", 0);

        mContext = this;
        //输入密码
        reg_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The register button is enabled only while the password field holds at least six
                // characters, e.g. five characters disable it and six enable it.
                if (s.length() >= 6) {
                    register.setEnabled(true);
                } else {
                    register.setEnabled(false);
                }
            }
        });
        //获取验证码
        reg_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Drops the first character of the area label, so a label of "+86" gives "86";
                // Utils.checkLoginName decides whether a code may be requested for the number.
                mArea = reg_area.getText().toString().trim().substring(1);
                mPhone = reg_phone.getText().toString().trim();
                // check for a valid phone_number, if the user entered one
                if (Utils.checkLoginName(mArea, mPhone, RegisterActivity.this)) {
                    sendRegIdentify();
                }

            }
        });

        //选择地区
        reg_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = new Intent(RegisterActivity.this, CountryActivity.class);
                // Request code 0; onActivityResult does not check it, so the country is read from
                // any OK result.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_left);

            }
        });

        //完成
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mPhone = reg_phone.getText().toString().trim();
                mArea = reg_area.getText().toString().trim().substring(1);
                mPwd = reg_password.getText().toString().trim();
                // The values are kept in fields because attemptRegister and deaWithRegister read
                // them after the network call returns.
                if (Utils.checkLoginName(mArea, mPhone,
                        RegisterActivity.this)) {
                    attemptRegister();
                }
            }
        });

        pwd_seen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Only the exact visible-password type counts as shown; any other type, including
                // the layout's initial one, is treated as hidden, so the next tap reveals the
                // text.
                if (reg_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    reg_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pwd_seen.setImageResource(R.drawable.pwd_unseen);
                } else {
                    reg_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwd_seen.setImageResource(R.drawable.pwd_seen);
                }

            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                RegisterActivity.this.finish();
            }
        });

        //用户注册协议
        mProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent3 = new Intent(RegisterActivity.this, PlainWebPageActivity.class);
                intent3.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "/mobile/html/reg_user_rule.html");
                startActivity(intent3);
            }
        });
        // Runs last, after the views are bound, so the invite field can be prefilled.
        setUnuseInvition();
    }

    /**
     * Hashes the trimmed password and posts it together with the phone, zone, stored token and
     * typed SMS code.
     */
    private void attemptRegister() {
        String code = reg_code.getText().toString().trim();
        //加密密码
        String hexStr = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(mPwd.getBytes("UTF-8"));
            byte[] mPasswords = md.digest();
            // A SHA-256 digest is 32 bytes, so hexStr becomes 64 lowercase hex characters.
            hexStr = bytes2Hex(mPasswords);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        pb.setVisibility(View.VISIBLE);
        // Clicks stay disabled until a callback runs, so a second tap cannot send a duplicate
        // request.
        register.setClickable(false);

        RequestParams params0 = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "register.php");
        params0.addBodyParameter("phone_number", mPhone);
        params0.addBodyParameter("zone", mArea);
        params0.addBodyParameter("password", hexStr);
        params0.addBodyParameter("register_token", register_token);
        params0.addBodyParameter("code", code);
        x.http().post(params0, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                pb.setVisibility(View.GONE);
                register.setClickable(true);
                //解析返回的用户id
                long data = JSON.parseObject(result).getLong("result");
                deaWithRegister(data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pb.setVisibility(View.GONE);
                register.setClickable(true);
                ToastUtil.ToastMessage(RegisterActivity.this, "服务器无法连接...");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                register.setClickable(true);
                pb.setVisibility(View.GONE);
            }

            // xUtils calls onFinished after the success, error or cancel callback, so this reset
            // repeats the one those callbacks already did.
            @Override
            public void onFinished() {
                Log.d("reg", "onFinished: ");
                pb.setVisibility(View.GONE);
                register.setClickable(true);
            }
        });
    }

    private int loginIndex;
    private int fromType;
    private long rid;
    /**
     * Set only when register.php returns a user id; onPause checks it to decide whether to keep
     * the invite code for a later attempt.
     */
    private boolean registerSuccess = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (!registerSuccess) {
            InvitionBiz.registerUnsuccessSaveInvitionCode(et_invite, mContext);
        }
    }

    //接受返回的数据
    private void deaWithRegister(long data) {
        // Switching on the string form means only the value 0 takes the error branch; every other
        // value, negative ones included, is handled as a user id.
        switch (Long.toString(data)) {
            case "0":
                //验证码有误
                ToastUtil.ToastMessage(this, "您输入验证码有误");
                break;
            default:
                //成功跳转至个人信息的页面
                registerSuccess = true;
                String invitionCode = et_invite.getText().toString();
                // Saves the invite code against the new user id, then clears the code kept from
                // unsuccessful attempts.
                InvitionBiz.registerSuccessSaveInvitionCode(et_invite, mContext, data);
                InvitionBiz.delRegisterAndOutLinkUnsuccessSaveInvitionCode(mContext);
                Intent intent = new Intent(RegisterActivity.this, CompleteInfo.class);
                intent.putExtra("uid", data);
                // Numbers in zone 86 are passed bare and others are prefixed, e.g. zone 1 and
                // phone 5551234 give "1+5551234".
                intent.putExtra("name", (mArea.equals("86") ? mPhone : mArea + "+" + mPhone));
                intent.putExtra("pwd", mPwd);
                intent.putExtra("loginIndex", loginIndex);
                intent.putExtra("fromType", fromType);
                intent.putExtra("rid", rid);

                // The invite extra is added only when the field is not empty; CompleteInfo also
                // receives the plain password alongside the uid.
                if (!StringUtil.isNullOrEmpty(invitionCode)) {
                    intent.putExtra("invitionCode", invitionCode);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_left);
                break;
        }
    }

    private void setUnuseInvition() {
        String invitionCode = AlvotroBiz.getClipboardText(mContext);
        // Clipboard text of exactly six characters wins over a saved code; e.g. clipboard text of
        // five characters falls through to the code stored by InvitionBiz.
        if (!StringUtil.isNullOrEmpty(invitionCode) && invitionCode.length() == 6) {
            et_invite.setText(invitionCode);
        } else {
            invitionCode = InvitionBiz.getRegisterUnUseSaveInvitionCode(mContext);
            if (!StringUtil.isNullOrEmpty(invitionCode))
                et_invite.setText(invitionCode);
        }
    }


    //发送验证码
    private void sendRegIdentify() {
        RequestParams params = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "get_verify_code.php");
        params.addBodyParameter("phone_number", mPhone);
        // Falls back to 86 if mArea is null; the click handler sets it just before this call.
        params.addBodyParameter("zone", mArea == null ? "86" : mArea);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //将获取的值转化为字符串
                String res = JSON.parseObject(result).getString("result");
                //注册令牌
                register_token = JSON.parseObject(result).getString("register_token");
                dealWithIdentify(res);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastMessage(RegisterActivity.this, "服务器无法连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.d("Register", "onFinished: ");
            }
        });
    }


    private void dealWithIdentify(String res) {
        // Result codes: 0 is a connection failure, 1 means the code was sent, 2 means the number
        // is already registered, 3 means the SMS failed; any other value is ignored.
        switch (res) {
            case "0":
                //服务器连接失败
                ToastUtil.ToastMessage(RegisterActivity.this, "服务器无法连接");
                break;
            case "1":
                reg_send.setText("60s");
                // Locks the send button for 60 seconds and ticks once a second; integer division
                // turns e.g. 59400 ms left into "59s".
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        reg_send.setClickable(false);
                        reg_send.setText("重新发送" + millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // Restores the label and makes the button tappable again, so a new code
                        // can be requested.
                        reg_send.setText("获取验证码");
                        reg_send.setClickable(true);
                    }
                }.start();
                break;
            case "2":
                //账号已注册，提示是否需要登陆
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                builder.setTitle("提示");
                builder.setMessage("您的账号已注册，是否直接登录？");
                builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishing returns to whichever screen started registration; the dialog
                        // offers this as the way to log in.
                        RegisterActivity.this.finish();
                    }
                });
                builder.setNegativeButton("更换号码 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reg_phone.requestFocus();
                    }
                });
                builder.create().show();
                break;
            case "3":
                //发送失败
                ToastUtil.ToastMessage(RegisterActivity.this, "发送短信失败！");
                break;
            default:

                break;
        }
    }

    //返回country
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is taken as a country pick; the number text goes into reg_area, whose
        // first character the click handlers strip.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String countryName = bundle.getString("countryName");
            String countryNum = bundle.getString("countryNumber");
            country_choice.setText(countryName);
            reg_area.setText(countryNum);
        }
    }

    /**
     * 将byte类型的密码转化为String
     *
     * @param bts 密码
     * @return String密码
     */
    private String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (byte bt : bts) {
            // Masking with 0xFF turns negative bytes positive, e.g. -1 becomes "ff"; single digits
            // get a leading zero, e.g. 10 becomes "0a", so each byte gives exactly two characters.
            tmp = (Integer.toHexString(bt & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
}
