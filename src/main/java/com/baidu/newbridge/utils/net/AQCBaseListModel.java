/*
 * Lets any paged reply serve as the page of a paged list, with the page's items being whatever the
 * subclass returns from getList.
 */
package com.baidu.newbridge.utils.net;

import com.baidu.newbridge.PageData;
import com.baidu.newbridge.utils.KeepAttr;

import java.util.List;

/**
 * Base of the paged list replies: subclasses expose their item list through getList, which is
 * also the page a paged list view shows.
 */
public abstract class AQCBaseListModel<T> implements PageData<T>, KeepAttr {

    public abstract List<T> getList();

    @Override
    public List<T> getPageDataList() {
        return getList();
    }
}
