package com.baidu.newbridge;

import java.util.List;

/**
 * 分页列表的数据源：创建列表adapter并按页请求数据
 */
public interface PageListAdapter<T> {

    /**
     * @param list 列表持有的数据，adapter直接使用该list
     */
    ListDataAdapter<T> createAdapter(List<T> list);

    /**
     * 请求第page页(从1开始)，结果通过callback返回
     */
    void loadPageData(int page, PageDataCallback callback);
}
