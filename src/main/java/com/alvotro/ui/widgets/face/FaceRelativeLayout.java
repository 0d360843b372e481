/*
 * Links an input box, an emoji toggle button and a paged emoji panel from the inflated layout, so
 * that the panel and the soft keyboard take turns in the same space below the input.
 * onFinishInflate finds the child views, sizes the panel from the stored keyboard height, wires
 * the toggle and the input's touch handler, then builds one grid page per emoji list from
 * FaceConversionUtil. A grid click either inserts an emoji span at the cursor or deletes
 * backwards. Page changes repaint the row of dots kept in pointViews. All of this is set up once,
 * after inflation; until then the view fields are null.
 */
package com.alvotro.ui.widgets.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvotro.util.SharePreferenceManager;
import com.alvotro.util.ViewPagerAdapter;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带表情面板的输入区域。布局中包含：
 * chat_inputview 输入框，chat_face_view 表情按钮，chat_emoji_layout 表情面板
 * （其中 chat_emoji_viewpager 分页显示表情，chat_emoji_point_layout 为页码圆点）。
 * 点表情按钮打开/关闭面板，点表情插入到输入框，点删除键删掉光标前的一个字或表情。
 */
public class FaceRelativeLayout extends RelativeLayout {

    /** 每行表情个数 */
    private static final int COLUMNS = 7;

    /**
     * Kept from the constructors and used for the input method service, the preferences, inflating
     * grid cells and building emoji spans.
     */
    private Context context;
    private EditText mInputView;
    private View mFaceView;
    private View mEmojiLayout;
    private ViewPager mViewPager;
    private LinearLayout mPointLayout;
    /**
     * One dot per page, in page order, so index i in the page-change listener matches page i.
     */
    private final List<ImageView> pointViews = new ArrayList<ImageView>();

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInputView = findViewById(R.id.chat_inputview);
        mFaceView = findViewById(R.id.chat_face_view);
        mEmojiLayout = findViewById(R.id.chat_emoji_layout);
        mViewPager = findViewById(R.id.chat_emoji_viewpager);
        mPointLayout = findViewById(R.id.chat_emoji_point_layout);
        // mPointLayout is not checked here because the dots are optional. The listeners below need
        // the other four views, so a layout without them gets no behaviour at all.
        if (mInputView == null || mFaceView == null || mEmojiLayout == null || mViewPager == null) {
            return;
        }
        // 面板高度与系统键盘一致，切换时输入框位置不跳动
        int height = SharePreferenceManager.getInstance(context).getIntValue("system_inputview_height");
        // getIntValue returns 0 when no height was stored, and 0 leaves the panel at the height
        // set in its layout.
        if (height > 0) {
            setFaceLayoutHeight(height);
        }
        mFaceView.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding the panel refocuses the input and shows the keyboard. Showing the panel hides
            // the keyboard first, so the two are never on screen together. The button background
            // tracks which of them is open.
            if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                mEmojiLayout.setVisibility(View.GONE);
                mFaceView.setBackgroundResource(R.drawable.chat_face);
                mInputView.requestFocus();
                imm.showSoftInput(mInputView, 0);
            } else {
                imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
                mEmojiLayout.setVisibility(View.VISIBLE);
                mFaceView.setBackgroundResource(R.drawable.chat_face_choice);
            }
        });
        // 点输入框时收起表情面板，弹出键盘
        mInputView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && mEmojiLayout.getVisibility() == View.VISIBLE) {
                mEmojiLayout.setVisibility(View.GONE);
                mFaceView.setBackgroundResource(R.drawable.chat_face);
            }
            // Returning false lets the EditText handle the touch as usual, so the cursor still
            // moves and the keyboard still opens.
            return false;
        });
        initViewPager();
    }

    /**
     * 设置表情面板的高度（系统软键盘的高度）
     */
    public void setFaceLayoutHeight(int height) {
        // Before inflation finishes the panel is not yet known, so a call made then is ignored.
        if (mEmojiLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = mEmojiLayout.getLayoutParams();
        params.height = height;
        mEmojiLayout.setLayoutParams(params);
    }

    /** 每页一个GridView，最后一格为删除键 */
    private void initViewPager() {
        FaceConversionUtil faceUtil = FaceConversionUtil.getInstace();
        faceUtil.getFileText(context);
        List<View> pageViews = new ArrayList<View>();
        // emojiLists must already be filled by the getFileText call above; an empty list yields no
        // pages and no dots.
        for (final List<FaceConversionUtil.ChatEmoji> page : faceUtil.emojiLists) {
            GridView gridView = new GridView(context);
            gridView.setNumColumns(COLUMNS);
            gridView.setSelector(android.R.color.transparent);
            gridView.setAdapter(new FaceAdapter(page));
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                // The adapter reports one more cell than the page holds, so position page.size()
                // is the delete key. For a page of 20 emojis, positions 0–19 insert and position
                // 20 deletes.
                if (position == page.size()) {
                    deleteOne();
                } else {
                    insertFace(page.get(position));
                }
            });
            pageViews.add(gridView);
        }
        mViewPager.setAdapter(new ViewPagerAdapter(pageViews));
        if (mPointLayout != null) {
            for (int i = 0; i < pageViews.size(); i++) {
                ImageView point = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                // d2 marks the current page and d1 the others; the pager starts on page 0.
                point.setImageResource(i == 0 ? R.drawable.d2 : R.drawable.d1);
                mPointLayout.addView(point, lp);
                pointViews.add(point);
            }
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointViews.size(); i++) {
                    pointViews.get(i).setImageResource(i == position ? R.drawable.d2 : R.drawable.d1);
                }
            }
        });
    }

    /** 在光标处插入表情 */
    private void insertFace(FaceConversionUtil.ChatEmoji emoji) {
        SpannableString face = FaceConversionUtil.getInstace().getExpressionString(context, emoji.character);
        // getSelectionStart can be -1 when the field has no selection, so it is clamped to 0 and
        // the emoji then goes at the start.
        int start = Math.max(mInputView.getSelectionStart(), 0);
        mInputView.getText().insert(start, face);
    }

    /** 删除光标前的一个表情或字符 */
    private void deleteOne() {
        Editable text = mInputView.getText();
        // Nothing lies before position 0, so a cursor at the start deletes nothing.
        int end = mInputView.getSelectionStart();
        if (end <= 0) {
            return;
        }
        String before = text.toString().substring(0, end);
        // A bracketed token ending right at the cursor counts as one emoji only if
        // FaceConversionUtil turns it into at least one ImageSpan. For example, "hi[smile]" with
        // the cursor at 9 checks "[smile]" and deletes 2..9 in one step, while a bracket pair that
        // yields no span falls through to a single-character delete.
        if (before.endsWith("]")) {
            int start = before.lastIndexOf("[");
            if (start >= 0 && FaceConversionUtil.getInstace().getExpressionString(context,
                    before.substring(start)).getSpans(0, end - start, ImageSpan.class).length > 0) {
                text.delete(start, end);
                return;
            }
        }
        // A synthetic delete key event makes the EditText remove one character before the cursor,
        // as the keyboard's delete key would.
        mInputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /** 一页表情的适配器 */
    private class FaceAdapter extends BaseAdapter {
        private final List<FaceConversionUtil.ChatEmoji> data;

        FaceAdapter(List<FaceConversionUtil.ChatEmoji> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // One extra cell at the end of every page for the delete key.
            return data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no data item, so it returns null.
            return position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_face, parent, false);
            }
            ImageView face = convertView.findViewById(R.id.item_iv_face);
            // Recycled cells can serve either an emoji or the delete key, so the image is always
            // set again here.
            face.setImageResource(position < data.size() ? data.get(position).id : R.drawable.face_del_icon);
            return convertView;
        }
    }
}
