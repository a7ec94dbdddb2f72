/*
 * Builds a paged list on top of SmartRefreshLayout, with a ScrollListView and a PageLoadingView
 * stacked in one FrameLayout as the refresh content. loadData asks the PageListAdapter for a page
 * number. Its callback clears isLoading, adjusts currentPage and isAll, and switches the overlay
 * between loading, empty, error and success states. Further pages are requested when the list
 * scrolls to its end or its footer error is clicked. A pull refresh either reloads page 1 or, in
 * append-top mode, fetches the next page and inserts it above the existing rows.
 * setPageListAdapter has to be called before start, or loading ends on the empty view.
 */
package com.baidu.crm.customui.listview.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.baidu.crm.customui.layout.header.AbstractClassicsAbstract;
import com.baidu.crm.customui.layout.header.CustomerRefreshFooter;
import com.baidu.crm.customui.layout.header.CustomerRefreshHead;
import com.baidu.crm.customui.listview.ScrollListView;
import com.baidu.crm.customui.loading.PageLoadingView;
import com.baidu.newbridge.PageDataCallback;
import com.baidu.newbridge.PageLoadingConfig;
import com.baidu.newbridge.ListDataAdapter;
import com.baidu.newbridge.LoadTask;
import com.baidu.newbridge.OnPageShowStateListener;
import com.baidu.newbridge.OnListAdapterListener;
import com.baidu.newbridge.ListEventListener;
import com.baidu.newbridge.ListDrawables;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.baidu.newbridge.PageListAdapter;
import com.baidu.newbridge.PageData;
import com.baidu.newbridge.OnMaxSizeListener;
import com.baidu.newbridge.ListUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.baidu.newbridge.LoadingConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页刷新ListView<br>
 * 该类处理分页加载时的加载，错误，空页面等
 * 刷新功能使用smartRefreshLayout
 *
 */
public class PageListView extends SmartRefreshLayout {

    /**
     * Footer text that showNotMoreView puts in the list when showAllLoad is true;
     * setDefaultNotMoreMsg replaces it.
     */
    private String defaultNotMoreMsg = "到底了，没有更多内容了";
    /**
     * 默认第一行显示
     */
    private String defaultEmptyMsg1;

    /**
     * 默认第二选显示
     */
    private String defaultEmptyMsg2 = "这里空空如也…";

    /**
     * 空页面按钮显示内容 为空则不显示按钮
     */
    private String emptyBtnText;

    /**
     * scrollListView
     */
    private ScrollListView listView;

    /**
     * 错误页点击的外部回调
     */
    private View.OnClickListener onErrorClickListener;

    /**
     * adapter 扩展，对外暴露
     */
    private OnListAdapterListener onListAdapterListener;

    /**
     * 分页总体显示管理
     */
    private PageLoadingView pageLoadingView;

    /**
     * Builds the list adapter and performs each page request; while it is null, loadData shows the
     * empty view and fails any pending task.
     */
    private PageListAdapter pageListAdapter;
    /**
     * Rows handed to the adapter when it is created; setData fills this list directly only before
     * the adapter exists, and afterwards adds rows through the adapter's insert and append calls.
     */
    private List<Object> dataList = new ArrayList<>();

    /**
     * Stays null until setAdapter runs, usually on the first non-empty page, which is why most
     * methods here check it before use.
     */
    protected ListDataAdapter dataAdapter;
    /**
     * Pages are numbered from 1; loadData and the success callback also compare against the
     * literal 1.
     */
    public static final int FIRST_PAGE = 1;


    /**
     * Set by setLocalData when cached rows are shown; the next load then skips the scroll-to-top
     * and hides a page-1 error, and both callbacks clear it again.
     */
    private boolean isLocal;
    /**
     * Incremented before the request by loadNextPage and by append-top refresh, and lowered again
     * in onFail when the call did not ask for a page reset.
     */
    private int currentPage;
    /**
     * Zero turns off the check that ends paging when the adapter holds fewer rows than one page.
     */
    private int pageSize;
    /**
     * 下一页标识 默认为true
     */
    private boolean nextPage = true;

    /**
     * Set by start so that a later autoStart call does nothing.
     */
    private boolean isStart;
    /**
     * 是否显示loading图
     */
    private boolean showLoading = true;
    /**
     * 是否显示出错的view
     */
    private boolean showError = true;
    /**
     * 是否显示空布局
     */
    private boolean showEmpty = true;
    /**
     * 是否显示加载完毕的提示语
     */
    private boolean showAllLoad = true;
    /**
     * 分页请求成功后是否用返回的页码重置当前页
     */
    private boolean isResetPage = false;

    /**
     * 成功之后是否回置顶
     */
    private boolean isScrollTopOnSuccess = true;


    /**
     * 成功之后是否不滑动
     */
    private boolean isScrollCurOnSuccess = false;

    /**
     * 是否分页追加
     */
    private boolean isAppendTop;

    /**
     * 是否加载更多中
     */
    private boolean isLoading = false;

    /**
     * 是所有数据都已加载完毕
     */
    private boolean isAll;


    /**
     * 是页面分页是否受外界控制,如果为true,控件只提供显示功能,并不会自动加入各种提示View
     */
    private boolean isControlByParent = false;


    /**
     * 是否加载错误时,隐藏第一次加载的loading,显示错误提示
     */
    private boolean hidePageLoading = false;

    /**
     * 是否加载错误时,本地有缓存或者首次加载有数据并出错时显示错误提示
     */
    private boolean notFirstLoadButShowError = false;

    /**
     * 自定义弹窗任务
     */
    private LoadTask loadTask;

    /**
     * 最大数据量 0默认无限制
     */
    private int maxListSize = 0;

    private OnMaxSizeListener onMaxSizeListener;

    /**
     * Kept so that finish views, the animation resource and the finish duration can be forwarded
     * to the header after construction.
     */
    private CustomerRefreshHead customerRefreshHead;

    /**
     * Both constructors run init after the superclass is built, so the header, footer, list and
     * overlay exist before any setter is called.
     */
    public PageListView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PageListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Pull refresh and load-more of the layout are both disabled here; paging to later pages comes
     * from the list's scroll listener rather than the refresh footer.
     */
    private void initRefresh() {
        setEnableRefresh(false);
        setEnableLoadMore(false);
        customerRefreshHead = new CustomerRefreshHead(getContext(), null, 0);
        setRefreshHeader(customerRefreshHead);
        setRefreshFooter(new CustomerRefreshFooter(getContext(), null, 0));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // In append-top mode, a pull with currentPage 2 requests page 3 without resetting,
                // and setData inserts those rows at index 0. Otherwise page 1 is reloaded with
                // isUpdateAll true, so the full-page spinner is not shown over the pull header.
                if (isAppendTop) {
                    currentPage++;
                    loadData(currentPage, false, true);
                } else {
                    loadData(FIRST_PAGE, true, true);
                }

            }
        });
    }

    /**
     * The overlay is added after the list, so it draws above it and covers it while the loading,
     * empty or error state is shown.
     */
    protected void init(Context context) {
        initRefresh();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ScrollListView(context);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSelector(getResources().getDrawable(ListDrawables.list_selector));
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // 滑动到底部时加载下一页
        listView.setListScrollListener(() -> loadNextPage());
        // The footer error retries through loadNextPage, which increments currentPage again after
        // onFail has rolled it back, so the same page is requested.
        listView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        frameLayout.addView(listView);
        pageLoadingView = new PageLoadingView(context);
        pageLoadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A click on the full-page error restarts from page 1 and then notifies the outer
        // listener.
        pageLoadingView.setOnErrorViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
                if (onErrorClickListener != null) {
                    onErrorClickListener.onClick(v);
                }
            }
        });
        frameLayout.addView(pageLoadingView);
        // Making the frame the refresh content means a pull drags both the list and the overlay.
        setRefreshContent(frameLayout);
    }

    /**
     * 返回当前是否正在加载数据
     */
    public boolean isDataLoading() {
        return isLoading;
    }

    /**
     * 是否所有数据都已加载完毕
     */
    public boolean isLoadAll() {
        return isAll;
    }

    /**
     * 分页布局是否处于加载成功状态
     */
    public boolean isPageLoadSuccess() {
        return pageLoadingView.getLoadingState() == 3;
    }

    public int getPageLoadingState() {
        return pageLoadingView.getLoadingState();
    }

    public void setAppendTop(boolean appendTop) {
        isAppendTop = appendTop;
    }

    /**
     * 设置成功后是否回到顶部
     */
    public void setScrollTopOnSuccess(boolean scrollTopOnSuccess) {
        isScrollTopOnSuccess = scrollTopOnSuccess;
    }

    /**
     * 设置成功后保持当前滚动位置
     */
    public void setScrollCurOnSuccess(boolean scrollMiddleOnSuccess) {
        isScrollCurOnSuccess = scrollMiddleOnSuccess;
    }
    /*--------------------------------Public Methods--------------------------------*/

    /**
     * 重置当前页的页数
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * 设置下一页标识
     */
    public void setNextPage(boolean nextPage) {
        // Clearing the flag also removes the footer spinner, and loadNextPage requests nothing
        // more until the flag is set to true again.
        this.nextPage = nextPage;
        if (!nextPage) {
            listView.hideLoading();
        }
    }

    /**
     * 是否有下一页
     */
    public boolean isNextPage() {
        return nextPage;
    }

    /**
     * 是否显示加载Loading图
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * 是否显示加载出错view
     */
    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    /**
     * 是否显示空布局
     */
    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    /**
     * 设置每页加载的数据量
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 是否显示全部加载完毕提示
     */
    public void setShowAllLoad(boolean showAllLoad) {
        this.showAllLoad = showAllLoad;
    }

    /**
     * 是否显示全部加载完毕提示
     */
    public boolean isShowAllLoad() {
        return showAllLoad;
    }

    /**
     * 是否显示loading标识
     */
    public boolean isShowLoading() {
        return showLoading;
    }

    /**
     * 是否显示错误标识
     */
    public boolean isShowError() {
        return showError;
    }

    /**
     * 是否显示空布局标识
     */
    public boolean isShowEmpty() {
        return showEmpty;
    }

    /**
     * 显示自定义的空视图
     */
    public void setCustomEmptyView(View view) {
        pageLoadingView.setCustomEmptyView(view);
    }

    /**
     * 设置全部加载完毕提示语
     */
    public void setDefaultNotMoreMsg(String msg) {
        defaultNotMoreMsg = msg;
    }

    /**
     * 设置空页面显示的内容
     */
    public void setEmpty(String msg1, String msg2) {
        defaultEmptyMsg1 = msg1;
        defaultEmptyMsg2 = msg2;
    }

    /**
     * 设置空页面显示的按钮和点击的回调
     */
    public void setEmptyBtnTextAndClick(String msg, OnClickListener listener) {
        pageLoadingView.setOnEmptyClickListener(listener);
        emptyBtnText = msg;
    }

    /**
     * 往头部添加View
     */
    public void addHeadView(View view) {
        if (listView == null) {
            return;
        }
        listView.addHeaderView(view);
    }

    /**
     * 往脚部添加View
     */
    public void addFootView(View view) {
        if (listView == null) {
            return;
        }
        listView.appendView(view);
    }

    /**
     * 往加载更多之前添加View
     */
    public void addFootViewBeforeLoading(View view) {
        if (listView == null) {
            return;
        }
        listView.prependView(view);
    }

    /**
     * 移除脚部View
     */
    public void removeFootView(View view) {
        if (listView == null) {
            return;
        }
        listView.removeFooterChild(view);
    }

    /**
     * 给下拉刷新头部添加刷新完成时显示的View
     */
    public void addCustomFinishHeadView(View view) {
        if (customerRefreshHead != null) {
            customerRefreshHead.addFinishView(view);
        }
    }

    public void setCustomerRefreshLottieRes(String lottieRes) {
        if (customerRefreshHead != null) {
            customerRefreshHead.setLottieRes(lottieRes);
        }
    }

    public void setFinishDuration(int duration) {
        AbstractClassicsAbstract refreshHead = customerRefreshHead;
        if (refreshHead != null) {
            refreshHead.setFinishDuration(duration);
        }
    }

    public void addPageLoadingCustomAttr(String name, String value) {
        pageLoadingView.putParam(name, value);
    }

    /**
     * 设置OnClickListener
     */
    public void setOnErrorClickListener(OnClickListener onErrorClickListener) {
        this.onErrorClickListener = onErrorClickListener;
    }

    /**
     * adapter的扩展监听
     */
    public void setOnListAdapterListener(OnListAdapterListener onListAdapterListener) {

        this.onListAdapterListener = onListAdapterListener;
    }

    /**
     * ListEventListener
     */
    public void setListEventListener(ListEventListener listEventListener) {
        if (listView == null) {
            return;
        }
        listView.setOnListEventListener(listEventListener);
    }

    /**
     * 添加分页加载请求器
     */
    public void setPageListAdapter(PageListAdapter pageListAdapter) {
        this.pageListAdapter = pageListAdapter;
    }

    /**
     * 设置分页加载和列表展示页面整体的背景色
     */
    public void setPageLoadingViewBg(int pageLoadingViewBg) {
        pageLoadingView.setBackgroundResource(pageLoadingViewBg);
    }

    /**
     * 设置分页加载loading图片
     */
    public void setLoadingImg(int loadingImg) {
        pageLoadingView.setLoadingImg(loadingImg);
    }

    public void setEmptyImage(int topImage, int bottomImage, int bottomMsg) {
        pageLoadingView.setExtraParams(topImage, bottomImage, bottomMsg);
    }

    public void setMaxListSize(int maxListSize) {
        this.maxListSize = maxListSize;
    }

    public void setOnMaxSizeListener(OnMaxSizeListener onMaxSizeListener) {
    }

    /**
     * 设置分页view的显示状态监听
     */
    public void setPageShowStateListener(OnPageShowStateListener listener) {
        pageLoadingView.setOnPageShowStateListener(listener);
    }

    /**
     * 开始加载数据
     */
    public void start() {
        // isStart is set before loading so that autoStart becomes a no-op; isUpdateAll is false
        // here, so the full-page spinner can appear.
        isStart = true;
        loadData(FIRST_PAGE, true, false);
    }

    /**
     * 刷新加载数据
     *
     * @param isAutoRefresh 为true时直接加载第一页，否则触发下拉刷新
     */
    public void autoRefresh(boolean isAutoRefresh) {
        // With true, page 1 is loaded directly as an update-all load with no full-page spinner,
        // and nothing happens if a load is in flight. With false, SmartRefreshLayout runs its
        // animated pull, which ends in the listener registered in initRefresh.
        if (isAutoRefresh) {
            if (!isLoading) {
                loadData(FIRST_PAGE, true, true);
            }
        } else {
            super.autoRefresh();
        }
    }

    /**
     * 自启动加载数据
     */
    public void autoStart() {
        // Blocked only after start has run; autoStart does not set isStart itself, so repeated
        // calls each load page 1.
        if (isStart) {
            return;
        }
        loadData(FIRST_PAGE, true, false);
    }

    /**
     * 加载自定义弹窗loading 任务
     */
    public LoadTask createLoadTask() {
        // Created once and cached. onTaskLoaded reports one result to it and then nulls the field,
        // so the next call to this method builds a new task; its onStart runs start.
        if (loadTask == null) {
            loadTask = new LoadTask() {
                @Override
                public void onStart() {
                    start();
                }
            };
        }
        return loadTask;
    }


    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // The scroll listener can fire many times, and isLoading keeps duplicate requests out. For
        // example, with nextPage true, isAll false, no load running and currentPage 2, page 3 is
        // requested.
        if (nextPage && !isAll && !isLoading) {
            currentPage++;
            loadData(currentPage, false, false);
        }
    }

    /**
     * 显示更多加载完毕提示
     */
    public void showNotMoreView() {
        // isAll is set even when the parent controls display, so loadNextPage stops either way;
        // only the view changes are skipped.
        isAll = true;
        if (!isControlByParent) {
            pageLoadingView.hide();
            if (showAllLoad) {
                listView.showMessage(defaultNotMoreMsg);
            } else {
                listView.hideLoading();
            }
        }
    }

    /**
     * 显示空view 不影响其他处理
     */
    public void showEmptyViewOnly() {
        // Goes through the page-1 branch, which also marks the list as fully loaded.
        showEmptyView(FIRST_PAGE);
    }

    /**
     * 展示分页view，loading图
     */
    public void showPageLoadingView() {
        // The list is set to GONE rather than INVISIBLE while the overlay spinner shows, and the
        // whole layout is made visible.
        pageLoadingView.showLoading();
        listView.hideLoading();
        listView.setVisibility(GONE);
        this.setVisibility(VISIBLE);
    }

    /**
     * 展示scrollListView的loading
     */
    public void showLoadingView() {
        listView.showLoading();
    }

    /**
     * 隐藏scrollListView的底部loading
     */
    public void hindBottomLoading() {
        listView.hideLoading();
    }

    /**
     * 设置底部加载样式
     */
    public void setViewLoadStyle(int imageColor) {
        listView.setViewLoadStyle(imageColor);
    }

    public void setPageLoadingViewConfig(PageLoadingConfig config) {
        pageLoadingView.setCurrentConfig(config);
    }

    /**
     * 设置底部加载列表的样式
     */
    public void setLoadingConfig(LoadingConfig config) {
        listView.setCurrentConfig(config);
    }

    /**
     * 返回分页布局的样式
     */
    public PageLoadingConfig getPageLoadingViewConfig() {
        return pageLoadingView.getCopyConfig();
    }

    /**
     * 返回底部加载列表的样式
     */
    public LoadingConfig getLoadingConfig() {
        return listView.getCopyConfig();
    }

    /**
     * 隐藏分页布局
     */
    public void setPageLoadingViewGone() {
        pageLoadingView.hide();
    }


    /**
     * Runs once per load outcome, including the early exits in loadData; with no task, there is
     * nothing to report.
     */
    private void onTaskLoaded(boolean isSucess, String msg) {
        if (loadTask == null) {
            return;
        }
        if (isSucess) {
            loadTask.onSuccess();
        } else {
            loadTask.onFail(msg);
        }
        loadTask = null;
    }

    private void setData(PageData pageData, int curPage, boolean isUpdateAll) {
        // Page 1 replaces the collected rows; any later page adds to them.
        if (curPage == FIRST_PAGE) {
            dataList.clear();
        }
        // The first non-empty page goes straight into dataList, and the adapter is then built
        // around that list.
        if (dataAdapter == null) {
            dataList.addAll(pageData.getPageDataList());
            setAdapter();
        } else {
            // Append-top refresh puts the fetched rows before the current ones; selecting 0 brings
            // them into view.
            if (isAppendTop && isUpdateAll) {
                dataAdapter.insertData(pageData.getPageDataList(), 0);
                if (isScrollTopOnSuccess) {
                    listView.setSelection(0);
                }
            } else {
                //滚动的位置，用于显示后，恢复之前的
                int lastIndex = 0;
                //第一个可见View的顶部偏移
                int reservedHeight = 0;
                // Records the first visible position and its top offset before appending. For
                // example, position 12 with top -30 is restored so that row 12 again sits 30 px
                // above the list's top edge.
                if (isScrollCurOnSuccess && listView.getChildCount() > 0) {
                    lastIndex = listView.getFirstVisiblePosition();
                    View firstVisibleItemView = listView.getChildAt(0);
                    reservedHeight = 0;
                    if (firstVisibleItemView != null) {
                        reservedHeight = (firstVisibleItemView.getTop());
                    }
                }
                dataAdapter.appendData(pageData.getPageDataList());
                if (isScrollCurOnSuccess
                        && dataAdapter.getCount() > 0
                        && lastIndex < dataAdapter.getCount()) {
                    int finalLastIndex = lastIndex;
                    int finalReservedHeight = reservedHeight;
                    // The restore waits for the pre-draw after the appended data is laid out. The
                    // listener removes itself so it runs once, and returning false cancels this
                    // frame so the list draws at the restored position.
                    listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            listView.getViewTreeObserver().removeOnPreDrawListener(this);
                            try {
                                listView.setSelectionFromTop(finalLastIndex, finalReservedHeight);
                            } catch (Exception e) {

                            }
                            return false;
                        }
                    });
                }
            }
        }
        if (maxListSize != 0) {
            dataAdapter.getCount();
        }
    }

    /**
     * Called when a response has no rows; any such response marks the list as fully loaded.
     */
    private void showEmptyView(int curPage) {
        isAll = true;

        if (curPage == FIRST_PAGE) {
            if (!isControlByParent) {
                // With showEmpty, the list is hidden and the overlay shows the empty page.
                // Otherwise the list is left visible with no rows and no spinner, using a cleared
                // adapter or a new one built on the empty dataList, and the overlay is hidden.
                if (showEmpty) {
                    listView.setVisibility(INVISIBLE);
                } else {
                    if (dataAdapter != null) {
                        dataAdapter.clearData();
                        listView.setVisibility(VISIBLE);
                        listView.hideLoading();
                    } else {
                        setAdapter();
                        listView.setVisibility(VISIBLE);
                        listView.hideLoading();
                    }
                }
                showEmptyView();
            }

        } else {
            // An empty later page means the end was reached, so the end-of-list footer is shown.
            if (!isControlByParent) {
                showNotMoreView();
            }

        }
    }

    public ScrollListView getListView() {
        return listView;
    }

    /**
     * Needs pageListAdapter to be set and replaces any earlier adapter. The wrapper listener
     * switches to the empty or success view whenever the adapter's row count changes between zero
     * and non-zero, then forwards both events to the outer listener.
     */
    public void setAdapter() {
        dataAdapter = pageListAdapter.createAdapter(dataList);
        if (dataAdapter != null) {
            dataAdapter.setAdapterListener(new OnListAdapterListener() {
                @Override
                public void onItemClick(Object data, View clickView, int type) {
                    if (onListAdapterListener != null) {
                        onListAdapterListener.onItemClick(data, clickView, type);
                    }
                }

                @Override
                public void onDataChanged(List<?> list) {
                    if (dataAdapter.getCount() == 0) {
                        showEmptyView();
                    } else {
                        showSuccessView();
                    }
                    if (onListAdapterListener != null) {
                        onListAdapterListener.onDataChanged(list);
                    }
                }

            });
            listView.setAdapter(dataAdapter);
        }
    }

    /**
     * 设置是否在父类中控制显示空白提示
     */
    public void setControlByParent(boolean controlByParent) {
        isControlByParent = controlByParent;
    }

    /**
     * 设置是否加载错误时隐藏第一次loading,显示底部错误提示
     */
    public void setHidePageLoading(boolean hidePageLoading) {
        this.hidePageLoading = hidePageLoading;
    }

    /**
     * 设置是否加载错误时,本地有缓存或者首次加载有数据并出错时显示错误提示，显示顶部错误提示并替换列表
     */
    public void setNotFirstLoadButShowError(boolean notFirstLoadButShowError) {
        this.notFirstLoadButShowError = notFirstLoadButShowError;
    }

    /**
     * 显示加载错误
     */
    private void showError(int curPage, String... messages) {
        // On page 1 with hidePageLoading, the error appears as a clickable footer in the list.
        if (curPage == FIRST_PAGE) {
            if (hidePageLoading) {
                listView.setVisibility(View.VISIBLE);
                pageLoadingView.hide();
                if (showError) {
                    listView.showError("点击加载更多");
                }
            } else {
                // If rows are already shown, notFirstLoadButShowError swaps the list for the
                // overlay error; otherwise the old rows stay visible with no error.
                if (dataAdapter != null && dataAdapter.getCount() != 0) {
                    if (notFirstLoadButShowError) {
                        pageLoadingView.showErrorMessages(messages);
                        listView.setVisibility(GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no rows, the list is hidden, and the overlay error appears if either
                    // error flag is on; if neither is, the overlay keeps whatever state it had.
                    listView.setVisibility(INVISIBLE);
                    if (showError || notFirstLoadButShowError) {
                        pageLoadingView.showErrorMessages(messages);
                    }
                }
            }
        } else {
            // A failed later page keeps the loaded rows and offers a retry in the footer, as long
            // as showError is on.
            pageLoadingView.hide();
            if (showError) {
                listView.showError("点击加载更多");
            }

        }
    }

    /**
     * Shows the full-page error regardless of the showError and control flags.
     */
    public void showError(String message) {
        listView.setVisibility(GONE);
        pageLoadingView.showError(message);
        this.setVisibility(VISIBLE);
    }

    /**
     * 展示列表成功视图
     */
    public void showSuccessView() {
        // When the parent controls display, only this layout's visibility changes; otherwise the
        // list appears, the overlay hides, and the footer spinner style depends on showLoading.
        if (!isControlByParent) {
            listView.setVisibility(View.VISIBLE);
            pageLoadingView.hide();
            if (showLoading) {
                listView.refreshLoadingStyle();
            } else {
                listView.hideLoading();
            }
        }
        this.setVisibility(VISIBLE);
    }

    /**
     * 展示空页面
     */
    public void showEmptyView() {
        // Uses the texts from setEmpty and the button text from setEmptyBtnTextAndClick; with
        // showEmpty off, the overlay is simply hidden.
        if (showEmpty) {
            pageLoadingView.showEmptyDetailed(defaultEmptyMsg1, defaultEmptyMsg2, emptyBtnText);
        } else {
            pageLoadingView.hide();
        }
    }

    /**
     * Does nothing before the adapter exists, and leaves currentPage, isAll and nextPage as they
     * are.
     */
    public void cleanData() {
        if (dataAdapter != null) {
            dataAdapter.clearData();
        }
    }

    public void hidePageLoadingView() {
        listView.setVisibility(View.VISIBLE);
        pageLoadingView.hide();
        this.setVisibility(VISIBLE);
    }

    /**
     * 设置本地数据
     */
    public void setLocalData(PageData pageData) {
        // A null or empty page is ignored, so isLocal is only set when cached rows are actually
        // displayed, and they are treated as page 1.
        if (pageData == null || ListUtil.isEmpty(pageData.getPageDataList())) {
            return;
        }
        isLocal = true;
        showSuccessView();
        setData(pageData, FIRST_PAGE, false);
    }

    /**
     * 加载显示页面
     *
     * @param curPage 当前页码
     */
    public void loadData(final int curPage, boolean isResetPage, final boolean isUpdateAll) {
        // Page 1 clears isAll so paging can resume. For a later page with maxListSize 50 and 50
        // rows held, the request is refused and the task fails with no message, before isLoading
        // is set.
        if (curPage == 1) {
            isAll = false;
        } else {
            if (maxListSize != 0) {
                if (dataAdapter != null && dataAdapter.getCount() >= maxListSize) {
                    onTaskLoaded(false, null);
                    return;
                }
            }

        }
        currentPage = curPage;
        // With no request source, the empty view is shown at once and the pending task fails.
        if (pageListAdapter == null) {
            listView.setVisibility(INVISIBLE);
            showEmptyView();
            onTaskLoaded(false, null);
            return;
        }
        // A normal first load shows the full-page spinner, or the footer spinner with
        // hidePageLoading. A later page shows the footer spinner. With notFirstLoadButShowError,
        // the full-page spinner appears only when no rows are visible. Refreshes and loads with
        // showLoading off hide the footer spinner.
        if (curPage == FIRST_PAGE && showLoading && !isUpdateAll && !notFirstLoadButShowError) {
            if (hidePageLoading) {
                pageLoadingView.hide();
                listView.showLoading();
                this.setVisibility(VISIBLE);
            } else {
                pageLoadingView.showLoading();
                listView.hideLoading();
                this.setVisibility(VISIBLE);
            }
        } else if (showLoading && !isUpdateAll && !notFirstLoadButShowError) {
            listView.showLoading();
            this.setVisibility(VISIBLE);
        } else if (notFirstLoadButShowError) {
            if (dataAdapter == null || dataAdapter.getCount() == 0 || listView.getVisibility() != VISIBLE) {
                pageLoadingView.showLoading();
                listView.hideLoading();
                this.setVisibility(VISIBLE);
            } else {
                listView.hideLoading();
            }
        } else {
            listView.hideLoading();
        }

        // Set just before the request and cleared in both callbacks; loadNextPage and
        // autoRefresh(true) check it, but start does not.
        isLoading = true;
        pageListAdapter.loadPageData(curPage, new PageDataCallback() {
            @Override
            public void onSuccess(PageData pageData) {
                // Stops the pull header animation on every result, including loads that did not
                // come from a pull.
                finishRefresh();
                isLoading = false;
                // A null page is handled as a failure with code -1, so the page rollback and the
                // error display still apply.
                if (pageData == null) {
                    onFail(-1, "服务异常");
                    return;
                }
                // Reads the field, not the parameter of the same name; a non-zero page number from
                // the response then replaces currentPage.
                if (pageData.getCurrentPage() != 0 && PageListView.this.isResetPage) {
                    currentPage = pageData.getCurrentPage();
                }
                // An empty page 1 shows the empty state, and an empty later page shows the end of
                // the list.
                if (ListUtil.isEmpty(pageData.getPageDataList())) {
                    showEmptyView(curPage);
                } else {
                    showSuccessView();
                    setData(pageData, curPage, isUpdateAll);
                    // Rows already shown from the local cache keep their scroll position on the
                    // first server page.
                    if (curPage == 1 && !isLocal && isScrollTopOnSuccess) {
                        listView.setSelection(0);
                    }
                    //判断是否已经加载全部数据
                    if (dataAdapter != null) {
                        // The end is reached when the reported total is at most the rows held, for
                        // example a total of 45 with 45 rows, or when the page says all data is
                        // loaded. It is also reached when the rows held are fewer than pageSize,
                        // for example 15 rows with a page size of 20.
                        if ((pageData.getAllListCount() != 0 && pageData.getAllListCount() <= dataAdapter.getCount())
                                || pageData.isPageLoadAll()) {
                            showNotMoreView();
                        } else if (pageSize != 0 && dataAdapter.getCount() < pageSize) {
                            showNotMoreView();
                        }
                    }
                }
                // Local mode affects only the first response after setLocalData.
                isLocal = false;
                onTaskLoaded(true, null);
            }

            @Override
            public void onFail(int code, String... msg) {
                finishRefresh();
                // This is the parameter. Next-page loads pass false, so if page 3 fails,
                // currentPage goes back to 2 and a retry asks for page 3 again; page-1 loads pass
                // true and leave it unchanged.
                if (!isResetPage) {
                    if (currentPage > FIRST_PAGE) {
                        currentPage--;
                    }
                }
                isLoading = false;
                // The error is hidden only for a page-1 failure while cached local rows are shown,
                // unless notFirstLoadButShowError asks for it.
                if (!isLocal || curPage != FIRST_PAGE || notFirstLoadButShowError) {
                    showError(curPage, msg);
                }
                isLocal = false;
                // The task gets the first message from the callback, or the default text when
                // there is none.
                onTaskLoaded(false, msg != null && msg.length > 0 ? msg[0] : "服务异常");
            }
        });
    }

}
