/*
 * A lazily created singleton holds emoji data read once from an assets file. Each valid line adds
 * a code-to-drawable-id entry and a ChatEmoji to pages of PAGE_SIZE. getExpressionString loads
 * that data on first use, then replaces each bracketed token that has an entry with an ImageSpan
 * of a square drawable. Tokens with no entry stay as plain text. The loaded flag is set before
 * reading, so a failed read leaves the data empty or partial for the life of the process.
 */
package com.alvotro.ui.widgets.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换工具：把文字里的表情编码（如 [微笑]）转换成表情图片。
 * 表情列表在 assets/emoji 中，每行为 “图片名,编码”，例如 “emoji1,[微笑]”，图片为 drawable 下同名资源。
 */
public class FaceConversionUtil {

    private static final String TAG = "FaceConversionUtil";
    /** assets 中的表情列表文件 */
    private static final String EMOJI_FILE = "emoji";
    /** 每一页表情的个数（不含删除键） */
    public static final int PAGE_SIZE = 20;
    /** 默认的表情大小（dp） */
    private static final int DEFAULT_SIZE = 20;
    /** 表情编码的格式：[xxx] */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Created on the first getInstace call; that method is synchronized, so only one instance is
     * ever made.
     */
    private static FaceConversionUtil mFaceConversionUtil;

    /** 表情编码对应的图片资源id */
    private final HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
    /** 按页分好的表情，表情面板使用 */
    public final List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();
    /** 表情列表是否已经读过 */
    private boolean loaded = false;

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 得到带表情图片的文字
     *
     * @param str 带表情编码的文字
     */
    public SpannableString getExpressionString(Context context, String str) {
        return getExpressionString(context, str, DEFAULT_SIZE);
    }

    /**
     * 得到带表情图片的文字
     *
     * @param str  带表情编码的文字
     * @param size 表情图片的大小（dp）
     */
    public SpannableString getExpressionString(Context context, String str, int size) {
        if (str == null) {
            // Null input is treated as empty text, so the result is an empty SpannableString.
            str = "";
        }
        SpannableString spannableString = new SpannableString(str);
        getFileText(context);
        // Example: 20dp at density 3.0 gives 60px; the int cast truncates any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                context.getResources().getDisplayMetrics());
        Matcher matcher = FACE_PATTERN.matcher(spannableString);
        while (matcher.find()) {
            // The lookup must match the whole token, brackets included, exactly as written in the
            // file.
            Integer resId = emojiMap.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            // Bounds are always square, so a non-square picture is stretched to px by px.
            drawable.setBounds(0, 0, px, px);
            spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 读取表情列表（只读一次），建立编码到图片的对应关系并分页
     */
    public synchronized void getFileText(Context context) {
        if (loaded) {
            return;
        }
        // Setting the flag before reading makes repeat calls return at once and means a failed
        // read is never retried.
        loaded = true;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
            List<ChatEmoji> page = new ArrayList<ChatEmoji>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the line's outer whitespace is trimmed. A code containing a comma gives
                // more than two parts and the line is skipped.
                String[] item = line.trim().split(",");
                if (item.length != 2) {
                    continue;
                }
                // getIdentifier returns 0 when no drawable has that name, and the line is then
                // dropped.
                int resId = context.getResources().getIdentifier(item[0], "drawable", context.getPackageName());
                if (resId == 0 || TextUtils.isEmpty(item[1])) {
                    continue;
                }
                // When a code appears twice, the later line wins in the map, but both entries stay
                // in the pages.
                emojiMap.put(item[1], resId);
                ChatEmoji emoji = new ChatEmoji();
                emoji.id = resId;
                emoji.faceName = item[0];
                emoji.character = item[1];
                page.add(emoji);
                // Example: 45 valid lines produce pages of 20, 20 and 5.
                if (page.size() == PAGE_SIZE) {
                    emojiLists.add(page);
                    page = new ArrayList<ChatEmoji>();
                }
            }
            if (!page.isEmpty()) {
                emojiLists.add(page);
            }
        } catch (IOException e) {
            Log.e(TAG, "read emoji list failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 一个表情 */
    public static class ChatEmoji {
        /** 图片资源id */
        public int id;
        /** 图片名 */
        public String faceName;
        /** 表情编码，如 [微笑] */
        public String character;
    }
}
