/*
 * Process-wide registry that creates one instance of each load manager and looks them up by class.
 * Static helpers build the info record for a transfer and pass it to the matching manager's
 * startLoad, returning the record's token. Several helpers first look up an existing record by
 * token and reuse it, so repeated calls with the same token do not add duplicate rows. Managers
 * are created only in the constructor, so every lookup runs after Instance() has built the
 * registry.
 */
package com.lanteMex.lib.load;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ZHLoadManager {

    /**
     * Created lazily on the first Instance() call.
     */
    private static ZHLoadManager instance;
    private static final Object lockObj = new Object();
    private HashMap<Class<? extends Object>, BaseLoadMgr<? extends Object>> mgrs;
    private ArrayList<Class<? extends Object>> classes;
    private HttpV1UploadMgr httpV1UploadMgr;
    private HttpV2UploadMgr httpV2UploadMgr;
    private HttpDownLoadMgr httpDownMgr;

    private LinkToTemplateMgr linkMgr;
    private UploadMultiMgr upmultiMgr;

    public static ZHLoadManager Instance() {
        // The unlocked check skips synchronisation once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (lockObj) {
                if (instance == null) {
                    instance = new ZHLoadManager();
                }
            }
        }
        return instance;
    }

    private ZHLoadManager() {
        mgrs = new HashMap<Class<? extends Object>, BaseLoadMgr<? extends Object>>();
        classes = new ArrayList<Class<? extends Object>>();

        // Registration order is the order getMgrClasses returns.
        registerLoadMgr(HttpV2UploadMgr.class);
        registerLoadMgr(HttpV1UploadMgr.class);
        registerLoadMgr(HttpDownLoadMgr.class);
        registerLoadMgr(LinkToTemplateMgr.class);
        registerLoadMgr(UploadMultiMgr.class);
    }

    /**
     * Needs a no-argument constructor reachable by newInstance. If creation throws, the exception
     * is printed and the class is added to neither the map nor the list, so getLoadMgr returns
     * null for it. Registering a class again replaces its map entry but adds a second list entry.
     */
    public void registerLoadMgr(Class<? extends BaseLoadMgr<? extends Object>> mgrCls) {

        try {
            mgrs.put(mgrCls, mgrCls.newInstance());
            classes.add(mgrCls);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller change the registry's list.
     */
    public ArrayList<Class<? extends Object>> getMgrClasses() {
        return classes;
    }

    /**
     * Returns null for a class that was never registered or whose creation failed.
     */
    public BaseLoadMgr<? extends Object> getLoadMgr(Class<?> mcls) {

        return mgrs.get(mcls);
    }

    /**
     * These getters also cache the manager in a field; stop, delete and the static helpers go
     * through these getters, so the fields are filled before use.
     */
    public BaseLoadMgr<UploadMultiInfo> getUploadMultiMgr() {
        this.upmultiMgr = ((UploadMultiMgr) mgrs.get(UploadMultiMgr.class));
        return this.upmultiMgr;
    }

    public BaseLoadMgr<HttpNewUploadInfo> getHttpV2UploadMgr() {
        this.httpV2UploadMgr = ((HttpV2UploadMgr) mgrs.get(HttpV2UploadMgr.class));
        return this.httpV2UploadMgr;
    }

    public BaseLoadMgr<HttpUploadInfo> getHttpV1UploadMgr() {
        this.httpV1UploadMgr = ((HttpV1UploadMgr) mgrs.get(HttpV1UploadMgr.class));
        return this.httpV1UploadMgr;
    }

    public BaseLoadMgr<HttpDownloadInfo> getHttpDownMgr() {
        this.httpDownMgr = ((HttpDownLoadMgr) mgrs.get(HttpDownLoadMgr.class));
        return this.httpDownMgr;
    }

    public BaseLoadMgr<LinkToTemplateInfo> getLinkMgr() {
        this.linkMgr = ((LinkToTemplateMgr) mgrs.get(LinkToTemplateMgr.class));
        return this.linkMgr;
    }

    /**
     * Only the V1 upload and download managers are stopped; V2, link and batch managers are not
     * touched.
     */
    public void stop(final long uid) {
        getHttpV1UploadMgr().stopByOwnerId(uid);
        getHttpDownMgr().stopByOwnerId(uid);
    }

    public void delete(final long uid) {
        getHttpV1UploadMgr().deleteByOwnerId(uid);
        getHttpDownMgr().deleteByOwnerId(uid);
    }

    public static long UploadImages(Context context, long uid, ArrayList<String> allPaths, ArrayList<String> paths) {

        return UploadMultiMgr.UploadImages(context, uid, allPaths, paths);
    }

    /**
     * With no stored link record for tokenToFix, a new one is created in LOADING state and
     * started. Otherwise the existing record is restarted by its token. Either way the record's
     * token is returned.
     */
    public static long ConvertLink(Context context, String linkUrl, long tokenToFix) {

        LinkToTemplateInfo linkInfo = LoadDbHelper.getHelper().getLinkDao().getInfo(tokenToFix);
        if (linkInfo == null) {
            LinkToTemplateInfo data = new LinkToTemplateInfo();
            data.linkUrl = linkUrl;
            data.status = LoadStatus.LOADING;
            linkInfo = Instance().getLinkMgr().startLoad(context, data);
        } else {
            Instance().getLinkMgr().startByToken(context, tokenToFix);
        }
        return linkInfo.token;
    }

    /**
     * Returns -1 when the file does not exist. If a V1 record already exists for tokenToFix, its
     * token is returned without starting it again. Otherwise a new record is built and started.
     */
    public static long uploadFile(Context context, String chatid, String filepath, final String hashCode, int type, long receiverId, long time, long tokenToFix, String thumb,
            int priority) {
        File f = new File(filepath);
        if (!f.exists()) {
            return -1;
        } else {
            HttpUploadInfo oldinfo = LoadDbHelper.getHelper().getHttpUpDao().get(tokenToFix);
            if (oldinfo == null) {
                HttpUploadInfo data = new HttpUploadInfo();
                data.fileName = chatid;
                data.hashCode = hashCode;
                data.receiveUid = receiverId;
                // Both the receiver and the owner are set to receiverId, so stop and delete by
                // owner act on the receiver's id.
                data.ownerId = receiverId;
                data.curBlock = -1;
                String ext = LoadConstants.getMediaMessageExt(type);
                data.fileExt = ext;
                data.type = type;
                data.filePath = filepath;
                data.time = time;
                // Block count is a ceiling division by 40960 bytes: a 100000-byte file gives
                // (100000 + 40959) / 40960 = 3 blocks.
                data.totalBlock = (f.length() + 40960L - 1) / 40960L;
                data.totalSize = f.length();
                data.status = LoadStatus.LOADING;
                // The thumbnail is stored only for these two type codes; for other types it is
                // dropped.
                if (type == 131073 || type == 131075) {

                    data.thumb = thumb;
                }
                // A negative priority falls back to HIGH; other values are kept as given.
                priority = priority < 0 ? LoadPriority.HIGH : priority;
                data.priority = priority;
                oldinfo = Instance().getHttpV1UploadMgr().startLoad(context, data);
            }
            return oldinfo.token;
        }
    }

    /**
     * Unlike uploadFile, always creates a new record and has no token to reuse. Returns -1 when
     * the file does not exist, otherwise the token of the record returned by startLoad.
     */
    public static long uploadFileV2(Context context, String filepath, long ownerId, final String hashCode, int type, long time, int priority) {
        File f = new File(filepath);
        if (!f.exists()) {
            return -1;
        } else {

            HttpNewUploadInfo data = new HttpNewUploadInfo();
            data.hashcode = hashCode;
            data.ownerId = ownerId;
            data.curBlock = 0;
            String ext = LoadConstants.getMediaMessageExt(type);
            data.ext = ext;
            data.type = type;
            data.filePath = filepath;
            // blockSize matches the 40960 divisor used for totalBlocks, and curBlock starts at 0
            // where the V1 path uses -1.
            data.blockSize = 40960;
            data.time = time;
            data.totalBlocks = (f.length() + 40960L - 1) / 40960L;
            data.size = f.length();
            data.status = LoadStatus.LOADING;
            priority = priority < 0 ? LoadPriority.HIGH : priority;
            data.priority = (priority);
            data = (HttpNewUploadInfo) Instance().getHttpV2UploadMgr().startLoad(context, data);
            return data.token;
        }
    }

    /**
     * An existing download record for tokenToFile is returned by token without being restarted. A
     * new one starts at index 0 with HIGH priority.
     */
    public static long download(Context context, long tokenToFile, String target, String path, long ownerId) {

        HttpDownloadInfo info = LoadDbHelper.getHelper().getHttpDownDao().getDownloadInfo(tokenToFile);
        if (info == null) {
            info = new HttpDownloadInfo();
            info.endIndex = 0;
            info.hashCode = target;
            info.ownerId = ownerId;
            info.filePath = path;
            info.priority = LoadPriority.HIGH;
            info.status = LoadStatus.LOADING;
            info = Instance().getHttpDownMgr().startLoad(context, info);
        }
        return info.token;

    }
}
