/*
 * Keeps a process-wide registry that maps URI patterns to observers and fans change notifications
 * out to them. registerObserver adds each new pattern to a UriMatcher under a fresh integer code
 * and stores weak observer references per code. notifyChange matches a concrete URI to a code and
 * calls each live observer's notifyChange. observerToArray records which codes each observer
 * joined, so unregisterObserver can remove it from exactly those lists; emptied lists go to a
 * small pool for reuse.
 */
package com.lanteMex.lib.data;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 类似于content resoler，用来管理数据更新后的通知，检索的时候通过路径就可
 * 结构 content://authority/resouce/(m|1)/...
 * 
 * 
 */
public class DataResolver {

	public static final String TAG = "zhresolver";
	/**
	 * Authority used by the one-argument registerObserver.
	 */
	public static String AUTHORITY = "com.zhisland.blog";
	private static final int MAX_RECYCLE = 5;

	private static DataResolver instance = null;
	private static final Object obj = new Object();

	public static DataResolver instance() {
		if (instance == null) {
			synchronized (obj) {
				if (instance == null) {
					instance = new DataResolver();
					MLog.d(TAG, "create resolver instance in thread " + Thread.currentThread().getId());
				}
			}
		}
		return instance;
	}

	private final UriMatcher mather;
	/**
	 * 根据不同的Uri类型对其进行分类管理，需要进行二级索引并进行加锁操作
	 */
	private final SparseArray<ArrayList<Integer>> observerToArray;
	/**
	 * Maps each match code to its weak observer references; an entry is removed once its list
	 * becomes empty.
	 */
	private final SparseArray<ArrayList<WeakReference<DataObserver>>> observers;
	/**
	 * Next code handed to UriMatcher. Codes start at 1 and are never reused, because a pattern
	 * stays in the matcher after its observers are gone.
	 */
	private int curValidUriMatch = 1;
	private final ArrayList<ArrayList<WeakReference<DataObserver>>> recycled;

	public DataResolver() {
		mather = new UriMatcher(UriMatcher.NO_MATCH);
		observerToArray = new SparseArray<ArrayList<Integer>>();
		observers = new SparseArray<ArrayList<WeakReference<DataObserver>>>();
		recycled = new ArrayList<ArrayList<WeakReference<DataObserver>>>(MAX_RECYCLE);
	}

	/**
	 * notify 某个uri上的资源改变
	 * @param uri
	 * @param res
	 */
	public synchronized void notifyChange(Uri uri, Object res) {
		notifyChange(uri, res, false);
	}

	/**
	 * immediately是否注意用，慎用，可以用来做消息通知等比较实时问题
	 * @param uri
	 * @param res
	 * @param immediately
	 */
	public synchronized void notifyChange(Uri uri, Object res, boolean immediately) {
		if (uri == null)
			return;
		int match = mather.match(uri);
		MLog.d(TAG, "notify uri : " + uri.toString() + " :::: " + match);
		if (match == UriMatcher.NO_MATCH)
			return;
		// No list means every observer for this pattern has unregistered, even though the pattern
		// still matches.
		ArrayList<WeakReference<DataObserver>> obs = observers.get(match);
		if (obs == null)
			return;
		for (WeakReference<DataObserver> wr : obs) {
			DataObserver observer = wr.get();
			// Cleared references are skipped here and are only removed during unregisterObserver.
			if (observer != null)
				observer.notifyChange(uri, res, immediately);
		}
	}

	/**
	 * 注册关注uri的改变，uri中的#和*替换为可匹配的值后进行检索
	 * @param uri
	 * @param observer 为了经量防止内存不回收的问题，使用弱引用，并在unregistier的时候注销
	 */
	public synchronized void registerObserver(String uri, DataObserver observer) {
		registerObserver(AUTHORITY, uri, observer);
	}

	public synchronized void registerObserver(String baseUri, String uri, DataObserver observer) {
		if (StringUtil.isNullOrEmpty(uri) || observer == null)
			return;
		String path = uri.replaceAll("#", "1");
		path = path.replace("*", "m");
		Uri clt = Uri.parse("content://" + baseUri + "/" + path);
		int match = mather.match(clt);
		MLog.d(TAG, "match result " + match + " " + clt.toString());
		ArrayList<WeakReference<DataObserver>> obs;
		if (match == UriMatcher.NO_MATCH) {// 采取复用方式创建新的uri给UriMatcher，用来加速检索
			obs = getReusedArray();
			observers.put(curValidUriMatch, obs);
			mather.addURI(baseUri, uri, curValidUriMatch);
			MLog.d(TAG, "register observer : " + uri + " ::: " + curValidUriMatch + " with authority " + baseUri);
			match = curValidUriMatch;
			curValidUriMatch++;
		} else {
			MLog.d(TAG, "register for old URI:::" + match + " in thread " + Thread.currentThread().getId());
			obs = observers.get(match);
			// The pattern is known but its list was removed when it emptied, so a fresh list is
			// taken.
			if (obs == null) {
				// 没有则创建一个
				obs = getReusedArray();
			}
			observers.put(match, obs);
		}

		// register for observer
		WeakReference<DataObserver> wrObserver = new WeakReference<DataObserver>(observer);
		obs.add(wrObserver);
		// 记录observer关注的uri匹配项
		ArrayList<Integer> uriMathesOfObs = observerToArray.get(observer.hashCode());
		if (uriMathesOfObs == null) {
			uriMathesOfObs = new ArrayList<Integer>();
			observerToArray.put(observer.hashCode(), uriMathesOfObs);
		}
		uriMathesOfObs.add(match);
	}

	/**
	 * 取消注册使用URI的observer，会同时清除已失效的WeakRefrecne的对象
	 * @param observer
	 */
	public synchronized void unregisterObserver(DataObserver observer) {
		if (observer == null)
			return;
		// Runs first so that delayed messages already queued for this observer are dropped.
		observer.recycle();
		ArrayList<Integer> matches = observerToArray.get(observer.hashCode());
		if (matches == null)
			return;

		for (int arrayIndex : matches) {
			ArrayList<WeakReference<DataObserver>> obs = observers.get(arrayIndex, null);
			if (obs == null)
				continue;
			// Removals are gathered first because removing while iterating the list would throw
			// ConcurrentModificationException.
			ArrayList<Object> toRemove = new ArrayList<Object>();
			for (WeakReference<DataObserver> wr : obs) {
				// Also clears references whose observer has been collected. Registering the same
				// observer twice on a pattern leaves two references, and both are removed here.
				if (wr.get() == null || wr.get() == observer)
					toRemove.add(wr);
			}
			for (Object obj : toRemove) {
				obs.remove(obj);
				MLog.d(TAG, "remove observer in thread " + Thread.currentThread().getId());
			}
			if (obs.size() < 1) {
				recycle(obs);
				observers.remove(arrayIndex);
			}
		}

	}

	private void recycle(ArrayList<WeakReference<DataObserver>> arr) {
		MLog.d(TAG, "recycle array in thread " + Thread.currentThread().getId());
		// At most MAX_RECYCLE lists are pooled; extras are left for garbage collection.
		if (recycled.size() < MAX_RECYCLE)
			recycled.add(arr);
	}

	private ArrayList<WeakReference<DataObserver>> getReusedArray() {
		ArrayList<WeakReference<DataObserver>> list;
		if (recycled.size() < 1) {
			MLog.d(TAG, "create new array thread " + Thread.currentThread().getId());
			list = new ArrayList<WeakReference<DataObserver>>();
		} else {
			MLog.d(TAG, "reuse array thread " + Thread.currentThread().getId());
			list = recycled.remove(0);
		}
		return list;
	}
}
