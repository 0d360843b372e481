/*
 * Collects a title and a description for an image upload and returns them to the calling activity
 * as a JSON string in the "info" extra. onCreate reads the "type", "size" and "fileNumber" extras,
 * relabels the screen for a single image or an image set, and shows a size notice when the total
 * reaches 10 MiB. Each send control builds the same object, with title, shortContent and an empty
 * tags array, sets a result code and finishes. Tapping the main layout hides the soft keyboard.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.StringUtils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.NetWorkUtils;

public class EditResourceInfActivity extends BaseActivity {
    /**
     * Values of the "type" extra; with any other value the layout's own labels stay, and the extra
     * send row keeps its layout visibility.
     */
    public static final int IMAGE_PACKAGE = 1;
    public static final int IMAGE_SINGLE = 0;
    /**
     * Result codes given to setResult: RESULT_PACKAGE is -1, the same value as Activity.RESULT_OK,
     * and RESULT_SINGLE is 2.
     */
    public static final int RESULT_PACKAGE = -1;
    public static final int RESULT_SINGLE = 2;

    private TextView mTitle, mImageTitle, mIntroduceTitle, mImageSizeView;
    private EditText mImageTitleInput, mIntroduceInput;
    private Button mSendButton;
    private RelativeLayout mSingleSendLayout;

    private int type;
    private int fileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_resource_inf_layout);

        // init has to run first, because the branches below write into the views it looks up.
        init();

        Intent intent = getIntent();
        // Defaults: a missing type means a single image, a missing size of 0 hides the notice, and
        // a missing fileNumber shows 0 on the set send button.
        type = intent.getIntExtra("type", IMAGE_SINGLE);
        long size = intent.getLongExtra("size", 0);
        fileNumber = intent.getIntExtra("fileNumber", 0);
        if (type == IMAGE_SINGLE) {
            mTitle.setText("图片介绍");
            mImageTitle.setText("图片标题");
            mImageTitleInput.setHint("给图片起个标题吧");
            mIntroduceTitle.setText("图片详情");
            mIntroduceInput.setHint("更详细的描述你的图片吧");
            mSendButton.setText("发送");

            mSingleSendLayout.setVisibility(View.GONE);
        } else if (type == IMAGE_PACKAGE) {
            mTitle.setText("图集介绍");
            mImageTitle.setText("图集标题");
            mImageTitleInput.setHint("给图集起个标题吧");
            mIntroduceTitle.setText("图集详情");
            mIntroduceInput.setHint("更详细的描述你的图集吧");
            // The count goes in parentheses on the button; for example, fileNumber 5 gives the
            // send label followed by "(5张)".
            mSendButton.setText("发送(" + fileNumber + "张)");

            mSingleSendLayout.setVisibility(View.VISIBLE);
            // For an image set, this second control returns the same text but with RESULT_SINGLE
            // instead of RESULT_PACKAGE, so the caller can tell the two choices apart only by the
            // result code.
            mSingleSendLayout.setOnClickListener(v -> {
                NBSEventTrace.onClickEvent(v);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("title", mImageTitleInput.getText().toString());
                jsonObj.put("shortContent", mIntroduceInput.getText().toString());
                JSONArray array = new JSONArray();
                jsonObj.put("tags", array);

                Intent intent1 = new Intent();
                intent1.putExtra("info", jsonObj.toJSONString());
                setResult(RESULT_SINGLE, intent1);

                finish();
            });
        }

        // The threshold is 1024*1024*10 = 10,485,760 bytes. With 12,000,000 bytes on mobile data,
        // the notice is shown with the network warning; on Wi-Fi it shows only the size; below the
        // threshold it is hidden.
        if(size >= 1024 * 1024 * 10 && !NetWorkUtils.isWifiConnection(EditResourceInfActivity.this)) {
            mImageSizeView.setVisibility(View.VISIBLE);
            mImageSizeView.setText("图片总大小为" + StringUtils.reCalculateFileLength(size) + "您当前为移动网络");
        } else if(size >= 1024 * 1024 * 10) {
            mImageSizeView.setText("图片总大小为" + StringUtils.reCalculateFileLength(size));
        } else {
            mImageSizeView.setVisibility(View.GONE);
        }

        mSendButton.setOnClickListener(v -> {
            NBSEventTrace.onClickEvent(v);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("title", mImageTitleInput.getText().toString());
            jsonObj.put("shortContent", mIntroduceInput.getText().toString());
            JSONArray array = new JSONArray();
            jsonObj.put("tags", array);

            Intent intent1 = new Intent();
            intent1.putExtra("info", jsonObj.toJSONString());
            // Any type other than IMAGE_SINGLE, including an unexpected value, returns
            // RESULT_PACKAGE.
            if (type == IMAGE_SINGLE) {
                setResult(RESULT_SINGLE, intent1);
            } else {
                setResult(RESULT_PACKAGE, intent1);
            }

            finish();
        });

        findViewById(R.id.edit_main_layout).setOnClickListener(v -> {
            NBSEventTrace.onClickEvent(v);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus, so the window token is taken
            // only from a focused view.
            View focus = getCurrentFocus();
            if (focus != null) {
                inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    private void init() {
        mTitle = findViewById(R.id.edit_title);
        mImageTitle = findViewById(R.id.edit_image_title);
        mImageTitleInput = findViewById(R.id.edit_image_title_input);
        mIntroduceTitle = findViewById(R.id.edit_image_introduce);
        mIntroduceInput = findViewById(R.id.edit_image_introduce_input);
        mSingleSendLayout = findViewById(R.id.edit_single_send_layout);
        mSendButton = findViewById(R.id.edit_send_button);
        mImageSizeView = findViewById(R.id.edit_image_size_notify);

        // Back closes without setResult, so the caller gets Activity's default RESULT_CANCELED and
        // no "info" extra.
        findViewById(R.id.edit_back_layout).setOnClickListener(v -> {
            NBSEventTrace.onClickEvent(v);
            finish();
        });
    }
}
