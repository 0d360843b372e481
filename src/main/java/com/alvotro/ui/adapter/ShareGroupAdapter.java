/*
 * Shows a list of groups, each row with an avatar, a name and a tick image, and records which
 * groups the user ticks. The selection lives in the selectedGroup map keyed by gid. Tapping a
 * row's tick or calling selectAll changes the map, and getView only reads it to pick each tick's
 * drawable. getAllSelectedGroup turns the map back into ids in the group list's order.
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
import com.alvotro.util.GlideUtils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareGroupAdapter extends BaseAdapter {
    List<Group> toSelectGroups;
    Context mContext;
    /**
     * Selected groups keyed by gid, so ticking the same group again cannot add a second entry.
     */
    HashMap<Long, Group> selectedGroup = new HashMap<>();
    /**
     * Reflects only the last selectAll call; single-row taps never change it.
     */
    boolean selectAllTeam = false;

    public ShareGroupAdapter(List<Group> toSelectGroup, Context mContext) {
        this.toSelectGroups = toSelectGroup;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return toSelectGroups != null ? toSelectGroups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position >= getCount() ? null : toSelectGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveGroupSelectHolder mHolder = null;
        // A missing view, or one with no holder tag, gets a newly inflated row and holder;
        // otherwise the holder stored at the end of an earlier getView call is reused.
        if (convertView == null || convertView.getTag() == null) {
            mHolder = new LiveGroupSelectHolder();
            convertView = mHolder.findHolderViews();
        } else {
            mHolder = (LiveGroupSelectHolder) convertView.getTag();
        }
        final Group group = (Group) getItem(position);
        initAvatar(group, mHolder.ivUserAvatar);
        initName(group, mHolder.groupName);
        initSelect(group, mHolder.selected);
        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * Switches between all groups selected and none selected, and returns the new state. With
     * groups 3 and 7 and the flag false, the map becomes {3, 7} and true is returned; the next
     * call empties the map and returns false. Rows show the change only when getView binds them
     * again.
     */
    public boolean selectAll()
    {
        if(selectAllTeam)
        {
            selectAllTeam = false;
            selectedGroup.clear();
        }else
        {
            for (Group group: toSelectGroups)
                selectedGroup.put(group.getGid(),group);
            selectAllTeam = true;
        }

        return selectAllTeam;
    }

    public class LiveGroupSelectHolder {
        public RoundedImageView ivUserAvatar;
        public TextView groupName;
        public ImageView selected;

        public View findHolderViews() {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.share_group_select_item, null);

            ivUserAvatar = view.findViewById(R.id.iv_group_avatar);
            groupName = view.findViewById(R.id.tv_group_name);
            selected = view.findViewById(R.id.iv_group_select);
            return view;
        }
    }

    public void initAvatar(Group tar, RoundedImageView ivUserAvatar) {
        GlideUtils.setPortraitGroupBmp(tar.getImage(), ivUserAvatar);
    }

    /**
     * Leaves the text view as it is when the group or its display name is null or empty.
     */
    public void initName(Group tar, TextView groupName) {
        if (groupName == null || tar == null || ((tar != null) && StringUtil.isNullOrEmpty(tar.getNameOrRemark()))
        ) {
            return;
        }

        groupName.setText(tar.getNameOrRemark());
    }

    public void initSelect(final Group group, final ImageView imageView) {
        // A gid of 0 cannot be selected: the tick shows unselected and loses any click listener
        // left over from a recycled row.
        if (imageView == null || group == null || ((group != null) && 0L == group.getGid())) {
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.unselected);
                imageView.setOnClickListener(null);
            }
            return;
        }

        final Group hasIn = selectedGroup.get(group.getGid());
        if (hasIn != null) {
            imageView.setBackgroundResource(R.drawable.selected);
        } else {
            imageView.setBackgroundResource(R.drawable.unselected);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Reads the map again at click time rather than using the value captured at bind
                // time, so a selectAll made after binding is respected.
                final Group hasIn = selectedGroup.get(group.getGid());
                if (hasIn != null) {
                    imageView.setBackgroundResource(R.drawable.unselected);
                    selectedGroup.remove(group.getGid());
                } else {
                    imageView.setBackgroundResource(R.drawable.selected);
                    selectedGroup.put(group.getGid(), group);
                }
            }
        });
    }

    /**
     * Walks the group list rather than the map, so ids come back in list order and a selected gid
     * that is no longer listed is dropped. For the list [3, 7, 9] with 9 and 3 ticked, the result
     * is [3, 9]. On an exception the stack trace is printed and the ids gathered so far are
     * returned.
     */
    public List<Long> getAllSelectedGroup() {
        List<Long> mapToGroup = new ArrayList<>();

        try {
            for (Group group : toSelectGroups) {
                Group foundSelect = selectedGroup.get(group.getGid());
                if (foundSelect != null) {
                    mapToGroup.add(group.getGid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapToGroup;
    }
}
