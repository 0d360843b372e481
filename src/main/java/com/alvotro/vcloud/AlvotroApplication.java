/*
 * Sets up process-wide state when the app starts: crash collection in test builds, the xUtils
 * library, screen size, device model flags, the download service, the database config with its
 * upgrade chain, text scaling, the external log folder and an activity lifecycle watcher. The
 * watcher counts started activities and tells a registered ApplicationSwitch when that count
 * leaves or reaches zero, giving one foreground/background signal for the whole app. Static fields
 * and getInstance expose this state without a Context, and the fields filled in onCreate hold
 * their defaults until it runs. A remark map keyed by long ids is kept here for lookup.
 */
package com.alvotro.vcloud;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.bitmap.ImageWorkFactory;
import com.alvotro.av.db.DBManager;
import com.alvotro.config.ApiEnvironment;
import com.alvotro.config.ConfigAlvotro;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.ui.widgets.face.FaceConversionUtil;
import com.alvotro.util.GpsDataHolder;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.util.exception.AlvotroCrashCollector;
import com.alvotro.vcloud.download.DownLoadService;
import com.alvotro.vcloud.utils.MLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 这个是全局的应用入口，需要传递的变量或数据目录路径等，都存在里面，供给Activity等等方便的使用
 */
public class AlvotroApplication extends Application {
	/**
	 * Alvotro Application for get application resources
	 */
	private static AlvotroApplication instance = null;

	public boolean mIsIgnoreAct = false;// 这个参数可以在特殊页面赋值true，屏蔽监管所有ACT

	/**
	 * Number of started activities, counted only while mIsIgnoreAct is false; reaching 0 in
	 * onActivityStopped reports the app as backgrounded.
	 */
	private int ActLiveCount = 0;

	/**
	 * Receives foreground and background changes; it stays null until some caller assigns it, and
	 * each callback checks for null first.
	 */
	public ApplicationSwitch mAppLis;

	/**
	 * True until the first resume seen with mAppLis set; that resume sends the first
	 * onAppForeground, and later foreground signals come from the start count reaching 1.
	 */
	private boolean isAppStart = true;

    //车型是Nexus 6的机型后置摄像头倒置
    public static boolean isSpeciaCamera = false;

    /**
     * Built in onCreate, so getDaoConfig returns null if called before then.
     */
    private DbManager.DaoConfig daoConfig;

	public DbManager.DaoConfig getDaoConfig() {
		return daoConfig;
	}



	/**
	 * Created empty in onCreate and replaced wholesale by setRemarkMap; getMapRemark reads from
	 * it.
	 */
	private Map<Long,String> remarkMap;


	/**
	 * Set in the constructor so getInstance returns this object even before onCreate runs.
	 */
	public AlvotroApplication() {
		instance = this;
	}

	/**
	 * 手机型号名称
	 */
	public static String phoneName;
	@Override
	public void onCreate() {

		MLog.e("AlvotroApplication","onCreate");
		// Runs before super.onCreate and every other setup step, so the collector is in place
		// first.
		initCrashCollection();
		super.onCreate();
		// xutils
		x.Ext.init(this);
		x.Ext.setDebug(false); // 是否输出debug日志
		GpsDataHolder.getInstance(this);

		remarkMap = new HashMap<Long,String>();
		// Stored in the static screenWidth and screenHeight, which read 0 until this point.
		screenWidth = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		screenHeight = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();


		//取得手机型号名
		Build localBuild = new Build();
		phoneName = localBuild.MODEL;

        // Exact, case-sensitive match on the model string; any other model leaves isSpeciaCamera
        // false.
        if(phoneName.equals("Nexus 6")){
            isSpeciaCamera = true;
        }

		//启动下载服务
		startService(new Intent(this, DownLoadService.class));

		// Version 5 must match the last upgrade step; raising it without a new step leaves the
		// schema unchanged.
		daoConfig = new DbManager.DaoConfig()
				.setDbName("vcloud")
				.setDbVersion(5)
				.setDbOpenListener(new DbManager.DbOpenListener() {
					@Override
					public void onDbOpened(DbManager db) {
						// Write-ahead logging lets reads proceed while a write is in progress.
						db.getDatabase().enableWriteAheadLogging();
					}
				})
				.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
						Log.e("ddddddddd","onUpgrade oldVersion = " + oldVersion +" , newVersion = " + newVersion);

						// Each branch runs every step from oldVersion up to 5 in order; adding
						// version 6 needs a step added to every branch.
						if(oldVersion == 1){
							//1 - 2
							DBUpgradeVersion1To2(db);
							//2 - 3
							DBUpgradeVersion2To3(db);
							//3 - 4
							DBUpgradeVersion3To4(db);
							//4 - 5
							DBUpgradeVersion4To5(db);
						}
						if(oldVersion == 2){
							DBUpgradeVersion2To3(db);
							DBUpgradeVersion3To4(db);
							DBUpgradeVersion4To5(db);
						}
						if(oldVersion == 3){
							DBUpgradeVersion3To4(db);
							DBUpgradeVersion4To5(db);
						}
						if(oldVersion == 4){
							DBUpgradeVersion4To5(db);
						}
					}
				});

		// 让facetext类实例化，同时完成加载进内存
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread so loading the face text does not hold up onCreate.
				FaceConversionUtil.getInstace().getFileText(
						getApplicationContext());
			}
		}).start();

		//初始化界面缩放比例，仿微信换界面大小
		textSizeScal		= SharePreferenceManager.getInstance(this)
				.getFloatValue("app_textsize_scal", 1);

		// The folder and any missing parents are created when absent, and MLog then writes its
		// logs there.
		String str_db_dir = Environment.getExternalStorageDirectory().toString() + 
				"/alvotro/";
		File vd = new File(str_db_dir);
		if(!vd.exists()){
			vd.mkdirs();
		}
		MLog.setLogPath(str_db_dir);
		instance = this;
		// Hands this context to the library through a static field before its image fetchers are
		// set up.
		StaticWrapper.APP_CONTEXT = this;
		ImageWorkFactory.initFetchers();
		// 初始化数据库

		DBManager.getInstance(this);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                MLog.d("AlvotroApplication", "onActivityCreated " + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                MLog.d("AlvotroApplication","onActivityDestroyed "+activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                MLog.d("AlvotroApplication","onActivityPaused "+activity.getLocalClassName());

            }

            @Override
            public void onActivityResumed(Activity activity) {

                MLog.d("AlvotroApplication","onActivityResumed "+activity.getLocalClassName());

                // Sends onAppForeground once, on the first resume after launch, then clears
                // isAppStart so that onActivityStarted takes over.
                if(AlvotroApplication.this.mAppLis != null && AlvotroApplication.this.isAppStart){
                    AlvotroApplication.this.isAppStart = false;
                    AlvotroApplication.this.mAppLis.onAppForeground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                MLog.d("AlvotroApplication","onActivitySaveInstanceState "+activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example after launch with A running (count 1): B starts (2), A stops (1), B
                // stops (0, onAppBackground), B starts again (1, onAppForeground).
                if(!AlvotroApplication.this.mIsIgnoreAct){
                    AlvotroApplication.this.ActLiveCount++;
                    MLog.d("AlvotroApplication","onActivityStarted "+activity.getLocalClassName()+" ActLiveCount = " + AlvotroApplication.this.ActLiveCount);
                    // The check on isAppStart keeps the launch start from signalling, since the
                    // first resume already does.
                    if(AlvotroApplication.this.ActLiveCount == 1 && AlvotroApplication.this.mAppLis != null && !AlvotroApplication.this.isAppStart){
                        AlvotroApplication.this.mAppLis.onAppForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if(!AlvotroApplication.this.mIsIgnoreAct){
                    AlvotroApplication.this.ActLiveCount--;
                    MLog.d("AlvotroApplication","onActivityPaused "+activity.getLocalClassName()+" ActLiveCount = " + AlvotroApplication.this.ActLiveCount);
                    // A count of zero means no counted activity is started, so the app is reported
                    // as being in the background.
                    if(AlvotroApplication.this.ActLiveCount == 0 && AlvotroApplication.this.mAppLis != null ){
                        AlvotroApplication.this.mAppLis.onAppBackground();
                    }
                }
            }
        });
	}

	@Override
	public void onTerminate() {
		MLog.e("AlvotroApplication","onTerminate");

		// 数据库关闭
		DBManager.getInstance(this).Close();
		super.onTerminate();
	}

	/**
	 * 取得运行的程序
	 * 
	 * @return AlvotroApplication
	 */
	public static AlvotroApplication getInstance() {
		return instance;
	}

	public static int screenWidth  = 0;
	public static int screenHeight = 0;


    /**
     * Text scale read from the app_textsize_scal preference in onCreate; 1 is normal size and the
     * default when nothing is saved.
     */
    public static float textSizeScal  = 1;

	/**
	 * 得到当前正在运行的程序，判断是在前台，还是在后台
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null list from the system is treated as not in the foreground.
		if (appProcesses == null)
			return false;

		// A match needs the process name to equal the package name exactly and foreground
		// importance, so the app's processes with other names never match.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 初始化崩溃收集器
	 */
	public void initCrashCollection(){
		// The collector is only created when the API config is the test environment, so other
		// builds do not start it.
		if(ApiEnvironment.TEST == ConfigAlvotro.API_NOW_CONFIG){
			AlvotroCrashCollector.getIns(getApplicationContext());
		}
	}

	public String getMapRemark(long ruids){
		// Returns null both when the map is empty and when the id has no remark; an empty map
		// skips the lookup.
		if (!remarkMap.isEmpty()) {
			return remarkMap.get(ruids);
		}
		return null;
	}

	public void setRemarkMap(Map<Long,String> map){
		// Keeps the caller's map object itself, so later changes the caller makes show up in
		// getMapRemark.
		remarkMap = map;
	}
	
	/**
	 * Returns the same map object held here, typed as a raw Map.
	 */
	public Map getRemarikMap(){
		return remarkMap;
	}


	/**
	 * Its methods are called from the lifecycle watcher registered in onCreate, which the
	 * framework runs on the main thread.
	 */
	public interface  ApplicationSwitch{
		/**
		 * The app go to background
		 */
		public void onAppBackground();

		/**
		 * The app go to foreground
		 */
		public void onAppForeground();
	}


	/**
	 * 数据库从版本1升级到版本2
	 */
	private void DBUpgradeVersion1To2(DbManager db){
		// A DbException in one step is logged and the remaining steps of this method and the
		// other upgrade steps still run.
		try
		{
			//Group 添加一个新字段：群聊权限（判断几个人可以声音视频通话）
			db.addColumn(Group.class, "speaking_permission");
		}catch (DbException e){
			e.printStackTrace();
		}
		try
		{
			//ChatMessage 添加一个新字段：发送的状态
			db.addColumn(ChatMessage.class, "send_state");
		}catch (DbException e){
			e.printStackTrace();
		}
		try
		{
			//ChatMessage 添加一个新字段：发送消息服务器返回的json文件
			db.addColumn(ChatMessage.class, "json_file");
		}catch (DbException e){
			e.printStackTrace();
		}
		// The unique index stops a second row with the same mid, gid and record_owner from being
		// inserted; if existing rows already repeat them, SQLite refuses the index and the catch
		// below logs it.
		try
		{
			//ChatMessage 数据库去重复，防止图片重复发送
			db.execNonQuery("create unique index idx_chatmessage_mid on chat_message(mid,gid,record_owner)");

		}catch (DbException e){
			e.printStackTrace();
		}
	}

	/**
	 * 数据库从版本2升级到版本3
	 * @param db
	 */
	private void DBUpgradeVersion2To3(DbManager db){
	}

	/**
	 * 数据库从版本3升级到版本4
	 */
	private void DBUpgradeVersion3To4(DbManager db){
		try {
			//ChatMessage 添加一个新字段：发送消息服务器返回的json文件
			db.addColumn(ChatMessage.class, "json_files");
		}catch (DbException e){
			e.printStackTrace();
		}
		try {
			//ChatMessage 添加一个新字段：大图服务器Urls
			db.addColumn(ChatMessage.class, "image_package_success_urlsjson");
		}catch (DbException e){
			e.printStackTrace();
		}
		// This column goes to the Group table, while the two before it go to ChatMessage.
		try {
			// 单聊界面增加对方的VideoboUID
			db.addColumn(Group.class, "the_other_uid");

		}catch (DbException e){
			e.printStackTrace();
		}
	}

	/**
	 * 数据库从版本4升级到版本5
	 */
	private void DBUpgradeVersion4To5(DbManager db){
		// The last step in every upgrade branch, and the only one that runs when oldVersion is 4.
		try {
			//ChatMessage 添加一个新字段：头像创建者（之前与 json_uids 共用一列）
			db.addColumn(ChatMessage.class, "json_creator");
		}catch (DbException e){
			e.printStackTrace();
		}
	}
}
