/*
 * Abstract manager that queues loads kept in a database and drives them by change notifications
 * through the shared DataResolver. Each subclass supplies an authority and six paths, and the
 * constructor registers those paths in a class-wide UriMatcher under a block of codes of its own.
 * After init, a notification on the add, start, finish, fail or delete path calls tryFetchLoad.
 * That method asks the subclass for waiting tokens up to the concurrency limit and hands each one
 * to uploadFile. finishLoad or failLoad must be called when an upload ends, so the token leaves
 * curLoads and the next load can start.
 */
package com.lanteMex.lib.load;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Handler;

import com.lanteMex.lib.data.DataObserver;
import com.lanteMex.lib.data.DataResolver;
import com.lanteMex.lib.util.MLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoadMgr<T extends BaseLoadInfo> {
	public static final int URI_ADD = 1;  //刚插入一个加载
	public static final int URI_START = 2;  //取出一个加载
	public static final int URI_UPDATE = 3;  //更新一次
	public static final int URI_FINISH = 4;  //完成一个加载
	public static final int URI_FAIL = 5;   //失败
	public static final int URI_DELETE = 6;   //删除
	/**
	 * isThisUri uses these as exclusive bounds, so only offsets 1 through 5 match there.
	 */
	private static final int URI_MAX = 6;
	private static final int URI_MIN = 0;
	
	protected static final String AUTHORITY = DataResolver.AUTHORITY;
	/**
	 * Shared by every manager, and each constructor adds its paths under DataResolver's authority.
	 */
	protected static final UriMatcher mather = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Base of the next free code block. It starts at 1 and grows by ten per manager, so the first
	 * manager matches codes 2 to 7 and the second matches 12 to 17.
	 */
	protected static int STATIC_CODE = 1;
	
	protected DataObserver observer; 
	protected Context context;
	protected Handler handler;
	/**
	 * Maximum number of tokens allowed in curLoads at once.
	 */
	protected int concurrent = 1;
	/**
	 * Tokens currently handed to uploadFile.
	 */
	protected ArrayList<Long> curLoads;
	protected final String TAG = getClass().getSimpleName();
	protected String uriAuthority;
	protected String pathAdd;
	protected String pathStart;
	protected String pathUpdate;
	protected String pathFinish;
	protected String pathFail;
	protected String pathDelete;
	protected int startCode;
	
	/**
	 * Must return at least seven entries: the authority, then the add, start, update, finish, fail
	 * and delete paths. It runs inside this constructor, before any subclass field initializers.
	 */
	abstract public String[] getUriStrings();
	
	public BaseLoadMgr() {
		concurrent = 1;
		String[] uris = getUriStrings();
		uriAuthority = uris[0];
		pathAdd = uris[1];
		pathStart = uris[2];
		pathUpdate  = uris[3];
		pathFinish = uris[4];
		pathFail = uris[5];
		pathDelete = uris[6];
		
		startCode = STATIC_CODE;
		STATIC_CODE += 10;
		
		mather.addURI(AUTHORITY,pathAdd,startCode+URI_ADD);
		mather.addURI(AUTHORITY,pathStart,startCode+URI_START);
		mather.addURI(AUTHORITY,pathUpdate,startCode+URI_UPDATE);
		mather.addURI(AUTHORITY,pathFinish,startCode+URI_FINISH);
		mather.addURI(AUTHORITY,pathFail,startCode+URI_FAIL);
		mather.addURI(AUTHORITY,pathDelete,startCode+URI_DELETE);
		
		curLoads = new ArrayList<Long>();
		
	}
	
	protected Uri getUri(String authority,String path,long token){
		String uriString = "content://" + authority + "/";
		if(path.contains("#")){
			path = path.replace("#", String.valueOf(token));
		}else{
			path = path + "/" + token;
		}
		uriString += path;
		return Uri.parse(uriString);
	}
	
	/**
	 * Must be called before loads start, because the observer that triggers fetching is created
	 * here and runs on the given handler.
	 */
	public void init(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		observer = new DataObserver(handler) {
			@Override
			public void onChange(Uri uri, Object object) {
				tryFetchLoad();
			}
		};
		
		// The update path is not registered, so update notifications never trigger fetching.
		DataResolver.instance().registerObserver(uriAuthority, pathAdd, observer);
		DataResolver.instance().registerObserver(uriAuthority, pathStart, observer);
		DataResolver.instance().registerObserver(uriAuthority, pathFinish, observer);
		DataResolver.instance().registerObserver(uriAuthority, pathFail, observer);
		DataResolver.instance().registerObserver(uriAuthority, pathDelete, observer);
	}
	
	/**
	 * An unknown uri constant yields a null path, and nothing is registered.
	 */
	public void registerObserver(DataObserver observer,int uri){
		String path = getUriPath(uri);
		if(path != null){
			DataResolver.instance().registerObserver(uriAuthority, path, observer);
		}
	}
	
	public String getUriPath(int uri){
		String path = null;
		switch (uri) {
		case URI_ADD:
			path = pathAdd;
			break;
		case URI_START:
			path = pathStart;
			break;
		case URI_UPDATE:
			path = pathUpdate;
			break;
		case URI_FINISH:
			path = pathFinish;
			break;
		case URI_FAIL:
			path = pathFail;
			break;
		case URI_DELETE:
			path = pathDelete;
			break;
		}
		return path;
	}
	
	public boolean isThisUri(Uri uri){
		int match = mather.match(uri);
		// An unmatched uri gives NO_MATCH (-1), which falls below every block.
		return  match>startCode+URI_MIN && match < startCode+URI_MAX;
	}
	
	public boolean isThisType(Uri uri,int type){
		int match = mather.match(uri);
		return  match == startCode + type;
	}
	
	void tryFetchLoad() {
		// Only free slots are requested. With concurrent 1 and nothing running, it asks for 1
		// token, and curLoads is passed so the subclass can skip running tokens.
		if (curLoads.size() < concurrent) {
			List<Long> list = fetchLoad(concurrent-curLoads.size(), curLoads);
			if (list != null) {
				for(Long token : list){
					// The slot is taken before upload, so a nested tryFetchLoad sees it as used.
					curLoads.add(token);
					tryUploadFileByToken(token);
					MLog.d(TAG,"start upload "+token);
				}
			}
		}
	}
	
	void tryUploadFileByToken(long ftoken) {
		T loadInfo = getLoadInfo(ftoken);
		// A missing record or one no longer marked loading frees its slot, and the next load is
		// fetched instead.
		if(loadInfo == null){
			curLoads.remove(Long.valueOf(ftoken));
			tryFetchLoad();
			return;
		}
		// 10 = loading
		if(loadInfo.status != 10){
			curLoads.remove(Long.valueOf(ftoken));
			tryFetchLoad();
			return;
		}
		// The token stays in curLoads until finishLoad or failLoad removes it.
		uploadFile(loadInfo);
	}
	
	abstract public void uploadFile(T t);
	abstract public T getLoadInfo(long token);
	abstract public List<Long> fetchLoad(int number,ArrayList<Long> curLoads);
	abstract public long insert(T t);
	abstract public int updateStatusByToken(long token,int status);
	abstract public int updateStatusByOwnerId(long ownerId,int status);
	abstract public int deleteByToken(long token);
	abstract public int deleteByOwnerId(long ownerId);
	
	public T startLoad(Context context,T t){
		if(t!=null){
			Intent startGlobalService = new Intent(context,LoadService.class);
			context.startService(startGlobalService);
			
			t.status = 10;
			long token = insert(t);
			// A negative token means the insert failed: no notification is sent and t.token keeps
			// its old value.
			if(token >= 0){
				t.token = token;
				DataResolver.instance().notifyChange(getUri(uriAuthority, pathAdd, token), null);
			}
		}
		return t;
	}
	
	public int startByToken(Context context,long ftoken){
		Intent startGlobalService = new Intent(context,LoadService.class);
		context.startService(startGlobalService);
		int status = updateStatusByToken(ftoken, 10);
		// The start notification is sent whatever the update returned.
		DataResolver.instance().notifyChange(
				getUri(uriAuthority, pathStart, ftoken), null);
		return status;
	}
	
	public int stopByToken(long ftoken) {
		// 20 = stopped
		int status = updateStatusByToken(ftoken,20);
		// Stops also use the start path, so start observers hear them and tryFetchLoad runs.
		DataResolver.instance().notifyChange(
				getUri(uriAuthority, pathStart, ftoken), null);
		return status;
	}
	
	public int failLoad(long ftoken, int errcode) {
		curLoads.remove(Long.valueOf(ftoken));
		// The error code becomes the status, so this load is not restarted unless startByToken
		// resets it to 10.
		int status = updateStatusByToken(ftoken,errcode);
		DataResolver.instance().notifyChange(
				getUri(uriAuthority, pathFail, ftoken), null);
		return status;
	}
	
	public int finishLoad(long ftoken,Object object) {
		curLoads.remove(Long.valueOf(ftoken));
		// 30 = finished
		int status = updateStatusByToken(ftoken,30);
		// Observers receive the object only when the update reported a positive result.
		if(status > 0){
			DataResolver.instance().notifyChange(getUri(uriAuthority, pathFinish, ftoken), object);
		}
		return status;
	}
	
	public int stopByOwnerId(long asoneId) {
		// Owner-wide changes send no notification and leave curLoads unchanged.
		int status = updateStatusByOwnerId(asoneId,20);
		return status;
	}

	public int finishByOwnerId(long asoneId){
		int status = updateStatusByOwnerId(asoneId,30);
		return status;
	}

	/**
	 * Returns 0 when no record exists, 1 when its status is 30, and -1 otherwise.
	 */
	public int getFinishStatus(long ftoken) {
		T loadInfo = getLoadInfo(ftoken);
		if(loadInfo == null)
			return 0;
		if(loadInfo.status == 30)
			return 1;
		return -1;
	}
}
