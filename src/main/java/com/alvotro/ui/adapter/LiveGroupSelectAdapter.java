/*
 * Lists groups with a tick icon on each, so the user can pick which groups get a live stream.
 * Picks are kept in selectedGroup, keyed by gid, so they outlive row recycling. Each bind redraws
 * the icon from that map. Every tap updates the map and reports to the Callback whether every
 * group is now picked. selectAll toggles the whole set, and getAllSelectedGroup returns the picked
 * groups in list order.
 */
package com.alvotro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.Group;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.util.Callback;
import com.alvotro.util.GlideUtils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveGroupSelectAdapter extends BaseAdapter{
    List<Group> toSelectGroups;
    Context mContext;
    /**
     * Groups that share a gid share one entry, so picking one marks all of them.
     */
    HashMap<Long,Group> selectedGroup = new HashMap<Long,Group>();
    /**
     * All-selected flag, set by selectAll and recomputed by hasSelectAll.
     */
    boolean selectAllTeam = false;
    Callback callback;

    public LiveGroupSelectAdapter(List<Group> groups, Context context, Callback callback){
        this.toSelectGroups = groups;
        this.mContext = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return toSelectGroups!=null?toSelectGroups.size():0;
    }

    @Override
    public Object getItem(int position) {
        return position> getCount() ?null: toSelectGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Toggles on the flag: if it is set, all picks are cleared; otherwise every group is added.
     * Returns the new state. No rows are redrawn here, so icons update when rows are next bound.
     */
    public boolean selectAll(){
        if(selectAllTeam){
            selectAllTeam = false;
            selectedGroup.clear();
        }else{
            for (Group teamInfo:toSelectGroups) {
                selectedGroup.put(teamInfo.getGid(),teamInfo);
            }
            selectAllTeam = true;
        }
        return selectAllTeam;
    }
    /**
     * Refreshes the flag from the map: true only when the list is non-empty and the map holds as
     * many entries as the list has groups. For example, 3 groups with 3 picks gives true, and 0
     * groups gives false.
     */
    public boolean hasSelectAll(){
        if(toSelectGroups!=null&&selectedGroup!=null&&selectedGroup.size()== toSelectGroups.size()&&toSelectGroups.size()>0){
            selectAllTeam = true;
        }else {
            selectAllTeam = false;
            return false;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LiveGroupSelectHolder holder;
        // A reused view with no holder tag is inflated again rather than cast.
        if(convertView == null||convertView.getTag()==null){
            holder = new LiveGroupSelectHolder();
            convertView = holder.findHolderViews();
        }else{
            holder = (LiveGroupSelectHolder) convertView.getTag();
        }
        final Group group = (Group)getItem(position);
        initAvatar(group,holder.ivUserAvatar);
        initName(group,holder.groupName);
        // The icon and click handler are reset on every bind because the row may have shown
        // another group before.
        initSelect(group,holder.selected);
        convertView.setTag(holder);
        return convertView;
    }

    public class LiveGroupSelectHolder{
        public RoundedImageView ivUserAvatar;
        public TextView groupName;
        public ImageView selected;

        public View findHolderViews() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.group_select_item, null);
            ivUserAvatar = view.findViewById(R.id.iv_group_avatar);
            groupName = view.findViewById(R.id.tv_group_name);
            selected = view.findViewById(R.id.iv_group_select);
            return view;
        }
    }
    public void initAvatar(Group group,RoundedImageView view){
        GlideUtils.setPortraitGroupBmp(group.getImage(), view);
    }
    public void initName(Group group,TextView textView){
        if(textView==null||group==null||(group!=null&&StringUtil.isNullOrEmpty(group.getNameOrRemark()))){
            return;
        }
        textView.setText(group.getNameOrRemark());
    }
    public void initSelect(final Group group,final ImageView imageView){
        // Groups with gid 0 show the unselected icon and get no click handler.
        if(imageView==null||group==null||(group!=null&&0L==group.getGid())){
            if(imageView!=null){
                imageView.setBackgroundResource(R.drawable.unselected);
                imageView.setOnClickListener(null);
            }
            return;
        }
        // The icon reflects the map at bind time; the click handler below checks the map again at
        // click time.
        final Group hasIn = selectedGroup.get(group.getGid());
        if(hasIn!=null){
            imageView.setBackgroundResource(R.drawable.selected);
        }else{
            imageView.setBackgroundResource(R.drawable.unselected);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                Group hasIn = selectedGroup.get(group.getGid());
                if(hasIn!=null){
                    imageView.setBackgroundResource(R.drawable.unselected);
                    selectedGroup.remove(group.getGid());
                    if(callback!=null) {
                        // The callback receives true only when, after this toggle, every group is
                        // picked.
                        callback.onCallback(hasSelectAll());
                    }
                }else {
                    imageView.setBackgroundResource(R.drawable.selected);
                    selectedGroup.put(group.getGid(),group);
                    if(callback!=null) {
                        callback.onCallback(hasSelectAll());
                    }
                }
            }
        });
    }
    /**
     * Walks the source list, so the result keeps list order and holds only groups still in it. If
     * an exception is thrown, it is printed and the groups gathered so far are returned.
     */
    public List<Group> getAllSelectedGroup(){
        List<Group> groups = new ArrayList<Group>();
        try {
            for (Group group : toSelectGroups) {
                if (selectedGroup.get(group.getGid()) != null) {
                    groups.add(group);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return groups;
    }
}
