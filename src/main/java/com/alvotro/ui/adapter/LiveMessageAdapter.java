/*
 * Shows the messages of a live stream's chat as a growing list of colored text lines. The
 * constructor copies the given messages into its own LinkedList, and addMessage appends one to the
 * end and refreshes the list. getView reuses rows through a holder stored in the tag, and
 * setMessage builds each line from the creator's nickname and the first comment. The styled text
 * comes from LiveBiz: likes are drawn with the red style, and every other action type uses the
 * yellow style.
 */
package com.alvotro.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.vcloud.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 直播消息列表的适配器
 */
public class LiveMessageAdapter  extends BaseAdapter {
    /**
     * Owned copy; later changes to the caller's list are not seen here.
     */
    LinkedList<MessageBodyBean.OnLiveMessage> messagesList = new LinkedList<>();
    Context mContext;

    public LiveMessageAdapter(List<MessageBodyBean.OnLiveMessage> messagesList,Context context){
        mContext = context;
        // A null or empty input leaves a new empty list, and anything else is copied in order.
        if(messagesList == null||(messagesList!=null&&messagesList.size()==0)){
            this.messagesList = new LinkedList<>();
        }else {
            this.messagesList.addAll(messagesList);
        }
    }
    /**
     * Appends at the end and calls notifyDataSetChanged so the new line shows at once.
     */
    public void addMessage(MessageBodyBean.OnLiveMessage message){
        if(messagesList==null){
            messagesList = new LinkedList<>();
        }
        messagesList.addLast(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messagesList!=null?messagesList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // LinkedList.get walks the list from one end, so lookup cost grows with the list.
        return position> getCount() ?null: messagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveMessageHolder holder;
        // A reused view with no holder tag is inflated again rather than cast.
        if(convertView == null||convertView.getTag()==null){
            holder = new LiveMessageHolder();
            convertView = holder.findHolderViews();
        }else{
            holder = (LiveMessageHolder) convertView.getTag();
        }
        final MessageBodyBean.OnLiveMessage message = (MessageBodyBean.OnLiveMessage)getItem(position);
        setMessage(message,holder.messageBody);
        convertView.setTag(holder);
        return convertView;
    }

    public class LiveMessageHolder{
        public TextView messageBody;

        public View findHolderViews() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
            messageBody = view.findViewById(R.id.tv_message_body);
            return view;
        }
    }
    /**
     * Clears the view and returns when creator or comments are missing, so a recycled row
     * does not keep its old text.
     */
    public void setMessage(final MessageBodyBean.OnLiveMessage message,final TextView view){
        if(message==null||message.message==null||message.message.creator==null||message.message.comments==null||message.message.comments.size()<=0){
            view.setText("");
            return;
        }

        // Only the first comment is shown; any others in the list are ignored.
        String name = message.message.creator.nickname;
        String body = message.message.comments.get(0).content;

        // IN, OUT and COMMENT share the yellow style, and so does the final else branch below.
        if(message.message.action_type== LiveMessageType.IN.getValue()||
                message.message.action_type==LiveMessageType.OUT.getValue()||
                message.message.action_type == LiveMessageType.COMMENT.getValue()){
            SpannableString spannableString = LiveBiz.getIns().getYellowMessage(mContext,name,body);
            view.setText(spannableString);
        }else if(message.message.action_type==LiveMessageType.LIKES.getValue()){
            SpannableString spannableString = LiveBiz.getIns().getRedMessage(mContext,name,body);
            view.setText(spannableString);
        }else{
            SpannableString spannableString = LiveBiz.getIns().getYellowMessage(mContext,name,body);
            view.setText(spannableString);
        }
    }
}
