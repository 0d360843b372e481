/*
 * Keeps the list of watchers and shows each one as an avatar-only row. The list is seeded by the
 * constructor, grown by addList for paging with hasMore marking whether the last batch had
 * entries, and changed one user at a time by addWatcher and removeWatcher.
 */
package com.alvotro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.util.GlideUtils;
import com.alvotro.vcloud.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WatcherListAdapter extends RecyclerView.Adapter<WatcherListAdapter.WatcherHolder> {
    private Context context;

    private LinkedList<MessageBodyBean.Creator> lists = new LinkedList<>();

    /**
     * False after a null or empty initial list, or after addList receives an empty batch.
     */
    public boolean hasMore = true;

    public WatcherListAdapter(Context context, List<MessageBodyBean.Creator> lists) {
        this.context = context;
        if (lists != null && lists.size() > 0) {
            this.lists.clear();
            this.lists.addAll(lists);
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    public MessageBodyBean.Creator getLastCreator() {
        // Null when the list is empty, since LinkedList.getLast would throw.
        return lists != null && (lists == null || lists.size() != 0) ? lists.getLast() : null;
    }

    public void clear() {
        if (lists != null) {
            lists.clear();
        }
    }

    /**
     * Entries sharing a uid with the batch are removed by equals, through
     * LinkedList.remove(Object), before the batch is appended in order. A null batch changes
     * nothing.
     */
    public void addList(List<MessageBodyBean.Creator> tar) {
        if (tar != null) {
            HashMap<Long, MessageBodyBean.Creator> hashMap = new HashMap<>();
            for (MessageBodyBean.Creator creator : lists) {
                hashMap.put(creator.uid, creator);
            }
            for (MessageBodyBean.Creator creator : tar) {
                if (hashMap.get(creator.uid) != null) {
                    lists.remove(creator);
                }
            }
            lists.addAll(tar);
            if (tar.size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
    }

    /**
     * Moves or inserts tar at the front, first removing one existing entry with the same uid. The
     * break right after the removal keeps the for-each from throwing
     * ConcurrentModificationException.
     */
    public void addWatcher(MessageBodyBean.Creator tar) {
        if (tar != null) {
            for (MessageBodyBean.Creator creator : lists) {
                if (creator.uid == tar.uid) {
                    lists.remove(creator);
                    break;
                }
            }
            lists.addFirst(tar);
        }
    }

    /**
     * Matches by equals through LinkedList.remove(Object), not by uid as addWatcher does.
     */
    public void removeWatcher(MessageBodyBean.Creator tar) {
        if (tar != null) {
            lists.remove(tar);
        }
    }

    @Override
    public WatcherHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.watcher_item, null);
        WatcherHolder holder = new WatcherHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WatcherHolder holder, int position) {
        // Rows are built from the list in its current order, so a watcher added by addWatcher
        // appears at position 0.
        MessageBodyBean.Creator creator = lists.get(position);
        // Entries with no avatar show the default portrait.
        GlideUtils.setPortraitBmp(creator == null ? null : creator.avatar, holder.userAvatar);
    }

    @Override
    public int getItemCount() {
        return lists != null ? lists.size() : 0;
    }

    class WatcherHolder extends RecyclerView.ViewHolder {
        public RoundedImageView userAvatar;

        public WatcherHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.iv_group_avatar);
        }
    }

}
