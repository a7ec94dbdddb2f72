/*
 * Only getPageDataList must be implemented; a source without paging metadata relies on the three
 * defaults.
 */
package com.baidu.newbridge;

import java.util.List;

/**
 * 一页列表数据，分页信息没有时取默认值
 */
public interface PageData<T> {

    List<T> getPageDataList();

    /**
     * 服务端返回的页码，0表示未返回
     */
    default int getCurrentPage() {
        return 0;
    }

    /**
     * 数据总条数，0表示未知
     */
    default int getAllListCount() {
        return 0;
    }

    /**
     * 是否已加载全部
     */
    default boolean isPageLoadAll() {
        return false;
    }
}
