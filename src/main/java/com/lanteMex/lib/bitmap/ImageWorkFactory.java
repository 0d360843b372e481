/*
 * Holds one shared instance of each image worker kind and hands them out through static getters.
 * initFetchers builds them all on StaticWrapper.APP_CONTEXT and gives each a cache: the round and
 * circle workers share the header cache, the rest the general cache. It then empties the tmp
 * folder under the file root. The getters return null until initFetchers has run, and each call
 * replaces every instance.
 */
package com.lanteMex.lib.bitmap;

import com.lanteMex.lib.StaticWrapper;

import java.io.File;

public class ImageWorkFactory {
    private static ImageWorker roundWorker = null;
    private static ImageWorker circleWorker = null;
    private static ImageWorker normalWorker = null;
    private static ImageWorker webviewWorker = null;
    private static ImageWorker resizeFetcher = null;
    private static ImageLocalFetcher localFeatcher = null;

    /**
     * StaticWrapper.APP_CONTEXT has to hold a context before this runs, since the round and
     * webview constructors query its connectivity service.
     */
    public static void initFetchers() {
    	roundWorker = new ImageRoundFetcher(StaticWrapper.APP_CONTEXT);
        // Round and circle workers share the header cache, which is why the round worker prefixes
        // its resource keys.
        roundWorker.setImageCache(ImageCache.getHeaderCacheInstance());

        circleWorker = new ImageCircleFetcher(StaticWrapper.APP_CONTEXT);
        circleWorker.setImageCache(ImageCache.getHeaderCacheInstance());

        normalWorker = new ImageFetcher(StaticWrapper.APP_CONTEXT);
        normalWorker.setImageCache(ImageCache.getInstance());
        
        webviewWorker = new ImageWebviewWorker(StaticWrapper.APP_CONTEXT);
        webviewWorker.setImageCache(ImageCache.getInstance());

        resizeFetcher = new ImageResizeFetcher(StaticWrapper.APP_CONTEXT, 150, 160);
        resizeFetcher.setImageCache(ImageCache.getInstance());
        
        localFeatcher = new ImageLocalFetcher(StaticWrapper.APP_CONTEXT);
        localFeatcher.setImageCache(ImageCache.getInstance());
        
        // Clear leftover temporary files
        try {
        	// Deletes only the direct entries of tmp; File.delete does not remove non-empty
        	// subfolders, and any error here is ignored so setup still finishes.
        	File folder = new File(FileManager.getRootFolder() + File.separator + "tmp");
        	if(folder.exists()) {
        		File[] files = folder.listFiles();
        		final int l = files.length;
        		for(int i = 0 ; i < l ; i++) {
        			files[i].delete();
        		}
        	}
        } catch(Exception e) {
        	
        }
    }

    public static ImageWorker getRoundFetcher() {
        return roundWorker;
    }

    public static ImageWorker getCircleFetcher() {
        return circleWorker;
    }

    public static ImageWorker getFetcher() {
        return normalWorker;
    }
    
    public static ImageWorker getWebviewWorker() {
        return webviewWorker;
    }
    
    public static ImageWorker getResizeFetcher() {
    	return resizeFetcher;
    }
    
    public static ImageWorker getLocalFetcher() {
    	return localFeatcher;
    }
}
