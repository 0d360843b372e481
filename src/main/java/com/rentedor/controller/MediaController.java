/*
 * Reads images, videos and audio from the external MediaStore tables through one ContentResolver,
 * and turns each row into a MediaModel or groups image rows into AlbumModel entries. Image lists
 * come out newest first: the query sorts by DATE_ADDED ascending and the code walks the cursor
 * from its last row back to its first. The recent list and the image list both begin with a
 * camera-entry item. getAlbumItems sends the three filter names to getAllMedia, getAllImage or
 * getAllVideo, and treats any other name as an image bucket. Every method runs a blocking query,
 * and the only state kept is the resolver; MediaSelectorDomain calls these methods from worker
 * threads.
 */
package com.rentedor.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.lanteMex.lib.util.StringUtil;
import com.rentedor.model.AlbumModel;
import com.rentedor.model.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaController {
    /**
     * Taken once from the constructor's context, and every query in the class goes through it.
     */
    private ContentResolver resolver;
    //相册名称常量
    /*相册-视频-图片*/
    public final static String FILTER_ALL = "图片和视频";
    /*相册-视频*/
    public final static String FILTER_VIDEO = "所有视频";
    /*相册-图片*/
    public final static String FILTER_IMAGE = "所有图片";

    public MediaController(Context context){
        this.resolver = context.getContentResolver();
    }

    /**
     * Builds the recent list: a camera entry at index 0, then every image newest first, then the
     * videos from getAllVideo. Videos are appended only inside the image branch, so when the image
     * cursor is null or has no rows the result holds just the camera entry. If loading the videos
     * fails, the error is logged and the images already collected are still returned.
     */
    public List<MediaModel> getAllMedia() {
        List<MediaModel>medias=new ArrayList<>();
        MediaModel cameraModel = new MediaModel();
        cameraModel.setmType(MediaModel.TYPE_CAMERA);//相机入口
        medias.add(cameraModel);
        String filePath=null;
        long size;
        int id;
        Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE}, null, null, MediaStore.Images.ImageColumns.DATE_ADDED);

        // moveToNext from the position before the first row only tests that a row exists.
        // moveToLast then jumps to the newest row, because the sort is ascending. With rows added
        // at 100, 200 and 300, the list becomes camera, 300, 200, 100.
        if (imageCursor != null && imageCursor.moveToNext()) {
            imageCursor.moveToLast();
            //索引值
            int image_column_index = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
            do {
                size = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                MediaModel photoModel=new MediaModel();
                photoModel.setmType(MediaModel.TYPE_IMG);//图片
                filePath=imageCursor.getString(imageCursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));

                photoModel.getmPhoto().setOriginalPath(filePath);
                photoModel.getmPhoto().setFileSize(size);

                id = imageCursor.getInt(image_column_index);
                photoModel.getmPhoto().setId(id);

                photoModel.getmPhoto().setLongitude(imageCursor.getDouble(imageCursor.getColumnIndex(
                        MediaStore.Images.Media.LONGITUDE)));

                photoModel.getmPhoto().setLatitude(imageCursor.getDouble(imageCursor.getColumnIndex(
                        MediaStore.Images.Media.LATITUDE)));

                photoModel.getmPhoto().setTimestamp(imageCursor.getLong(imageCursor.getColumnIndex(
                                MediaStore.Images.Media.DATE_ADDED)));
                photoModel.setmType(MediaModel.TYPE_IMG);
                medias.add(photoModel);
            } while (imageCursor.moveToPrevious());
            imageCursor.close();
            try {
                // Videos are placed after all images rather than merged by date, so the combined
                // list is not ordered by time across the two kinds.
                medias.addAll(getAllVideo());
            } catch (Exception e) {
                Log.e("media addAll error", e.toString() + "");
            }
        }
       return medias;
    }

   /**
    * Runs the same backward walk as getAllMedia but without the video step. On a null or empty
    * cursor, only the camera entry is returned.
    */
   public List<MediaModel>getAllImage(){
       List<MediaModel>medias=new ArrayList<>();
       MediaModel cameraModel = new MediaModel();
       cameraModel.setmType(MediaModel.TYPE_CAMERA);//相机入口
       medias.add(cameraModel);
       String filePath=null;
       long size;
       int id;
       Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
               new String[]{ MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID,
                       MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE}, null, null, MediaStore.Images.ImageColumns.DATE_ADDED);

       if (imageCursor != null && imageCursor.moveToNext()) {
           imageCursor.moveToLast();
           //索引值
           int image_column_index = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
           do {
               size = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
               MediaModel photoModel=new MediaModel();
               photoModel.setmType(MediaModel.TYPE_IMG);//图片
               filePath=imageCursor.getString(imageCursor
                       .getColumnIndex(MediaStore.Images.Media.DATA));

               photoModel.getmPhoto().setOriginalPath(filePath);
               photoModel.getmPhoto().setFileSize(size);

               id = imageCursor.getInt(image_column_index);
               photoModel.getmPhoto().setId(id);

               photoModel.getmPhoto().setLongitude(imageCursor.getDouble(imageCursor.getColumnIndex(
                       MediaStore.Images.Media.LONGITUDE)));

               photoModel.getmPhoto().setLatitude(imageCursor.getDouble(imageCursor.getColumnIndex(
                       MediaStore.Images.Media.LATITUDE)));

               photoModel.getmPhoto().setTimestamp(imageCursor.getLong(imageCursor.getColumnIndex(
                               MediaStore.Images.Media.DATE_ADDED)));
               medias.add(photoModel);
           } while (imageCursor.moveToPrevious());
           imageCursor.close();
       }
       return  medias;
   }

    /**
     * Lists videos sorted by DATE_TAKEN descending, so the cursor is walked forward. A row is left
     * out when its RESOLUTION is null, when its DATA path is null or empty, or when the file at
     * that path does not exist or cannot be read.
     */
    private List<MediaModel>getAllVideo() {
        List<MediaModel>videos=new  ArrayList<>();
        String[] projection = {
                MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.TAGS, MediaStore.Images.Media.LONGITUDE,
                MediaStore.Images.Media.LATITUDE,
        };
        Cursor cursor = null;
        String sort = MediaStore.Video.Media.DATE_TAKEN
                + " DESC";
        cursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, sort);
        // moveToFirst is false when there are no rows, and the list stays empty.
        if (cursor.moveToFirst()) {
            do {
                long size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                MediaModel videoModel= new MediaModel();
                videoModel.getmVideo().setFileSize(size);
                videoModel.setmType(MediaModel.TYPE_VIDEO);//视频
                videoModel.getmVideo().setOriginalPath(cursor.getString(cursor
                        .getColumnIndexOrThrow(
                                MediaStore.Video.Media.DATA)));
                videoModel.getmVideo().setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(
                                MediaStore.Video.Media.MIME_TYPE)));
                videoModel.getmVideo().setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                videoModel.getmVideo().added_time = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                // DATE_MODIFIED is in seconds, so multiplying by 1000 gives milliseconds; for
                // example, 1700 becomes 1700000. added_time, by contrast, keeps DATE_TAKEN exactly
                // as read.
                videoModel.getmVideo().last_access_time = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000;
                long duration = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // DURATION is in milliseconds, and integer division keeps only whole seconds, so
                // 65400 becomes 65.
                videoModel.getmVideo().duration = (int) (duration / 1000);
                videoModel.getmVideo().resolution = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // The video row's _ID is stored as the thumbnail id.
                videoModel.getmVideo().setThumbId(id);
                // The location goes into the model's photo part, even for video items.
                videoModel.getmPhoto().setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
                videoModel.getmPhoto().setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
                // Inside a do-while loop, continue jumps to the moveToNext condition, so a skipped
                // row is simply left out and the walk carries on.
                if (videoModel.getmVideo().resolution == null) {
                    continue;
                }
                if (videoModel.getmVideo() == null) {
                    continue;
                }
                if (StringUtil.isNullOrEmpty(videoModel.getmVideo().getOriginalPath())) {
                    continue;
                }
                // Checking the path on disk drops entries whose file is missing or unreadable.
                File videoFile = new File(videoModel.getmVideo().getOriginalPath());
                if (!videoFile.exists() || !videoFile.canRead()) {
                    continue;
                }
                videos.add(videoModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return  videos;
    }

    /**
     * Builds the album list in this order: a combined entry first, then an all-videos entry when a
     * video thumbnail exists, then one entry per image bucket in the order the buckets are first
     * met. The map keys buckets by BUCKET_DISPLAY_NAME. The same AlbumModel objects sit in the
     * returned list, so counts raised through the map show up in the list. When the image cursor
     * is null or empty, the result is empty.
     */
    public List<AlbumModel> getAlbums() {
        List<AlbumModel>albums=new ArrayList<>();
        Map<String, AlbumModel> map = new HashMap<String, AlbumModel>();
        AlbumModel albumModel;
        // 相册封面的要显示最后一张
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {

            // No sort order is given, so the last row is whatever the provider returns last. Its
            // path becomes the cover of the combined entry.
            cursor.moveToLast();
            final String FILTER_ALL_FIRST_FILE = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            // The combined entry starts at 0 and goes up once for every image counted in the loop
            // below.
            albumModel = new AlbumModel(FILTER_ALL, 0, FILTER_ALL_FIRST_FILE, true);
            albums.add(albumModel);

            // This query is used only for its row count. The video entry's count therefore
            // includes every video row, without the checks that getAllVideo applies.
            Cursor mCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            mCursor.moveToFirst();
            Cursor thumbCursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            // The file of the first thumbnail row becomes the video entry's cover. If there are no
            // thumbnail rows, no video entry is added, even when videos exist.
            if (thumbCursor.moveToFirst()) {
                int thumbColumn = thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                final String FILTER_VIDEO_FIRST_FILE = thumbCursor.getString(thumbColumn);
                //添加所有视频
                AlbumModel videoAlbum = new AlbumModel(FILTER_VIDEO, mCursor.getCount(), FILTER_VIDEO_FIRST_FILE);
                albums.add(videoAlbum);
            }

            //遍历图片并统计
            do {
                // The combined count and the bucket counts both skip these small images. An image
                // of 5000 bytes adds to neither, and a bucket whose images are all smaller gets no
                // entry at all.
                if(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) >= 10240){//过滤小于10K的图片

                    albumModel.increaseCount();
                    String key = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // The first counted image of a bucket met in the backward walk creates its
                    // entry with count 1 and becomes its cover; later images in that bucket only
                    // raise the count.
                    if (map.keySet().contains(key)) {
                        map.get(key).increaseCount();
                    }else {
                        //创建新的相册
                        AlbumModel item = new AlbumModel(key, 1,cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        map.put(key, item);
                        albums.add(item);
                    }
                }

            } while (cursor.moveToPrevious());

            cursor.close();
            mCursor.close();
            thumbCursor.close();
        } else {
            albums = new ArrayList<AlbumModel>();
        }
        return albums;
    }

    /**
     * albumName must not be null, because equals is called on it. FILTER_VIDEO returns videos with
     * no camera entry, while FILTER_ALL and FILTER_IMAGE lists start with one. Any other name is
     * matched exactly against BUCKET_DISPLAY_NAME through a selection argument.
     */
    public List<MediaModel>getAlbumItems(String albumName){
        List<MediaModel>photos;
        if (albumName.equals(FILTER_ALL)) {
            photos = getAllMedia();
        }else if(albumName.equals(FILTER_IMAGE)){
            photos=getAllImage();
        }else if(albumName.equals(FILTER_VIDEO)){
            photos=getAllVideo();
        }else{
            // 按添加时间倒序遍历该相册的图片
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{albumName}, MediaStore.Images.ImageColumns.DATE_ADDED);
            // Bucket items are walked newest first but get no camera entry and no id, since _ID is
            // not in the projection. They also skip the 10240-byte filter, so a bucket can list
            // more items than its album count.
            if (cursor != null && cursor.moveToNext()) {
                photos = new ArrayList<MediaModel>();
                cursor.moveToLast();
                do {
                    long size = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.Media.SIZE));
                    MediaModel photoModel=new MediaModel();
                    photoModel.getmPhoto().setOriginalPath(cursor.getString(cursor.getColumnIndex(
                            MediaStore.Images.Media.DATA)));
                    photoModel.getmPhoto().setFileSize(size);
                    photoModel.getmPhoto().setLongitude(cursor.getDouble(cursor
                            .getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
                    photoModel.getmPhoto().setLatitude(cursor.getDouble(cursor
                            .getColumnIndex(MediaStore.Images.Media.LATITUDE)));
                    photoModel.getmPhoto().setTimestamp(cursor.getLong(cursor.getColumnIndex(
                            MediaStore.Images.Media.DATE_ADDED)));
                    photoModel.setmType(MediaModel.TYPE_IMG);//图片
                    photos.add(photoModel);
                } while (cursor.moveToPrevious());
                cursor.close();
            } else {
                // An unmatched bucket or a null cursor gives an empty list rather than null.
                photos = new ArrayList<MediaModel>();
            }
        }

        return photos;
    }

    /**
     * Reads every audio row in provider order into TYPE_AUDIO models. Size and date added are read
     * as strings and stored that way.
     */
    public List<MediaModel>getAllAudio(){
        List<MediaModel>audios=new ArrayList<>();
        String[] AUDIO_LISTS = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE};
        Cursor mCr = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_LISTS, null, null, null);
        // With no rows, moveToFirst is false and an empty list is returned.
        if (mCr.moveToFirst()) {
            do {
                MediaModel audioModel=new MediaModel();
                audioModel.setmType(MediaModel.TYPE_AUDIO);//音频
                String path = mCr.getString(mCr.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                String size = mCr.getString(mCr.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
                String date_added = mCr.getString(mCr.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED));
                String title = mCr.getString(mCr.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                String mime_type = mCr.getString(mCr.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));

                audioModel.getmAudio().setOriginalPath(path);
                audioModel.getmAudio().setSize(size);
                audioModel.getmAudio().setDateAdded(date_added);
                audioModel.getmAudio().setTitle(title);
                audioModel.getmAudio().setMime(mime_type);
                audios.add(audioModel);
            } while (mCr.moveToNext());
        }
        mCr.close();
       return audios;
    }
}
