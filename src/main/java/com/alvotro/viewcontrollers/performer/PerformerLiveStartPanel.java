/*
 * Drives the panel a performer sees before going live. It inflates the start layout from a
 * ViewStub in the host PerformerLiveActivity, wires its buttons to that activity, and lazily
 * inflates three sub-panels for a summary, tags and audience groups. Title, tags and summary text
 * are kept in fields that the sub-panels write and that the start button hands to openLive. Tag
 * suggestions arrive page by page through addNextPageTags: the tags on screen sit in nowTags and
 * earlier ones in tagsList, which is rotated when no new page comes. The audience panel must be
 * opened with addAudience before startLive runs, because that call builds the group adapter
 * startLive reads.
 */
package com.alvotro.viewcontrollers.performer;

import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.entity.Group;
import com.alvotro.entity.NetworkState;
import com.alvotro.entity.User;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.ui.adapter.LiveGroupSelectAdapter;
import com.alvotro.util.Callback;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PerformerLiveStartPanel {

    private TextView addSummary;
    private TextView addLabel;
    private TextView startLive;
    private ImageView nextPage;
    private EditText tagImput;
    private EditText summaryEdittext;
    private EditText addTitle;
    private TextView tagOne;
    private TextView tagTow;
    private TextView tagThree;
    private TextView tagFour;
    private PerformerLiveActivity rootActivity;
    private TextView addTagsCancel;
    private TextView addTagsSubmit;
    private TextView addTagsSmallSubmit;
    private ViewStub addSummaryViewStub;
    private ViewStub getAudienceFansViewStub;
    private TextView addSummaryCancel;
    private TextView addSummarySubmit;
    /**
     * Tags shown on earlier suggestion pages; getTagsFromHistory reorders this list and shows its
     * first four when no new page arrives.
     */
    public List<String> tagsList = new ArrayList<>();
    /**
     * Tags of the current suggestion page; only indexes 0 to 3 reach the four tag views, and
     * selectedTag reads entries by the same index.
     */
    public List<String> nowTags = new ArrayList<>();
    public List<String> hasImputTags = new ArrayList<>();

    /**
     * Page number last received in addNextPageTags; the tag panel asks the activity for tagsPage +
     * 1.
     */
    public int tagsPage = 0;
    public int tagsCount = 0;
    private TextView submitAddAudience;
    private ListView addAudienceTeamList;
    private ImageView addAudienceFansSelectIcon;
    private ImageView addAllTeamInSelectIcon;
    private ImageView changeCameInraStartPanel;
    private ImageView cancelLiveInStartPanel;
    private ImageView shareInStartPanel;
    private ImageView changeScreenDir;
    private ImageView screenShotInStartPanel;
    private ViewStub addLableViewStub;
    private TextView nextPageTv;
    private ImageView cancelLive;
    /**
     * The joined group whose id equals the user's public group id, found while building the
     * audience panel and sent only when selectedPublicGroups is true.
     */
    private Group publicSharedGroups;

    /**
     * Joined groups offered in the audience list: neither the private nor the public group, and
     * only those with speaking permission.
     */
    private List<Group> toSelectGroup = new ArrayList<>();


    private LiveGroupSelectAdapter groupSelectAdapter;
    private ViewStub panelViewStub;
    private View.OnClickListener panelOnClickListener;
    public View.OnClickListener addTagsOnclickListener;
    private boolean selectedPublicGroups = false;
    private String title = "";
    public String tags = "";
    public String content = "";

    /**
     * Stores the initial text and calls show at once, so the activity's layout must already hold
     * the start stub. A null pTitle keeps the empty default, while an empty but non-null one
     * replaces it; tags and content are replaced only by non-empty text.
     */
    public PerformerLiveStartPanel(PerformerLiveActivity context, String pTitle, String pTags, String pContent) {
        this.rootActivity = context;
        if (pTitle != null) {
            title = pTitle;
        }
        if (!StringUtil.isNullOrEmpty(pContent)) {
            content = pContent;
        }
        if (!StringUtil.isNullOrEmpty(pTags)) {
            tags = pTags;
        }
        show();
    }


    /**
     * Inflates the start panel stub and then looks up its views in the activity; the lookups must
     * follow inflate because the views exist only afterwards. A stored non-empty title is put in
     * the title field before the listeners are bound.
     */
    public void show() {
        panelViewStub = (ViewStub) findViewById(R.id.start_live_rl);
        panelViewStub.inflate();
        startLive = (TextView) findViewById(R.id.start_live_tv);
        addLabel = (TextView) findViewById(R.id.add_label_tv);
        addTitle = (EditText) findViewById(R.id.live_title_et);
        changeCameInraStartPanel = (ImageView) findViewById(R.id.switch_camera_iv);
        shareInStartPanel = (ImageView) findViewById(R.id.start_panel_share_iv);
        changeScreenDir = (ImageView) findViewById(R.id.cross_screen_iv);
        screenShotInStartPanel = (ImageView) findViewById(R.id.screen_shot_iv);
        addSummary = (TextView) findViewById(R.id.add_summary_tv);
        cancelLive = (ImageView) findViewById(R.id.cancel_live_iv);
        if (!StringUtil.isNullOrEmpty(title)) {
            addTitle.setText(title);
        }
        addPanelOnClickListener();
    }

    /**
     * After inflation, ViewStub.setVisibility applies to the inflated layout, so this hides the
     * whole start panel; the sub-panels below are shown and hidden through their stubs the same
     * way.
     */
    public void dismiss() {
        panelViewStub.setVisibility(View.GONE);
    }

    /**
     * Returns Object so each caller casts to the view type it expects; without an activity it
     * yields null.
     */
    public Object findViewById(int id) {
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }

    /**
     * Called from outside to enable the start button, which addPanelOnClickListener leaves
     * unclickable.
     */
    public void setOpenLiveCanClick() {
        startLive.setClickable(true);
        startLive.setBackgroundResource(R.drawable.can_submit_circle);
    }


    /**
     * One listener serves every start-panel button and dispatches on view id; the start button
     * gets it but is made unclickable until setOpenLiveCanClick runs.
     */
    public void addPanelOnClickListener() {
        panelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                if (view == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.cancel_live_iv:
                        rootActivity.close(true);
                        break;
                    case R.id.switch_camera_iv:
                        rootActivity.switchCamer();
                        break;
                    case R.id.screen_shot_iv:
                        rootActivity.shotScreen(true);
                        break;
                    case R.id.cross_screen_iv:
                        rootActivity.crossScreen();
                        break;
                    case R.id.start_panel_share_iv:
                        rootActivity.openShare();
                        break;
                    case R.id.start_live_tv:
                        // The title is read from the field right before the call, so edits since
                        // the last read are included.
                        updateTitle();
                        rootActivity.openLive(title, tags, content);
                        break;
                    case R.id.add_summary_tv:
                        addSummary();
                        break;
                    case R.id.add_label_tv:
                        addLabel();
                        break;
                }
            }
        };
        startLive.setOnClickListener(panelOnClickListener);
        startLive.setClickable(false);
        addLabel.setOnClickListener(panelOnClickListener);
        changeCameInraStartPanel.setOnClickListener(panelOnClickListener);
        shareInStartPanel.setOnClickListener(panelOnClickListener);
        changeScreenDir.setOnClickListener(panelOnClickListener);
        screenShotInStartPanel.setOnClickListener(panelOnClickListener);
        addSummary.setOnClickListener(panelOnClickListener);
        cancelLive.setOnClickListener(panelOnClickListener);
    }

    /**
     * Copies the title field into title. Text over 20 characters is cut to its first 19: for
     * example, 25 characters give 19, while exactly 20 stay 20. A missing field leaves the old
     * title.
     */
    public void updateTitle() {
        if (addTitle != null && addTitle.getText() != null) {
            title = addTitle.getText().toString();
            if (title.length() > 20) {
                title = title.subSequence(0, 19).toString();
            }
        }
    }

    /**
     * Same read and cut as updateTitle, then returns the result; it also overwrites the stored
     * title.
     */
    public String getTitle() {
        if (addTitle != null && addTitle.getText() != null) {
            title = addTitle.getText().toString();
            if (title.length() > 20) {
                title = title.subSequence(0, 19).toString();
            }
        }
        return title;
    }


    /**
     * Saves the input as tags, hides the tag panel and passes the tags to the activity only if
     * checkTagsIfFiveAndTooLong(6, true) passes, that is with at most five tags, each at most 8
     * characters.
     */
    public void sumbitTags() {
        if (tagImput != null && tagImput.getText() != null) {
            if (!checkTagsIfFiveAndTooLong(6, true)) {
                tags = tagImput.getText().toString();
                addLableViewStub.setVisibility(View.GONE);
                rootActivity.setTags(tags);
            }
        }
    }


    /**
     * @return true  表示标签数不少于size或单个标签长度超过了8个
     */
    public boolean checkTagsIfFiveAndTooLong(int size, boolean isCheckTooLong) {
        // Side effect: tags is set to the input text before any check, so it changes even when
        // this returns true. Splitting is left to LiveBiz.getTags. With size 5, five tags already
        // fail; with 6, it takes six. The length loop stops at the first tag over 8 characters and
        // toasts that tag.
        if (tagImput != null && tagImput.getText() != null) {
            tags = tagImput.getText().toString();
            List<String> tagsLength = LiveBiz.getIns().getTags(tags);
            if (tagsLength != null && tagsLength.size() >= size) {
                ToastUtil.ToastMessage(rootActivity, R.string.tags_too_long);
                return true;
            }
            if (tagsLength != null && tagsLength.size() > 0 && isCheckTooLong) {
                for (String tar : tagsLength) {
                    if (tar.length() > 8) {
                        ToastUtil.ToastMessage(rootActivity, "标签“" + tar + "”超过8个字符");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Closes the soft keyboard through AlvotroBiz, passing the title field; it does nothing
     * without an activity or that field.
     */
    public void closeKeboard() {
        if (rootActivity != null && addTitle != null) {
            AlvotroBiz.closeKeyboard(rootActivity, addTitle);
        }
    }

    /**  更新标签
     */
    public boolean addNextPageTags(int tagNumber, MessageBodyBean.NextPags nextPagsInfo) {
        // A null page or an empty tag list falls back to rotating the history and returns false.
        // Otherwise the shown tags move into tagsList, the new page replaces nowTags and is drawn,
        // and true is returned. An exception is printed and still yields true.
        try {
            if (nextPagsInfo == null || (nextPagsInfo != null && nextPagsInfo.tags == null) || (nextPagsInfo != null && nextPagsInfo.tags != null && nextPagsInfo.tags.size() == 0)) {
                getTagsFromHistory();
                return false;
            }
            tagsPage = tagNumber;
            if (nowTags != null && nowTags.size() > 0) {
                tagsList.addAll(nowTags);
            }
            nowTags.clear();
            nowTags.addAll(nextPagsInfo.tags);
            addSelectTagPanelInfo();
        } catch (Exception E) {
            E.printStackTrace();
        }
        return true;
    }

    /**
     * Writes each non-empty entry of nowTags into the tag view with the same index; index 4 and up
     * fall to the default case, and views that get no new tag keep their old text. Before the tag
     * panel is inflated the views are null and nothing is set.
     */
    public void addSelectTagPanelInfo() {
        for (int i = 0; i < nowTags.size(); i++) {
            if (!StringUtil.isNullOrEmpty(nowTags.get(i))) {
                setTextViewTag(i, nowTags.get(i));
            }
        }

    }

    public void getTagsFromHistory() {
        int length = 4;
        // move the shown tags to the end of the history, then show its first four
        for (int j = 0; j < nowTags.size(); j++) {
            String tar = nowTags.get(j);
            int tarLigth = tagsList.size();
            // Walks backwards so that remove(i) does not shift entries still to be visited.
            for (int i = tarLigth - 1; i >= 0; i--) {
                String historyTar = tagsList.get(i);
                if (historyTar.equals(tar)) {
                    tagsList.remove(i);
                }
            }
        }
        tagsList.addAll(nowTags);
        nowTags.clear();
        // Worked example: with tagsList [a, b, c] and nowTags [b, d], b is removed from the
        // history, giving [a, c]. Appending gives [a, c, b, d], and nowTags becomes those four.
        // With six history entries, only the first four are shown.
        if (tagsList.size() > 4) {
            length = 4;
        } else {
            length = tagsList.size();
        }
        for (int i = 0; i < length; i++) {
            nowTags.add(tagsList.get(i));
        }
        addSelectTagPanelInfo();
    }

    /**
     * Maps slots 0 to 3 to the four tag views and wraps the text in # marks, so music becomes
     * #music#; other slots are ignored.
     */
    private void setTextViewTag(int id, String tag) {
        switch (id) {
            case 0:
                if (tagOne != null) {
                    tagOne.setText("#" + tag + "#");
                }
                break;
            case 1:
                if (tagTow != null) {
                    tagTow.setText("#" + tag + "#");
                }
                break;
            case 2:
                if (tagThree != null) {
                    tagThree.setText("#" + tag + "#");
                }
                break;
            case 3:
                if (tagFour != null) {
                    tagFour.setText("#" + tag + "#");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Without network it only shows a toast. Otherwise the summary stub is inflated on the first
     * call and its buttons are bound once; later calls reuse them. Each showing refills the edit
     * field with the saved content, if there is any.
     */
    private void addSummary() {
        if (NetworkState.NONE == NetWorkUtils.getNetworkState(rootActivity)) {
            ToastUtil.ToastMessage(rootActivity, R.string.no_net);
        } else {
            if (addSummaryViewStub == null) {
                addSummaryViewStub = (ViewStub) findViewById(R.id.add_summary_panel_vs);
                addSummaryViewStub.inflate();
                summaryEdittext = (EditText) findViewById(R.id.summary_et);
                addSummaryCancel = (TextView) findViewById(R.id.cancel_add_summary_tv);
                addSummarySubmit = (TextView) findViewById(R.id.submit_add_summary_tv);
                addSummaryCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        addSummaryViewStub.setVisibility(View.GONE);
                    }
                });
                addSummarySubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        if (summaryEdittext != null && summaryEdittext.getText() != null) {
                            // Submit stores the text in content and passes it to the activity;
                            // cancel only hides the panel and leaves content as it was.
                            content = summaryEdittext.getText().toString();
                            rootActivity.setSummary(content);
                        }
                        addSummaryViewStub.setVisibility(View.GONE);
                    }
                });
            }
            addSummaryViewStub.setVisibility(View.VISIBLE);
            if (!StringUtil.isNullOrEmpty(content)) {
                summaryEdittext.setText(content);
            }
        }
    }

    /**
     * Without network it only shows a toast. With no current tags it asks the activity to load
     * them and returns without showing the panel. Otherwise it inflates the tag stub once, fills
     * the four tag views, shows the panel and puts the saved tags in the input.
     */
    public void addLabel() {
        if (NetworkState.NONE == NetWorkUtils.getNetworkState(rootActivity)) {
            ToastUtil.ToastMessage(rootActivity, R.string.no_net);
        } else {
            if (nowTags == null || (nowTags != null && nowTags.size() == 0)) {
                rootActivity.getTagsFromNet();
                return;
            }
            if (addLableViewStub == null) {
                addLableViewStub = (ViewStub) findViewById(R.id.add_label_panel_vs);
                addLableViewStub.inflate();
                nextPage = (ImageView) findViewById(R.id.next_page_iv);
                addTagsCancel = (TextView) findViewById(R.id.cancel_add_label_tv);
                addTagsSubmit = (TextView) findViewById(R.id.submit_add_label_tv);
                tagOne = (TextView) findViewById(R.id.lable_one_tv);
                tagTow = (TextView) findViewById(R.id.lable_tow_tv);
                tagThree = (TextView) findViewById(R.id.lable_three_tv);
                tagFour = (TextView) findViewById(R.id.lable_four_tv);
                tagImput = (EditText) findViewById(R.id.label_et);
                nextPageTv = (TextView) findViewById(R.id.next_page_tv);
                addSelectTagPanelInfo();
            }
            addLableViewStub.setVisibility(View.VISIBLE);
            if (!StringUtil.isNullOrEmpty(tags)) {
                tagImput.setText(tags);
            }
            // Called on every showing, but the listeners are bound only once, guarded by
            // addTagsOnclickListener being null.
            ininUpdateTagsPanelListener();
        }
    }


    /**
     * Collects the chosen groups: the public group when its toggle is on, then those selected in
     * the adapter. If none remain, a new Group carrying only the user's private group id is sent
     * instead, so the list passed to the activity is never empty. Needs addAudience first, for the
     * adapter and the stub.
     */
    private void startLive() {

        List<Group> addGroups = new ArrayList<>();
        if (selectedPublicGroups) {
            addGroups.add(publicSharedGroups);
        }
        List<Group> groups = groupSelectAdapter.getAllSelectedGroup();
        if (groups != null && groups.size() > 0) {
            addGroups.addAll(groups);
        }


        if (addGroups.size() == 0) {
            Group privateGroup = new Group();
            privateGroup.setGid(NJSWrapper.getSingleton().getUser().getPrivateGroupId());
            addGroups.add(privateGroup);
        }
        rootActivity.startLive(addGroups);
        getAudienceFansViewStub.setVisibility(View.GONE);
    }


    /**
     * Inflates the audience stub on the first call only, then rebuilds the group list and adapter
     * on every call.
     */
    public void addAudience() {
        if (getAudienceFansViewStub == null) {
            getAudienceFansViewStub = (ViewStub) findViewById(R.id.audience_select_panel_vs);
            getAudienceFansViewStub.inflate();
            submitAddAudience = (TextView) findViewById(R.id.select_to_who_submit_tv);
            addAudienceTeamList = (ListView) findViewById(R.id.team_select_lv);
            addAudienceFansSelectIcon = (ImageView) findViewById(R.id.my_fans_select_iv);
            addAllTeamInSelectIcon = (ImageView) findViewById(R.id.team_all_select_iv);
        }
        initSelectAudiencePanel();
    }

    /**
     * Both next-page views request page tagsPage + 1, and each tag view appends its tag to the
     * input through selectedTag.
     */
    private void ininUpdateTagsPanelListener() {
        if (addTagsOnclickListener == null) {
            addTagsOnclickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    if (v == null) {
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.next_page_tv:

                            rootActivity.nextPageTags(tagsPage + 1);
                            break;
                        case R.id.next_page_iv:

                            rootActivity.nextPageTags(tagsPage + 1);
                            break;
                        case R.id.lable_one_tv:
                            selectedTag(0);
                            break;
                        case R.id.lable_tow_tv:
                            selectedTag(1);
                            break;
                        case R.id.lable_three_tv:
                            selectedTag(2);
                            break;
                        case R.id.lable_four_tv:
                            selectedTag(3);
                            break;
                        case R.id.cancel_add_label_tv:
                            addLableViewStub.setVisibility(View.GONE);
                            break;
                        case R.id.submit_add_label_tv:
                            sumbitTags();
                            break;
                    }
                }
            };
            nextPage.setOnClickListener(addTagsOnclickListener);
            addTagsCancel.setOnClickListener(addTagsOnclickListener);
            addTagsSubmit.setOnClickListener(addTagsOnclickListener);
            if (addTagsSmallSubmit != null) {
                addTagsSmallSubmit.setOnClickListener(addTagsOnclickListener);
            }
            tagOne.setOnClickListener(addTagsOnclickListener);
            tagTow.setOnClickListener(addTagsOnclickListener);
            tagThree.setOnClickListener(addTagsOnclickListener);
            tagFour.setOnClickListener(addTagsOnclickListener);
            tagImput.setOnClickListener(addTagsOnclickListener);
            nextPageTv.setOnClickListener(addTagsOnclickListener);
        }
    }

    public void selectedTag(int postion) {
        // Stops on an index outside nowTags or when the input already holds five or more tags; tag
        // length is not checked here, only on submit.
        if (tagImput == null || postion < 0 || postion >= nowTags.size() || checkTagsIfFiveAndTooLong(5, false)) {
            return;
        }
        if (tagImput != null && tagImput.getText() != null) {
            // Appends the tag in # marks to the current text, so #a# plus tag b gives #a##b#.
            String nowText = tagImput.getText().toString();
            tagImput.setText(nowText + "#" + nowTags.get(postion) + "#");
        } else {
            tagImput.setText("#" + nowTags.get(postion) + "#");
        }
    }

    /**
     * Each call clears and refills toSelectGroup from all joined groups and sets a new adapter.
     * The private group is skipped, the public one is kept apart in publicSharedGroups, and other
     * groups are added only if they have speaking permission. The adapter callback receives a
     * Boolean telling whether all groups are selected and switches the all icon to match.
     */
    private void initSelectAudiencePanel() {

        List<Group> groups = NJSWrapper.getSingleton().getController().getAllJoinedGroups();
        User user = NJSWrapper.getSingleton().getUser();
        toSelectGroup.clear();
        for (Group p : groups) {
            if (p.getGid() != user.getPrivateGroupId()) {
                if (p.getGid() == user.getPublicGroupId()) {
                    publicSharedGroups = p;
                } else {
                    if (p.getSpeakingPermission()) {
                        toSelectGroup.add(p);
                    }
                }
            }

        }
        groupSelectAdapter = new LiveGroupSelectAdapter(toSelectGroup, rootActivity, new Callback() {
            @Override
            public void onCallback(Object pValue) {
                boolean hasSelectAll = (Boolean) pValue;
                if (hasSelectAll) {
                    addAllTeamInSelectIcon.setBackgroundResource(R.drawable.selected);
                } else {
                    addAllTeamInSelectIcon.setBackgroundResource(R.drawable.unselected);
                }
            }
        });
        addAudienceTeamList.setAdapter(groupSelectAdapter);

        View.OnClickListener selectAudienceLis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (v == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.my_fans_select_iv:
                        selectAllFans();
                        break;
                    case R.id.team_all_select_iv:
                        selectAllTeam();
                        break;
                    case R.id.select_to_who_submit_tv:
                        startLive();
                        break;
                }
            }
        };
        submitAddAudience.setOnClickListener(selectAudienceLis);
        addAllTeamInSelectIcon.setOnClickListener(selectAudienceLis);
        addAudienceFansSelectIcon.setOnClickListener(selectAudienceLis);
    }


    /**
     * The adapter's selectAll returns whether all groups are now selected; the icon follows that
     * value and the list is redrawn.
     */
    public void selectAllTeam() {
        boolean selectedAll = groupSelectAdapter.selectAll();
        if (selectedAll) {

            addAllTeamInSelectIcon.setBackgroundResource(R.drawable.selected);
        } else {

            addAllTeamInSelectIcon.setBackgroundResource(R.drawable.unselected);
        }
        groupSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles whether startLive adds the public group and switches its icon to match; the flag
     * keeps its value when the panel is opened again.
     */
    public void selectAllFans() {
        selectedPublicGroups = !selectedPublicGroups;
        if (selectedPublicGroups) {
            addAudienceFansSelectIcon.setBackgroundResource(R.drawable.selected);
        } else {

            addAudienceFansSelectIcon.setBackgroundResource(R.drawable.unselected);
        }
    }


}
