/*
 * Launch screen that decides where the app goes next. An intent whose data uses the alvotro scheme
 * goes straight to MainActivity with the invitation code. A launch marked as coming from a
 * notification forwards its extras to MainActivity. Any other launch waits 1.5 seconds and then
 * opens the guide, login or main screen, based on a per-version guide flag and whether a stored
 * UserInfo exists. Except after an alvotro link, a one-time device activation report is also sent
 * from a background thread. A stored flag, set only on a successful reply, stops later repeats.
 */
package com.alvotro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.UserInfo;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.GpsDataHolder;
import com.alvotro.util.LogUtils;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.util.UploadNotifycation;
import com.alvotro.util.WebviewFactoryUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.UiUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppStartActivity extends BaseActivity {

    private Context mContext;
    /**
     * Holds the data URI of the launching intent, or null if it had none.
     */
    private Uri mUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColor(R.color.appstart_background);
        View view = View.inflate(this, R.layout.app_start_layout, null);
        setContentView(view);
        UploadNotifycation.reLoad();
        mContext = this;

        Intent mIntent = getIntent();
        if (mIntent != null) {
            mUri = mIntent.getData();
            // When matchUri returns true, onCreate ends here, so neither the notification routing
            // nor the activation upload runs for such a link.
            if (mUri != null) {
                //开始处理
                if (matchUri(mUri)) {
                    return;//在匹配完Uri就不会执行下面的逻辑代码
                }
            }
        }
        //如果接收到notify，就跳转到主界面
        boolean isFromNotify = getIntent().getBooleanExtra("notify", false);
        if (isFromNotify) {
            //说明是从消息通知来的
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("notify", true);
            // gid and type fall back to 0 when the notification intent lacks them.
            intent.putExtra("gid", getIntent().getLongExtra("gid", 0));
            int type = getIntent().getIntExtra("type", 0);
            intent.putExtra("type", type);
            // Only these two type values carry a parcelable chatMessage that is passed on.
            if (type == 17 || type == 18) {
                ChatMessage chatMessage = getIntent().getParcelableExtra("chatMessage");
                intent.putExtra("chatMessage", chatMessage);
            }
            startActivity(intent);
            finish();
        } else {
            top.imei = UiUtils.getPhoneImei(this);//当前使用设备的imei码

            // 判断是否首次使用该程序，如果是的话显示app的引导次使用说明
            boolean needOpenGuide = SharePreferenceManager.getInstance(this).getBooeanValue("need_guide" + getVersionCode());
            if (needOpenGuide) {
                // All three branches wait 1500 ms and then call finish, so this screen is gone
                // from the back stack once the next one opens.
                new Handler().postDelayed(() -> {
                    SharePreferenceManager.getInstance(AppStartActivity.this).setValue("need_guide" + getVersionCode(), false);
                    startActivity(new Intent(AppStartActivity.this, GuideActivity.class));
                    finish();
                }, 1500);
            } else if (!checkUserInfo()) {
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(AppStartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }, 1500);
            } else {
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(AppStartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }, 1500);
            }
        }
        // Reached on both the notification path and the delayed-navigation path.
        uploadActivateInf();
    }

    /**
     * Only the existence of one stored UserInfo record is checked. Its contents are not examined.
     */
    private boolean checkUserInfo() {
        UserInfoDao userInfoDao = new UserInfoDao();
        UserInfo userInfo = userInfoDao.findFirst();
        if (userInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only for the "alvotro" scheme, so onCreate returns early only for such a
     * link; other links follow the normal launch. Only the "alvotro" scheme is parsed.
     */
    public boolean matchUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String sche = uri.getScheme();
        if (sche != null && sche.equals("alvotro")) {
            try {
                String invitionCode = "";
                String url = uri.toString();
                // Both the double-slash and single-slash prefixes are accepted; any other alvotro
                // link keeps an empty code, which is still saved and passed on.
                if (url.startsWith("alvotro://invitation/")) {
                    invitionCode = WebviewFactoryUtil.getDefaultData("alvotro://invitation/", url);
                } else if (url.startsWith("alvotro:/invitation/")) {
                    invitionCode = WebviewFactoryUtil.getDefaultData("alvotro:/invitation/", url);
                }
                LogUtils.i("invitionCode", invitionCode);
                // 保存从外链进入app的邀请码
                InvitionBiz.saveLoadFromOutInvitionCode(invitionCode, mContext);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("invitionCode", invitionCode);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result depends only on the scheme, so it is true for an alvotro link even when the
        // try block threw.
        return sche != null && sche.equals("alvotro");
    }

    /**
     * 上报设备信息
     */
    private void uploadActivateInf() {
        // The flag is written true only in onSuccess. A failed or cancelled request leaves it
        // false, so the report is tried again on a later launch.
        boolean isUpload = SharePreferenceManager.getInstance(mContext).getBooeanValue("upload_user_info_appstart", false);
        if (isUpload) {
            //已经上报过了
        } else {
            // The device id and the request are built off the UI thread. The xutils get call then
            // delivers its outcome through the callback.
            new Thread() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "app_activate.php");
                    // getDeviceId needs the phone state permission; without it the call can throw,
                    // and the id is then sent empty.
                    String deviceId = "";
                    try {
                        deviceId = ((TelephonyManager) AppStartActivity.this.getSystemService(AppStartActivity.this.TELEPHONY_SERVICE)).getDeviceId();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    params.addBodyParameter("deviceId", deviceId);
                    // The coordinates come from GpsDataHolder as numbers and are sent as their
                    // String.valueOf text, for example 0.0 becomes "0.0".
                    params.addBodyParameter("latitude", String.valueOf(GpsDataHolder.getLatitude()));
                    params.addBodyParameter("longitude", String.valueOf(GpsDataHolder.getLongitude()));
                    Log.e("dddddddd", "app_activate data = " + params.toString());
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("dddddddd", "result = " + result);
                            SharePreferenceManager.getInstance(AppStartActivity.this.mContext).setValue("upload_user_info_appstart", true);
                        }

                        // Errors, cancellation and completion have empty handlers, so nothing is
                        // recorded for them.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    // This calls Thread.run on a thread created without a Runnable target, so the
                    // call does nothing.
                    super.run();
                }
            }.start();
        }
    }

    // 获取当前App的版本号
    public int getVersionCode() {
        // Returns 0 when the package lookup throws, in which case the guide key becomes
        // "need_guide0".
        PackageManager manager = getPackageManager();
        int code = 0;
        try {
            code = manager.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

}
