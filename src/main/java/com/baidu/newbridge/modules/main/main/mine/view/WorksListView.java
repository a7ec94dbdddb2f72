/*
 * Shows a user's works in a paged list fed by WorksSource. WorksSource sends yid, workListType and
 * the base cursor through MineNumRequest, then drops repeats, adds the draft-box row and numbers
 * positions. setItemTop and removeItem edit the adapter's list in place, renumber it and refresh.
 * The first loadData or start begins loading; later loadData calls refresh, which also happens
 * whenever needRefresh is set and the view is shown.
 */
package com.baidu.newbridge.modules.main.main.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.crm.customui.listview.page.PageListView;
import com.baidu.newbridge.DeleteDialogUtils;
import com.baidu.newbridge.ListDataAdapter;
import com.baidu.newbridge.MineNumRequest;
import com.baidu.newbridge.PageDataCallback;
import com.baidu.newbridge.PageListAdapter;
import com.baidu.newbridge.ResponseCallback;
import com.baidu.newbridge.ToastUtil;
import com.baidu.newbridge.modules.main.main.mine.model.WorksDeleteModel;
import com.baidu.newbridge.modules.main.main.mine.model.WorksItemModel;
import com.baidu.newbridge.modules.main.main.mine.model.WorksListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's works, paged by cursor. workListType says whose list it is: 0 the my tab, 1 the
 * author's own profile, 2 another user's profile, 3 the drafts. On the my tab a draft-box row
 * leads the first page when the user has drafts. Pinned works stay on top.
 */
public class WorksListView extends PageListView {

    public static final int TYPE_MY_TAB = 0;
    public static final int TYPE_AUTHOR = 1;
    public static final int TYPE_PROFILE = 2;
    public static final int TYPE_DRAFT = 3;

    /**
     * Read on every page load, so a change through setUser or setWorkListType only takes effect
     * from the next page.
     */
    private int workListType = TYPE_MY_TAB;
    private Long yid;
    private String agentId;
    /**
     * Cursor taken from the last successful page and sent with the next one; page 1 clears it, so
     * a refresh begins at the top.
     */
    private String base;
    private boolean needRefresh;
    /**
     * Also set by start, so after any start, loadData refreshes instead of starting again.
     */
    private boolean started;
    private MineNumRequest request;
    /**
     * Null until the list builds its adapter through WorksSource.createAdapter; the helpers below
     * treat that case as an empty list.
     */
    private WorksAdapter worksAdapter;

    public WorksListView(@NonNull Context context) {
        super(context);
        initWorks(context);
    }

    public WorksListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWorks(context);
    }

    private void initWorks(Context context) {
        request = new MineNumRequest(context);
        setEnableRefresh(true);
        setDefaultNotMoreMsg("没有更多作品了");
        setEmpty("", "还没有作品，快去创作吧~");
        setPageListAdapter(new WorksSource());
    }

    public int getWorkListType() {
        return workListType;
    }

    public void setWorkListType(int workListType) {
        this.workListType = workListType;
    }

    public void setYid(Long yid) {
        this.yid = yid;
    }

    /**
     * The work the profile was opened from; the list scrolls to it once loaded.
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * On a profile: whether the viewer is its author, which allows pinning and deleting.
     */
    public void setUser(boolean isAuthor) {
        this.workListType = isAuthor ? TYPE_AUTHOR : TYPE_PROFILE;
    }

    /**
     * While set, the list reloads whenever it comes into view.
     */
    public void setNeedRefresh(boolean needRefresh) {
        // isShown is false while this view or an ancestor is hidden or detached; in that case the
        // reload waits for onWindowVisibilityChanged.
        this.needRefresh = needRefresh;
        if (needRefresh && isShown()) {
            loadData(true);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Fires on each return to visible, as long as needRefresh stays set.
        if (visibility == View.VISIBLE && needRefresh && isShown()) {
            loadData(true);
        }
    }

    /**
     * Loads the first page: the first call starts the list, later ones refresh it.
     */
    public void loadData(boolean isAutoRefresh) {
        // started is set here and again in start. setNeedRefresh and onWindowVisibilityChanged
        // both come through here, so once the list has started, their reloads are refreshes.
        if (!started) {
            started = true;
            start();
        } else {
            autoRefresh(true);
        }
    }

    @Override
    public void start() {
        started = true;
        super.start();
    }

    /**
     * Counts pinned rows. The draft-box row keeps isTop 0, so [draft, A pinned, B pinned, C] gives
     * 2.
     */
    public int getTopCount() {
        int count = 0;
        for (WorksItemModel item : getItems()) {
            if (item.getIsTop() == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pins or unpins a work on the server, then moves it: a pinned work goes first (after the
     * draft row), an unpinned one after the pinned works.
     */
    public void setItemTop(final WorksItemModel item, final boolean isTop) {
        if (item == null) {
            return;
        }
        String id = item.getAgentId() == null ? null : String.valueOf(item.getAgentId());
        request.setWorksTopPrimary(isTop, id, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The row changes only after the server accepts, so a failure leaves both the
                // order and the flag as they were.
                item.setIsTop(isTop ? 1 : 0);
                List<WorksItemModel> items = getItems();
                // remove matches by equals, and the shown model defines no equals, so it finds
                // this exact object.
                items.remove(item);
                int index = 0;
                // Pinning skips only draft rows, so pinning C in [draft, A pinned, B, C] gives
                // [draft, C, A, B]. Unpinning also skips pinned rows, so unpinning C in [draft, C,
                // A, B] gives [draft, A, C, B].
                while (index < items.size() && (items.get(index).isCaoGao()
                        || (!isTop && items.get(index).getIsTop() == 1))) {
                    index++;
                }
                items.add(index, item);
                // Every position is rewritten, because moving one row shifts the indexes of all
                // rows between its old and new place.
                updatePositions(items);
                refreshAdapter();
                ToastUtil.show(isTop ? "置顶成功" : "已取消置顶");
            }

            @Override
            public void onFail(int errno, String errmsg) {
                ToastUtil.show(errmsg == null ? "操作失败" : errmsg);
            }
        });
    }

    /**
     * Drops a deleted work from the list.
     */
    public void removeItem(WorksItemModel item) {
        List<WorksItemModel> items = getItems();
        // remove returns false when the item is not listed, including before the adapter exists,
        // and then nothing is refreshed.
        if (items.remove(item)) {
            updatePositions(items);
            refreshAdapter();
        }
    }

    private List<WorksItemModel> getItems() {
        return worksAdapter == null ? new ArrayList<WorksItemModel>() : worksAdapter.getItems();
    }

    private void refreshAdapter() {
        if (worksAdapter != null) {
            worksAdapter.refresh();
        }
    }

    /**
     * Sets each row's position to its index; for example, after removing index 1 from five rows,
     * the last row goes from 4 to 3.
     */
    private static void updatePositions(List<WorksItemModel> items) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
    }

    private class WorksSource implements PageListAdapter<WorksItemModel> {

        @Override
        public ListDataAdapter<WorksItemModel> createAdapter(List<WorksItemModel> list) {
            worksAdapter = new WorksAdapter(list);
            return worksAdapter;
        }

        @Override
        public void loadPageData(final int page, final PageDataCallback callback) {
            if (page == 1) {
                base = null;
            }
            request.getWorksList(yid, workListType, base, 1, new ResponseCallback<WorksListModel>() {
                @Override
                public void onSuccess(WorksListModel data) {
                    if (data == null) {
                        callback.onFail(-1, "服务异常");
                        return;
                    }
                    // The cursor is stored before filtering, so repeats dropped below do not
                    // change where the next page starts.
                    base = data.getBase();
                    // A copy, so the removals and the draft insert below can change it freely; a
                    // missing list becomes an empty one.
                    List<WorksItemModel> list = data.getList() == null
                            ? new ArrayList<WorksItemModel>() : new ArrayList<>(data.getList());
                    // a later page can repeat a listed work (a profile's list type turns to the
                    // author's own once known, under the cursor of the first): it is listed once
                    list.removeIf(item -> page > 1 && item.getAgentId() != null && getItems().stream()
                            .anyMatch(old -> item.getAgentId().equals(old.getAgentId())));
                    // Only the first my-tab page gets this row. For example, draftNum 3 puts a row
                    // with caoGaoNum 3 at index 0, ahead of the works.
                    if (page == 1 && workListType == TYPE_MY_TAB && data.getDraftNum() > 0) {
                        WorksItemModel draft = new WorksItemModel();
                        draft.setCaoGao(true);
                        draft.setCaoGaoNum(data.getDraftNum());
                        list.add(0, draft);
                    }
                    // Page 1 replaces the list, so numbering starts at 0. Later pages append, so
                    // with 11 rows shown the new rows get 11, 12 and on; the count is read before
                    // onSuccess adds them.
                    int offset = page == 1 ? 0 : getItems().size();
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setPosition(offset + i);
                    }
                    data.setList(list);
                    callback.onSuccess(data);
                    if (page == 1) {
                        // Runs after onSuccess has put the page into the adapter. Page-1 indexes
                        // equal list indexes because this page replaced the list.
                        scrollToAgent(list);
                    }
                }

                @Override
                public void onFail(int errno, String errmsg) {
                    callback.onFail(errno, errmsg);
                }
            });
        }
    }

    private void scrollToAgent(List<WorksItemModel> list) {
        if (agentId == null) {
            return;
        }
        // Only the first page is searched. The draft row and rows without an id never match,
        // because their id is null.
        for (int i = 0; i < list.size(); i++) {
            Long id = list.get(i).getAgentId();
            if (id != null && agentId.equals(String.valueOf(id))) {
                final int position = i;
                // Posted so the selection applies after the list has laid out the new rows.
                getListView().post(() -> getListView().setSelection(position));
                return;
            }
        }
    }

    private class WorksAdapter extends ListDataAdapter<WorksItemModel> {

        WorksAdapter(List<WorksItemModel> list) {
            super(list);
        }

        List<WorksItemModel> getItems() {
            return dataList;
        }

        void refresh() {
            notifyDataChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorksListItemView itemView;
            if (convertView instanceof WorksListItemView) {
                itemView = (WorksListItemView) convertView;
            } else {
                itemView = new WorksListItemView(parent.getContext(), null);
                itemView.setWorksListView(WorksListView.this);
            }
            final WorksItemModel item = dataList.get(position);
            itemView.setData(item);
            // Set on every bind, because a recycled view may now show another item and the
            // listener must drop the item at this position.
            itemView.setOnDeleteListener(new DeleteDialogUtils.DeleteConfirmListener() {
                @Override
                public void onConfirm(WorksDeleteModel nowData) {
                    removeItem(item);
                }

                @Override
                public void onDelete(WorksDeleteModel data) {
                    // Both callbacks end in removeItem, so either one drops the row; a second call
                    // finds nothing and does nothing.
                    onConfirm(data);
                }
            });
            return itemView;
        }
    }
}
