/*
 * Asks a remote endpoint whether a newer app or web-content version exists and acts on the answer.
 * It opens an app store, downloads an apk or zip through Downloader, or asks the user first. The
 * constructor clears the web_update folder on first run or after the installed version changes,
 * then applies or clears leftover zips in the download folder. checkUpdate posts the request and
 * handleCheckUpdate routes the parsed reply. A postponed update stores its version and time in
 * preferences, so checks in the next 24 hours report that version instead.
 */
package com.alvotro.vcloud.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alvotro.vcloud.download.dbcontrol.FileHelper;
import com.alvotro.vcloud.ui.activity.base.WebBaseActivity;
import com.alvotro.vcloud.utils.InfoUtils;
import com.alvotro.vcloud.utils.NativeToJsMsg;
import com.alvotro.vcloud.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppUpdater
{
    /**
     * NORMAL_UPDATE acts on a reply directly; CANCEL_CHECK forwards it to the page through
     * checkUpdateRealVer.
     */
    public enum UpdateStat {NORMAL_UPDATE, CANCEL_CHECK}
    UpdateStat mUpdateStat = UpdateStat.NORMAL_UPDATE;
    /**
     * Created lazily by whichever runs first, the 200 ms task in the constructor or
     * launchDownload. Both are posted to mHandler, so they run one after another on the same
     * thread.
     */
    private Downloader mDownloader;
    DataSaver    mDataSaver = new DataSaver();
    /**
     * Bound to the Looper of the thread that constructs this object, so construction needs a
     * thread with a Looper. All delayed tasks here run on that thread.
     */
    Handler      mHandler   = new Handler();
    Context         mCtx;
    SharedPreferences mPrefs;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. A postponed version is reported instead of the real one
     * until this much time has passed.
     */
    private static final long UPDATER_INTERVAL_TIME = 24 * 60 * 60 * 1000;

    public AppUpdater(ViewGroup vg, Context ctx)
    {
        mCtx = ctx;
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDownloader == null) // made already when the check's answer came first (launchDownload)
                    mDownloader = new Downloader(mCtx);
            }
        }, 200);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Holds the version seen at the last start; null means this is the first start.
        String appVersionSave = mPrefs.getString("app_ver_key", null);
        String appV = InfoUtils.version();
        // On first start or after a version change, the extracted web content is removed so none
        // from an older install survives. The current version is saved in both cases.
        if (appVersionSave == null) {
            saveStrToPre(mCtx, "app_ver_key", appV);
            
            File f = new File(Environment.getExternalStorageDirectory().toString() + "/alvotro/web_update");
            deleteDirectory(f);
        } else if (!StringUtil.isEquals(appV, appVersionSave)) {
        	File f = new File(Environment.getExternalStorageDirectory().toString() + "/alvotro/web_update");
            deleteDirectory(f);
            saveStrToPre(mCtx, "app_ver_key", appV);
        }
        // Runs synchronously here, so a leftover zip is handled before any check can start on this
        // object.
        checkUnDoneZip();
    }

    /**
     * Scans the default download folder for files whose text after the last dot is zip. Exactly
     * one such file goes to WebUpdater.doUpdateWeb. Two or more are all deleted and none is
     * applied. No match, or a folder that cannot be listed (listFiles null), does nothing.
     */
    private void checkUnDoneZip() {
        File zf = new File(FileHelper.getFileDefaultPath());
        File[] zfs = zf.listFiles();
        if(zfs != null) {
            ArrayList<File> zipFiles = new ArrayList<>();
            for (int i = 0; i < zfs.length; i++) {
                File f = zfs[i];
                String fileName = f.getName();
                // For a name without a dot, lastIndexOf gives -1 and substring(0) takes the whole
                // name. So WebContent.zip yields zip, and a file named just zip also matches.
                if (StringUtil.isEquals(fileName.substring(fileName.lastIndexOf(".")+1), "zip")) {
                    zipFiles.add(f);
                }
            }
            if(zipFiles.size() > 1) {
                deleteFiles(FileHelper.getFileDefaultPath(),"zip");
            }
            if(zipFiles.size() == 1) {
                WebUpdater wu = new WebUpdater();
                File f = zipFiles.get(0);
                wu.doUpdateWeb(f.getAbsolutePath(), mCtx);
            }
        }
    }

    /**
     * Builds the request from stored state and posts it, and the reply is handled later in
     * onSuccess. Errors and cancellation are ignored, so a failed check simply yields no update.
     */
    public void checkUpdate()
    {
        mUpdateStat = UpdateStat.NORMAL_UPDATE;
        CheckUpdateData cud = new CheckUpdateData();
        String cVer = mPrefs.getString("app_ver_cancel_key", null);
        String cVerTime = mPrefs.getString("app_ver_cancel_time_key", "0");
        // A missing time defaults to 0, which always counts as older than 24 hours.
        long cTime = Long.valueOf(cVerTime);

        // Example: postponed at time T, a check at T + 1 h gives 3,600,000 ms, under 86,400,000,
        // so the postponed cVer is sent as appVer. At T + 25 h the installed version is sent
        // again.
        if (cVer == null) {
            cud.appVer = InfoUtils.version();
        }else if(System.currentTimeMillis() - cTime > UPDATER_INTERVAL_TIME) {
            cud.appVer = InfoUtils.version();
        }else{
            cud.appVer = cVer;
        }

        String cwVer = mPrefs.getString("web_ver_cancel_key", null);
        String cwVerTime = mPrefs.getString("web_ver_cancel_time_key", "0");
        long cwTime = Long.valueOf(cwVerTime);

        // Same rule for web content, except that a null saved web version leaves webVer at null.
        if (cwVer == null) {
            String verStr = mDataSaver.getWebVer();
            if (verStr != null) {
                cud.webVer = verStr;
            }
        }else if(System.currentTimeMillis() - cwTime > UPDATER_INTERVAL_TIME) {
            String verStr = mDataSaver.getWebVer();
            cud.webVer = verStr;
        }else{
            cud.webVer = cwVer;
        }

        // Sent as form body fields. verType and osVer are still null at this point.
        RequestParams params = new RequestParams(cud.serverUrl);
        params.addBodyParameter("appVer", cud.appVer);
        params.addBodyParameter("osType", cud.osType);
        params.addBodyParameter("webVer", cud.webVer);
        params.addBodyParameter("verType", cud.verType);
        params.addBodyParameter("osVer", cud.osVer);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply's message field holds a second JSON string, which is parsed again into
                // CheckUpdateResultData. If message is missing, the check ends silently.
                String data = JSON.parseObject(result).getString("message");
                if(data != null) {
                    CheckUpdateResultData cuResult = JSON.parseObject(data,CheckUpdateResultData.class);
                    handleCheckUpdate(cuResult);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the installed app version and saved web version to the page through NativeToJsMsg
     * instead of acting on the reply. verType becomes web only for web results and otherwise stays
     * null. mCtx must be a WebBaseActivity, or the cast throws ClassCastException.
     */
    public void checkUpdateRealVer(CheckUpdateResultData result)
    {
        mUpdateStat = UpdateStat.NORMAL_UPDATE;
        CheckUpdateData cud = new CheckUpdateData();

        cud.appVer = InfoUtils.version();

        String verStr = mDataSaver.getWebVer();
        if (verStr != null) {
            cud.webVer = verStr;
        }

        if(StringUtil.isEquals(result.type, result.TYPEWEB)) {
            cud.verType = "web";
        }

        NativeToJsMsg.getInstance((WebBaseActivity)mCtx).checkUpdateJs(cud);
    }

    /**
     * Does nothing when hasNew is false. In NORMAL_UPDATE, a forced update skips the dialog and
     * goes straight to a store or download, while an optional one asks first.
     */
    public void handleCheckUpdate(CheckUpdateResultData result)
    {
        if(result.hasNew) {
            switch (mUpdateStat) {
                case NORMAL_UPDATE:
                    if(result.isForced == true) {
                        getAvaiMarketUtils mGam = new getAvaiMarketUtils(mCtx, result.store);
                        // A store named in the reply and installed on the device wins: its first
                        // available market package opens the app's store page. With no store or no
                        // match, the file is downloaded directly.
                        if(result.store != null && mGam.GetAvailableMarketList(result.store).size() > 0) {
                            Uri localUri = Uri.parse("market://details?id=com.alvotro.vcloud");
                            Intent intent = new Intent("android.intent.action.VIEW", localUri);
                            intent.setPackage(mGam.GetAvailableMarketList(result.store).get(0).toString());   //market里面包名有多个。
                            mCtx.startActivity(intent);
                        }else {
                            startDownload(result);
                        }
                    }else {
                        showAskDialog(result);
                    }
                    break;
                case CANCEL_CHECK:
                    checkUpdateRealVer(result);
                    break;
            }
        }
    }

    /**
     * The type selects the Downloader mode; a type matching neither TYPEAPP nor TYPEWEB starts
     * nothing.
     */
    private void startDownload(CheckUpdateResultData result) {
        if(StringUtil.isEquals(result.type, result.TYPEAPP)) {
            launchDownload(result.link, Downloader.TYPE_APP, result);
        }
        if(StringUtil.isEquals(result.type, result.TYPEWEB)) {
            launchDownload(result.link, Downloader.TYPE_WEB, result);
        }
    }

    /**
     * The title stays null for any type other than app or web. With setCancelable false, back
     * presses do not dismiss the dialog, so one of the two buttons always decides.
     */
    private void showAskDialog(final CheckUpdateResultData result)
    {
        String title = null;
        if(StringUtil.isEquals(result.type, result.TYPEAPP)) {
            title = "版本更新V"+result.ver;
        }
        if(StringUtil.isEquals(result.type, result.TYPEWEB)) {
            title = "数据更新";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setTitle(title);
        builder.setMessage(result.note);
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                getAvaiMarketUtils mGam = new getAvaiMarketUtils(mCtx, result.store);
                // Same store-or-download choice as for a forced update.
                if(result.store != null && mGam.GetAvailableMarketList(result.store).size() > 0) {
                    Uri localUri = Uri.parse("market://details?id=com.alvotro.vcloud");
                    Intent intent = new Intent("android.intent.action.VIEW", localUri);
                    intent.setPackage(mGam.GetAvailableMarketList(result.store).get(0).toString());   //market里面包名有多个。
                    mCtx.startActivity(intent);
                }else{
                    startDownload(result);
                }
            }
        });
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // An app offer first triggers a web-only check; then the postponed version and
                // time are recorded.
                sendWebCheck(result);
                saveCancelVer(result);
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Writes the version and then the time, for the matching type only. checkUpdate and
     * sendWebCheck read these pairs back to decide which version to report.
     */
    private void saveCancelVer(CheckUpdateResultData result) {
        if(StringUtil.isEquals(result.type, result.TYPEAPP)) {
            saveStrToPre(mCtx, "app_ver_cancel_key", result.ver);
            saveStrToPre(mCtx, "app_ver_cancel_time_key", String.valueOf(System.currentTimeMillis()));
        }
        if(StringUtil.isEquals(result.type, result.TYPEWEB)) {
            saveStrToPre(mCtx, "web_ver_cancel_key", result.ver);
            saveStrToPre(mCtx, "web_ver_cancel_time_key", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * After an app update is postponed, runs a separate web-only check that reports the offered
     * result.ver as appVer. For a web result it does nothing, so postponing web content never
     * sends another request.
     */
    private void sendWebCheck(CheckUpdateResultData result) {
        if(StringUtil.isEquals(result.type, result.TYPEAPP)) {
            mUpdateStat = UpdateStat.NORMAL_UPDATE;
            CheckUpdateData cud = new CheckUpdateData();
            cud.appVer = result.ver;

            String cwVer = mPrefs.getString("web_ver_cancel_key", null);
            String cwVerTime = mPrefs.getString("web_ver_cancel_time_key", "0");
            long cwTime = Long.valueOf(cwVerTime);

            if (cwVer == null) {
                String verStr = mDataSaver.getWebVer();
                if (verStr != null) {
                    cud.webVer = verStr;
                }
            }else if(System.currentTimeMillis() - cwTime > UPDATER_INTERVAL_TIME) {
                String verStr = mDataSaver.getWebVer();
                cud.webVer = verStr;
            }else{
                cud.webVer = cwVer;
            }

            // Fixed to web here, unlike checkUpdate, which leaves verType unset.
            cud.verType = "web";

            RequestParams params = new RequestParams(cud.serverUrl);
            params.addBodyParameter("appVer", cud.appVer);
            params.addBodyParameter("osType", cud.osType);
            params.addBodyParameter("webVer", cud.webVer);
            params.addBodyParameter("verType", cud.verType);
            params.addBodyParameter("osVer", cud.osVer);

            // The reply re-enters handleCheckUpdate, so a newer web version can open a second
            // dialog right after the first one closes.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String data = JSON.parseObject(result).getString("message");
                    if(data != null) {
                        CheckUpdateResultData cuResult = JSON.parseObject(data,CheckUpdateResultData.class);
                        handleCheckUpdate(cuResult);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Runs 100 ms later on mHandler's thread. It picks the apk or zip file name by type, falls
     * back to temp.data for any other type, and passes everything to Downloader.startDownload.
     */
    private void launchDownload(final String url, final int type, final CheckUpdateResultData result)
    {
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String fName = "temp.data";

                if (type == Downloader.TYPE_APP)
                    fName = "alvotro.apk";

                if (type == Downloader.TYPE_WEB)
                    fName = "WebContent.zip";

                if (mDownloader == null) // the check can be answered before the downloader is made (200 ms after start)
                    mDownloader = new Downloader(mCtx);
                mDownloader.startDownload(url, fName, type, result);
            }
        }, 100);
    }

    /**
     * Deletes every direct entry of path without recursing, so File.delete leaves non-empty
     * subfolders in place. A missing or unlistable path gives listFiles null and nothing happens.
     */
    public static void deleteFiles(String path)
    {
        File root = new File(path);
        File[] Files = root.listFiles();
        if (Files != null) {
            for (int j = 0; j < Files.length; j++) {
            	String fileName = Files[j].getAbsolutePath();
                Files[j].delete();
            }
        }
    }

    /**
     * fileEx is given without the dot. For zip, a.zip and b.tar.zip are deleted while a.zipx
     * stays.
     */
    public static void deleteFiles(String path,String fileEx)
    {
        File root = new File(path);
        File[] Files = root.listFiles();
        if (Files != null) {
            for (int j = 0; j < Files.length; j++) {
                String fileName = Files[j].getName();
                String prefix = fileName.substring(fileName.lastIndexOf(".")+1);
            	if(StringUtil.isEquals(fileEx, prefix)) {
                    String name = Files[j].getAbsolutePath();
                    Files[j].delete();
                }
            }
        }
    }

    /**
     * Reads the file into one buffer sized by available() and filled by a single read, decoded
     * with the platform default charset. Returns null if opening or reading throws IOException.
     */
    public static String openJSONFile(String filename)
    {
        File f = new File(filename);
        String s = null;
         
        try
        {
            InputStream in = new FileInputStream(f);
            byte[] formArray = new byte[in.available()];
            in.read(formArray);
            in.close();
            s = new String(formArray);  
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Deletes children depth-first so each folder is empty when its own delete runs. Child
     * failures are ignored and only the result for path itself is returned. When listFiles returns
     * null, it returns true at once and deletes nothing.
     */
    public static boolean deleteDirectory(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            if(files == null) {
                return true;
            }
            for(int i = 0; i < files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return(path.delete());
    }

    public static long getFreeSpace() {
        StatFs stat =
                new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Cast to long before multiplying. For example, 4,096-byte blocks × 1,000,000 free blocks
        // = 4,096,000,000, which is past the int maximum of 2,147,483,647.
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        return bytesAvailable;
    }

    /**
     * commit writes synchronously on the calling thread and its success flag is discarded. Each
     * call opens its own editor, so paired writes are separate commits.
     */
    public static void saveStrToPre(Context ctx, String key, String data)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, data);
        edit.commit();
    }
}
