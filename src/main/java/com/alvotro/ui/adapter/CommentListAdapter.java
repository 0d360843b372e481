/*
 * Binds a list of CommentInfo entries to rows of an AdapterView, one comment_item layout per row.
 * getView reuses each row's CommentViewHolder through the view tag and then calls setHolder, which
 * fills in the avatar, the formatted time, the display name and the content. The display name
 * prefers a remark stored for the creator's uid and falls back to the nickname. When the comment
 * has a replyer with a non-zero uid, setLightName shows an "@nickname" prefix in the reply_name
 * color, then a colon and the content with expressions converted; otherwise the converted content
 * is shown alone.
 */
package com.alvotro.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotro.entity.CommentInfo;
import com.alvotro.entity.MatchMode;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.ui.widgets.face.FaceConversionUtil;
import com.alvotro.util.GlideUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The caller's list is stored as is, so getCount and getView read whatever it holds at the
     * moment they run.
     */
    List<CommentInfo> infoList;

    public CommentListAdapter(Context context, List<CommentInfo> list){
        mContext=context;
        infoList=list;
    }
    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows its position, not its comment, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentInfo info=infoList.get(position);
        if(null==convertView){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.comment_item,null);
            mHolder = new CommentViewHolder(convertView);
            convertView.setTag(mHolder);
            // setHolder writes through the mHolder field rather than taking a holder argument, so
            // mHolder must be assigned before this call.
            setHolder(info);
        }else{
            mHolder = (CommentViewHolder) convertView.getTag();
            setHolder(info);
        }

        return convertView;
    }
    /**
     * Holder of the row currently being bound; getView sets it just before setHolder, and the two
     * methods share it.
     */
    CommentViewHolder mHolder;
    /**
     * Caches the four child views of a row, so findViewById runs once per inflated row and not on
     * every bind.
     */
    class CommentViewHolder{
        RoundedImageView headView;
        TextView tvTime;
        TextView tvName;
        TextView tvContent;
        CommentViewHolder(View convertView){
            //评论者的头像
            headView=convertView.findViewById(R.id.comment_head);
            //评论的内容
            tvContent=convertView.findViewById(R.id.comment_content);
            //评论者的名字
            tvName=convertView.findViewById(R.id.comment_owner);
            //评论时间
            tvTime=convertView.findViewById(R.id.comment_time);
        }
    }

    private void setHolder(CommentInfo info) {
        GlideUtils.setPortraitBmp(info.creator.avatar,mHolder.headView);
        mHolder.tvTime.setText(StringUtils.dateToString2(info.add_time));
        // A non-empty remark for this uid replaces the creator's nickname; an empty or null remark
        // keeps the nickname.
        String remark = AlvotroApplication.getInstance().getMapRemark(info.creator.uid);
        String nickName;
        if (TextUtils.isEmpty(remark)) {
            nickName = info.creator.nickname;
        } else {
            nickName = remark;
        }
        mHolder.tvName.setText(nickName);

        // A replyer uid of 0 means the comment is not a reply, so the content is shown without a
        // name prefix.
        if (info.replyer.uid != 0) {
            String light = "@" + info.replyer.nickname;
            String shortContent = info.content;
            String content = light + shortContent;
            setLightName(light,content,shortContent);
        } else {
            mHolder.tvContent.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, info.content, 20));
        }
    }
    private void setLightName(String lightName,String content,String shortContent) {
        SpannableStringBuilder style=new SpannableStringBuilder(content);
        if (!TextUtils.isEmpty(lightName)){
            // Pattern.quote makes characters in the nickname such as '.' or '*' match literally.
            Pattern p=Pattern.compile(Pattern.quote(lightName));
            Matcher m=p.matcher(content);
            List<MatchMode> models = new ArrayList<>();
            while (m.find()){
                MatchMode model = new MatchMode();
                model.setSubString(m.group());
                model.setStart(m.start());
                model.setEnd(m.end());
                models.add(model);
            }

            for(int i=0;i<models.size();i++){
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.reply_name)), models.get(i).getStart(), models.get(i).getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // content always begins with lightName, so this prefix is exactly the colored name;
            // matches found later inside shortContent are cut off here.
            mHolder.tvContent.setText(style.subSequence(0,lightName.length()));
            // The colon and the converted reply text are appended without the color span.
            mHolder.tvContent.append(":"+ FaceConversionUtil.getInstace().getExpressionString(mContext, shortContent, 20));
        }else {
            mHolder.tvContent.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, content, 20));

        }
        style.clear();
    }
}
