/*
 * Uses the load-manager flow to turn a link into a title, summary and thumbnail rather than to
 * move a file. fetchLoad takes tokens of rows at status 10 from LinkToTemplateDao. uploadFile
 * sends the row's link URL to convertLink, copies the result into the row, saves it and calls
 * finishLoad, or calls failLoad on any failure. getDownFinishStatus lets callers check a token's
 * outcome without an instance.
 */
package com.lanteMex.lib.load;

import com.google.gsons.annotations.SerializedName;
import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.data.OrmDto;
import com.lanteMex.lib.task.TaskCallback;
import com.lanteMex.lib.util.MLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LinkToTemplateMgr extends BaseLoadMgr<LinkToTemplateInfo> {

	private static final String TAG = "convert";

	/**
	 * Gson target for the conversion reply, reading the JSON keys title, description and
	 * thumbnail.
	 */
	public static class LinkConvertResult extends OrmDto
	{
		private static final long serialVersionUID = 1L;

		@SerializedName("title")
		public String title;
		@SerializedName("description")
		public String description;
		@SerializedName("thumbnail")
		public String thumbnail;
	}
	
    private static final String PATH_CONVERT_START = "down/convert/start/#";
    private static final String PATH_CONVERT_ADD = "down/convert/add/#";
    private static final String PATH_CONVERT_FAIL = "down/convert/fail/#";
    private static final String PATH_CONVERT_UPDATE = "down/convert/update/#";
    private static final String PATH_CONVERT_FINISH = "down/convert/finish/#";
    private static final String PATH_CONVERT_DELETE = "down/convert/delete/#";
	
    private LoadDbHelper dbHelper = LoadDbHelper.getHelper();
    @Override
    public List<Long> fetchLoad(int maxCount,
                                   ArrayList<Long> curLoads) {
        return dbHelper.getLinkDao().getFileDownloadInfo(maxCount, curLoads);
    }
    
   

	@Override
	public void uploadFile(final LinkToTemplateInfo info) {
	
		MLog.d(TAG, String.format("start convert %d, %s", info.token, info.linkUrl));
		StaticWrapper.LoadApi()
				.convertLink(
						context,
						info.linkUrl,
						new TaskCallback<LinkToTemplateMgr.LinkConvertResult, Failture, Object>() {

							@Override
							public void onFailure(Failture error) {
								// Any API error fails with status 22; the exception's own code is
								// not read here.
								failLoad(info.token, 22);
							}

							@Override
							public void onSuccess(LinkConvertResult content) {
								// A null reply is treated like an API error and also fails with
								// 22.
								if (null == content) {
									failLoad(info.token, 22);
									return;
								}

								// The description goes to linkSummary and the thumbnail to
								// linkFirstImg, matching the summary and img_url columns.
								info.linkTitle = content.title;
								info.linkFirstImg = content.thumbnail;
								info.linkSummary = content.description;
								try {
									LoadDbHelper.getHelper()
											.getLinkDao().update(info);
									// finishLoad runs only after the row is saved; a SQLException
									// instead fails the load with 20, so 22 marks conversion
									// errors and 20 marks storage errors.
									finishLoad(info.token, null);
								} catch (SQLException e) {
									MLog.e(TAG, e.getMessage(), e);
									failLoad(info.token, 20);
								}

							}
						});
	}

    @Override
    public LinkToTemplateInfo getLoadInfo(long token) {
    	LinkToTemplateInfo info = null;
        try {
            info = dbHelper.getLinkDao().queryForId(token);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }
   
    /**
     * Returns 0 when no row exists, 1 when its status is 30, and -1 for any other status, so a row
     * at status 20 gives -1.
     */
    public static int getDownFinishStatus(long token) {
    	LinkToTemplateInfo info = LoadDbHelper.getHelper()
        		.getLinkDao().getInfo(token);
        if (null == info) 
        	return 0;
        else 
        	return info.status == 30 ? 1 : -1;
    }

   

    @Override
    public long insert(LinkToTemplateInfo info) {
        return dbHelper.getLinkDao().insertDownloadInfo(info);
    }

    @Override
    public int deleteByToken(long token) {
        return dbHelper.getLinkDao().deleteByToken(token);
    }

    @Override
    public int deleteByOwnerId(long ownerId) {
        return dbHelper.getLinkDao().delete(ownerId);
    }


    @Override
    public int updateStatusByToken(long token, int statusTo) {
        return dbHelper.getLinkDao().updateStatus(token, statusTo);
    }

    @Override
    public int updateStatusByOwnerId(long ownerId, int statusTo) {
        return dbHelper.getLinkDao().updateStatusByOwner(ownerId, statusTo);
    }

    @Override
    public String[] getUriStrings() {
        return new String[]{AUTHORITY,
                PATH_CONVERT_ADD,
                PATH_CONVERT_START,
                PATH_CONVERT_UPDATE,
                PATH_CONVERT_FINISH,
                PATH_CONVERT_FAIL,
                PATH_CONVERT_DELETE};
    }


}
