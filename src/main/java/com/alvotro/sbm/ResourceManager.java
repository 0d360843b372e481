/*
 * Sends resource operations to a server through the NJSWrapper singleton and reports each outcome
 * to a Callback as an error and a Message. createResource and shareResource open a session request
 * and close it again on the paths shown, while updates go through emitToNode. startLive and
 * stopLive set the resource's tag and build a ResourceMaskType bit mask that marks which fields
 * the update carries. Every path turns a response code other than 200 into the error string
 * "code:<n>" with null data.
 */
package com.alvotro.sbm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.Resource;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;

public class ResourceManager {


    public void createResource(JSONObject body, Callback callback) {
        NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                // A transport error is passed on unchanged, with no "err:" prefix, unlike the
                // other methods here.
                if (err != null) {
                    closeRequest();
                    callback.call(err, null);
                } else {
                    if (data.getCode() != 200) {
                        closeRequest();
                        callback.call("code:" + data.getCode(), null);
                        return;
                    }
                    
                    // The request stays open only when the response body has a "fromRedis" key;
                    // every other successful response closes it before the callback runs.
                    if( ! data.getBody().containsKey("fromRedis") ){
                        closeRequest();
                    }
                    
                    callback.call(null, data);
                }
            }
        }).send("create_resource", body);

    }

    public void shareResource(final Resource resource, JSONArray groups, final Callback callback) {
        JSONObject msg = new JSONObject();
        msg.put("groups", groups);
        msg.put("zone", 1);
        msg.put("resource", resource);
        msg.put("is_share", true);

        NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object error, Message data) {
                // The request is closed before the response is checked, so it is closed on every
                // path.
                closeRequest();
                // A null response counts as failure even when error is null, which gives the
                // string "err:null".
                if (data == null) {
                    callback.call("err:" + error, null);
                } else if (data.getCode() != 200) {
                    callback.call("code:" + data.getCode(), null);
                } else {
                    int screenshot_height = resource.getScreenshotHeight();
                    int screenshot_width = resource.getScreenshotWidth();
                    // Screenshot size is copied into the response body only for a positive height,
                    // and the width is copied with it even when the width is zero.
                    if (screenshot_height > 0) {
                        data.getBody().put("screenshot_height", screenshot_height);
                        data.getBody().put("screenshot_width", screenshot_width);
                    }

                    callback.call(null, data);
                }
            }
        }).send("share_resource", msg);
    }

    public void startLive(Resource res, Callback callback) {
        // The tag is set on the caller's object before sending, so the change stays on it whatever
        // the outcome.
        res.setTag(2);
        JSONObject msg = new JSONObject();
        msg.put("resource", res);
        // A mask of TAG alone (0x80000) means only the tag field is updated.
        msg.put("mask", ResourceMaskType.TAG);

        updateResource(msg, callback);
    }

    private void updateResource(JSONObject msg, final Callback callback) {
        NJSWrapper.getSingleton().emitToNode("update_resource", msg, new Callback() {
            @Override
            public void call(Object err, Message data) {
                // A non-null error wins, so data is only read when there is no error.
                if (err != null) {
                    callback.call("err:" + err, null);
                } else if (data.getCode() != 200) {
                    callback.call("code:" + data.getCode(), null);
                } else {
                    callback.call(null, data);
                }
            }

        });
    }

    public void stopLive(Resource res, Callback callback) {
        // A tag of 4 is kept; any other value becomes 3.
        if (res.getTag() != 4) {
            res.setTag(3);
        }

        JSONObject msg = new JSONObject();
        msg.put("resource", res);
        // tag plus the recorded media's duration and file size
        msg.put("mask", ResourceMaskType.TAG | ResourceMaskType.MEDIA_DURATION | ResourceMaskType.FILE_SIZE);

        // The combined mask is 0x80000 | 0x2000 | 0x100 = 0x82100.
        updateResource(msg, callback);
    }


}
