/*
 * Lists users who want to interact, each with an avatar and a nickname, and lets the performer
 * pick at most one of them. The list is seeded by the constructor, grown by addList for paging,
 * and changed one user at a time by the add and remove calls; hasMore records whether the last
 * batch had entries. The pick is held in selectedPeople, and tapping a row reports the result to
 * the PerformerInteractionPanel through canStartInteraction.
 */
package com.alvotro.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.util.GlideUtils;
import com.alvotro.vcloud.R;
import com.alvotro.viewcontrollers.performer.PerformerInteractionPanel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WantToInteractionPeopleAdapter extends RecyclerView.Adapter<WantToInteractionPeopleAdapter.WantInteractionHolder> {
    private Context context;

    private LinkedList<MessageBodyBean.Creator> lists = new LinkedList<>();

    /**
     * False after a null or empty initial list, or after addList receives an empty batch.
     */
    public boolean hasMore = true;

    /**
     * Current pick, or null. Rows compare it by uid, so another object with the same uid still
     * counts as picked.
     */
    public MessageBodyBean.Creator selectedPeople = null;

    public PerformerInteractionPanel rootPanle;

    public WantToInteractionPeopleAdapter(Context context, List<MessageBodyBean.Creator> lists, PerformerInteractionPanel rootPanle) {
        this.context = context;
        this.rootPanle = rootPanle;
        if (lists != null && lists.size() > 0) {
            this.lists.clear();
            this.lists.addAll(lists);
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    public MessageBodyBean.Creator getLastCreator() {
        // Returns null for an empty list instead of letting LinkedList.getLast throw
        // NoSuchElementException.
        return lists != null && (lists == null || lists.size() != 0) ? lists.getLast() : null;
    }

    public void clear() {
        if (lists != null) {
            lists.clear();
        }
    }

    /**
     * Appends a page of users. Entries whose uid matches an incoming one are first removed through
     * LinkedList.remove(Object), which matches by equals, and then the batch is appended in order.
     * hasMore follows the batch size, so an empty batch sets it false; a null batch changes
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
     * Puts tar at the top of the list, first removing one existing entry with the same uid.
     */
    public void addWantInteractionPeopel(MessageBodyBean.Creator tar) {
        if (tar != null) {
            for (MessageBodyBean.Creator creator : lists) {
                if (creator.uid == tar.uid) {
                    lists.remove(creator);
                    // Stopping right after the removal keeps the for-each from stepping through
                    // the changed list, which would throw ConcurrentModificationException.
                    break;
                }
            }
            lists.addFirst(tar);
        }
    }

    public void removeWantInteractionPeopel(MessageBodyBean.Creator tar) {
        if (tar != null) {
            lists.remove(tar);
            // Clears the pick when it is this user; the panel is not told here.
            if (selectedPeople != null && selectedPeople.uid == tar.uid) {
                selectedPeople = null;
            }
        }
    }

    @Override
    public WantInteractionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.want_interaction_item_layout, null);
        WantInteractionHolder holder = new WantInteractionHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final WantInteractionHolder holder, int position) {
        final MessageBodyBean.Creator creator = lists.get(position);
        // A missing entry clears the recycled row; a missing avatar shows the default portrait.
        if (creator == null) {
            holder.userAvatar.setImageDrawable(null);
            holder.userName.setText(null);
            holder.selectPanel.setBackgroundResource(R.color.white);
            holder.selectPanel.setOnClickListener(null);
            return;
        }
        GlideUtils.setPortraitBmp(creator.avatar, holder.userAvatar);
        holder.userName.setText(creator.nickname);
        // Only the row whose uid matches the pick is highlighted, and binding that row also tells
        // the panel the interaction can start. Every other row is reset to white, which clears
        // highlights left on recycled rows.
        if (selectedPeople == null)
        {
            holder.selectPanel.setBackgroundResource(R.color.white);
        }else if(selectedPeople != null && selectedPeople.uid == creator.uid)
        {
            holder.selectPanel.setBackgroundResource(R.drawable.interaction_connection_selected);
            rootPanle.canStartInteraction(true);
        }else
        {

            holder.selectPanel.setBackgroundResource(R.color.white);
        }
        holder.selectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Three cases: with no pick, this row becomes the pick; tapping the picked row
                // clears the pick; tapping another row moves the pick. Only the last case rebinds
                // everything, so the old row is repainted. For example, with A picked, tapping B
                // sets B, and the rebind turns A white and highlights B.
                if(selectedPeople == null)
                {
                    selectedPeople = creator;
                    holder.selectPanel.setBackgroundResource(R.drawable.interaction_connection_selected);
                }else if(selectedPeople != null && selectedPeople.uid == creator.uid)
                {
                    selectedPeople = null;
                    holder.selectPanel.setBackgroundResource(R.color.white);
                }else
                {
                    selectedPeople = creator;
                    notifyDataSetChanged();
                }

                // Every tap, including a deselection, reports whether a pick exists.
                if(selectedPeople != null)
                    rootPanle.canStartInteraction(true);
                else
                    rootPanle.canStartInteraction(false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists != null ? lists.size() : 0;
    }

    class WantInteractionHolder extends RecyclerView.ViewHolder {
        public RoundedImageView userAvatar;
        public TextView userName;

        public RelativeLayout selectPanel;

        public WantInteractionHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.ri_want_interact_people_avatar);
            userName = itemView.findViewById(R.id.tv_want_to_interact_people_name);
            selectPanel = itemView.findViewById(R.id.rl_select_panel);
        }
    }
}
