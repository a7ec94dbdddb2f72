/*
 * Holds the settings and current value of one form row and turns that value into JSON for caching
 * and for saving. Values come in through setSaveAndDisplayMapValue as two lists of key/value maps,
 * one to save and one to display; the save maps are first cut down to the keys in the save rule,
 * and the row's layout is bound again once its view exists. getRowSaveData and getRowCacheData
 * walk the save list and build one JSON object per map, where a "form" key supplies that map's
 * whole object. The cache variant also pairs save map i with display text i, built by
 * getDisplayMapValue, under "showValue". The remaining members are plain accessors and tests of
 * the component type.
 */
package com.baidu.crm.customui.formmanager.manager;

import com.baidu.newbridge.CopyException;
import com.baidu.newbridge.FormBusinessProductListener;
import com.baidu.newbridge.FormLayout;
import com.baidu.newbridge.FormUiToastListener;
import com.baidu.newbridge.LayoutProviderStyle;
import com.baidu.newbridge.MapUtils;
import com.baidu.newbridge.NextFormPageCache;
import com.baidu.newbridge.RowPlaceInfo;
import com.baidu.newbridge.RowValidator;
import com.baidu.newbridge.SuggestMainStructure;
import com.baidu.newbridge.SuggestViewStructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormRow implements Serializable {

    /**
     * Follows every display value in getDisplayMapValue and is then cut from the end of the joined
     * text, so the values "A" and "B" become "A, B".
     */
    private static final String PARSE_SEPARATOR_DISPLAY_VALUE = ", ";

    //fromMap中定义的key
    public static final String KEY_MAP_FORM = "form";
    //定义保存Map对象key字段
    public static final String TEMP_SAVE_KEY = "SAVE";
    //定义显示Map对象key字段
    public static final String TEMP_DISPLAY_KEY = "DISPLAY";

    private int rowId;
    private String mPrefix;
    private String mSuffix;

    private Object result;
    private String rowKey;

    private String constraint;
    private String constraintFailedToast;
    private boolean enabled;
    private String hint;
    private String label;
    private ComponentType componentType;
    private String mStyle;

    private boolean mIsEssential;

    /**
     * Set only through setLayout, which refuses any layout that is not Serializable.
     * setSaveAndDisplayMapValue and setRowPlaceInfo push changes to it.
     */
    private FormLayout layout;
    private float order;
    private String addItemTargetTag;
    private boolean visible;

    private LayoutProviderStyle mLayoutProviderStyle;

    //本地缓存saveMap的值Map(可能是一条也可能多条)
    private List<Map<String, Object>> nativeSaveList = new ArrayList<>();
    /**
     * Both value lists start empty, and setSaveAndDisplayMapValue replaces them with new empty
     * lists rather than null. Entry i of the display list is paired with save map i when
     * getRowCacheData builds "showValue".
     */
    private List<Map<String, Object>> nativeDisplayList = new ArrayList<>();

    //产品类型分级
    private EventListenerType mEventListenerType;

    //表单配置文件内定义的保存Map key列表
    private List<String> mSaveRule;
    //表单配置文件内定义的显示Map key列表
    private List<String> mDisplayRule;

    //表单联动使用,被效验的组件名称
    private List<String> mEffectedTags;

    // 请求参数key
    private String mParamNames;
    private String mRequestUrl;
    //补充内容
    private String mSearchHint;


    //suggest类型联动表单
    private SuggestViewStructure mSuggestViewStructure;
    private String mSuggestUiRule;

    //悬浮框 提示
    private String mTipValue;

    //缓存跳转子表单的值
    private NextFormPageCache cacheNextFormPageValue;

    //选中model列表
    private List<Object> mSelectReferenceModels;

    //表单位置信息
    private RowPlaceInfo mRowPlaceInfo;

    //行值发生变更监听事件
    private RowValueChangeListener mRowValueChangeListener;

    //表单message提示逻辑
    private FormUiToastListener mFormUiToastListener;

    //产品信息相关联动
    private FormBusinessProductListener mFormBusinessProductListener;

    /**
     * 清除指定value监听事件
     */
    private ClearValueListener mClearAppointRowValueListener;

    //表单校验对象
    private List<RowValidator> mRowValidators;

    public Object getResult() {
        return result;
    }

    public float getOrder() {
        return order;
    }

    /**
     * 返回缓存table的值类型Object
     */
    public Object getRowCacheData() {
        // Builds one JSON object per save map, in list order, and returns them in a JSONArray; an
        // empty save list gives an empty array. For example, save [{id=5}] with display [{name=A}]
        // gives [{"id":5,"showValue":["A"]}].
        JSONArray array = new JSONArray();
        if (nativeSaveList != null && nativeSaveList.size() > 0) {
            for (int i = 0; i < nativeSaveList.size(); i++) {
                Map<String, Object> rowSaveMapValue = nativeSaveList.get(i);
                JSONObject tempObject = new JSONObject();
                // Keys are visited in the map's own iteration order, which matters for the form
                // key below.
                for (Map.Entry<String, Object> entry : rowSaveMapValue.entrySet()) {
                    String key = entry.getKey();
                    Object temp = entry.getValue();
                    //处理跳转下一页, 使用缓存的子表单内容
                    if (KEY_MAP_FORM.equals(key)) {
                        try {
                            // Without a cached sub-form, the form key is skipped, and the map's
                            // other keys still go into the object.
                            if (cacheNextFormPageValue == null) {
                                continue;
                            }
                            // Replaces the object built so far with the cached sub-form JSON. Keys
                            // already put for this map are lost, while keys visited after form are
                            // added on top of it.
                            tempObject = new JSONObject(cacheNextFormPageValue.getCacheData());
                            // getDisplayMapValue is rebuilt on each call. showValue is a
                            // one-element array holding display text i, or an empty array when
                            // there are fewer display strings than save maps.
                            tempObject.put("showValue", convertListToJsonArray(getDisplayMapValue(), i));
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        // Each ordinary key is copied as it is, and showValue is written again
                        // with the same value each time. A JSONException only skips that key.
                        tempObject.put(key, temp);
                        // 记录展示值
                        tempObject.put("showValue", convertListToJsonArray(getDisplayMapValue(), i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // One object is added for every save map, even when all of its keys were skipped,
                // so the array is as long as the save list.
                array.put(tempObject);
            }
        }
        return array;
    }

    /**
     * Wraps the item at index in a JSONArray, or returns an empty array when the list is null or
     * has no item at that index.
     */
    private JSONArray convertListToJsonArray(List<String> list, int index) {
        JSONArray array = new JSONArray();
        if (list != null && list.size() > index) {
            array.put(list.get(index));
        }
        return array;
    }


    /**
     * 返回保存请求使用的Object
     */
    public Object getRowSaveData() {
        // Works like getRowCacheData but adds no showValue and ignores the sub-form cache: the
        // form key's own value becomes the object for that map.
        JSONArray array = new JSONArray();
        if (nativeSaveList != null && nativeSaveList.size() > 0) {
            for (int i = 0; i < nativeSaveList.size(); i++) {
                Map<String, Object> rowSaveMapValue = nativeSaveList.get(i);
                JSONObject tempObject = new JSONObject();
                for (Map.Entry<String, Object> entry : rowSaveMapValue.entrySet()) {
                    String key = entry.getKey();
                    Object temp = entry.getValue();
                    //处理跳转下一页的内容,字符串需要解析成Json格式
                    if (KEY_MAP_FORM.equals(key)) {
                        try {
                            // A string is parsed into a new JSONObject. Invalid JSON is logged and
                            // leaves the object as it was.
                            if (temp instanceof String) {
                                tempObject = new JSONObject(temp.toString());
                                continue;
                            }
                            // Any other value is cast. A value of another type throws
                            // ClassCastException, which is logged, and the object built so far is
                            // kept.
                            tempObject = (JSONObject) temp;
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        tempObject.put(key, temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // As in getRowCacheData, the array always holds exactly one object per save map.
                array.put(tempObject);
            }
        }
        return array;
    }

    /**
     * 返回native保存的Map值对象
     * 将对象分解为SAVE和DISPLAY两个列表
     */
    protected Map<String, List<Map<String, Object>>> getRowSaveDisplayData() {
        // Returns the row's own two lists under SAVE and DISPLAY, not copies, so a caller's
        // changes to them reach this row.
        Map<String, List<Map<String, Object>>> saveDisplayData = new HashMap<>();
        saveDisplayData.put(TEMP_SAVE_KEY, nativeSaveList);
        saveDisplayData.put(TEMP_DISPLAY_KEY, nativeDisplayList);
        return saveDisplayData;
    }

    public int getRowId() {
        return rowId;
    }

    public String getRowKey() {
        return rowKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public List<RowValidator> getRowValidators() {
        return mRowValidators;
    }

    public String getConstraint() {
        return constraint;
    }

    public String getConstraintFailedToast() {
        return constraintFailedToast;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public boolean isEssential() {
        return mIsEssential;
    }


    public FormBusinessProductListener getmFormBusinessProductListener() {
        return null;
    }

    public FormUiToastListener getmFormUiToastListener() {
        return null;
    }

    public ClearValueListener getClearAppointRowValueListener() {
        return null;
    }

    public boolean isTextAreaRow() {
        return componentType == ComponentType.TEXT_AREA;
    }


    public EventListenerType getEventListenerType() {
        return mEventListenerType;
    }

    public String getParamNames() {
        return mParamNames;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    public NextFormPageCache getCacheNextFormPageValue() {
        return cacheNextFormPageValue;
    }

    public RowPlaceInfo getRowPlaceInfo() {
        return mRowPlaceInfo;
    }

    public boolean isDateMinuteRow() {
        return componentType == ComponentType.DATETIME_MINUTE;
    }

    public boolean isDateRow() {
        return componentType == ComponentType.DATE;
    }

    public boolean isNextButtonRow() {
        return componentType == ComponentType.NEXT_BUTTON;
    }

    /**
     * 设置存储Map和显示Map
     * 移除不必要的key
     *
     * @param saveMap
     * @param displayMap
     */
    public void setSaveAndDisplayMapValue(List<Map<String, Object>> saveMap, List<Map<String, Object>> displayMap) {
        // Removes keys missing from the save rule from each save map in place, through the
        // iterator so the map can change while it is walked. A null or empty rule keeps every key,
        // and the caller's maps are changed too.
        if (saveMap != null && saveMap.size() > 0) {
            //移除不需要的key
            for (int i = 0; i < saveMap.size(); i++) {
                Map<String, Object> temp = saveMap.get(i);
                for (Iterator<Map.Entry<String, Object>> it = temp.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> entry = it.next();
                    String key = entry.getKey();

                    if (mSaveRule != null && mSaveRule.size() > 0 && !mSaveRule.contains(key)) {

                        it.remove();
                    }
                    //检测是否为可复制
                    Object itemValue = entry.getValue();
                    // A value that is not Serializable, null included, only causes a logged
                    // CopyException; the value stays in the map.
                    if (!(itemValue instanceof Serializable)) {
                        try {
                            throw new CopyException("map value的值请实现Serializable接口, 用于对象copy");
                        } catch (CopyException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Stores the caller's list itself. A null or empty list resets the row to a new empty
            // list.
            this.nativeSaveList = saveMap;
        } else {
            nativeSaveList = new ArrayList<>();
        }
        // The display list is stored as given, with no key filtering. After both lists are set, a
        // layout whose view is already initialised is bound to this row again so it shows the new
        // data.
        if (displayMap != null && displayMap.size() > 0) {
            this.nativeDisplayList = displayMap;
        } else {
            nativeDisplayList = new ArrayList<>();
        }
        //检测是否已经初始化
        if (layout != null && layout.getInitViewFlag()) {
            //绑定数据
            layout.bindData(this);
        }
    }

    /**
     * 返回单个单值的Saver
     */
    public Map<String, Object> getSaveObjectSingle() {
        // Returns MapUtils.copyMap of the only save map. With zero, two or more maps the result is
        // a new empty map; for example, a row holding two values gives {}.
        Map<String, Object> singleObject = new HashMap<>();
        if (nativeSaveList != null && nativeSaveList.size() == 1) {
            return MapUtils.copyMap(nativeSaveList.get(0));
        }
        return singleObject;
    }

    /**
     * 返回多值列表Save
     */
    public List<Map<String, Object>> getSaveObjecMultiple() {
        // Returns MapUtils.copyList of the save maps, or a new empty list when there are none.
        List<Map<String, Object>> multipleObject = new ArrayList<>();
        if (nativeSaveList != null && nativeSaveList.size() > 0) {
            return MapUtils.copyList(nativeSaveList);
        }
        return multipleObject;
    }

    public boolean hasSaveValue() {
        // True once any save map is stored, even if that map is empty.
        if (nativeSaveList != null && nativeSaveList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 显示浮层中的标签
     */
    public List<String> getDisplayMapValue() {
        // Joins each display map's values, in iteration order, with ", " into one string per map.
        // For {a=x, b=y} the builder holds "x, y, " (6 chars); trim drops the last space, and
        // substring(0, 6 - 2) leaves "x, y".
        List<String> displayValueList = new ArrayList<>();
        if (nativeDisplayList == null || nativeDisplayList.size() <= 0) {
            return displayValueList;
        }
        for (int i = 0; i < nativeDisplayList.size(); i++) {
            Map<String, Object> displayRowValue = nativeDisplayList.get(i);
            StringBuilder temp = new StringBuilder();
            for (Map.Entry<String, Object> entry : displayRowValue.entrySet()) {
                // Every display value must be non-null, because toString is called on it.
                temp.append(entry.getValue().toString());
                temp.append(PARSE_SEPARATOR_DISPLAY_VALUE);
            }
            // An empty map leaves the builder empty and fails this test, so it adds no string to
            // the list.
            if (temp.toString().endsWith(PARSE_SEPARATOR_DISPLAY_VALUE)) {
                displayValueList.add(temp.toString().trim().substring(0, temp.length() - PARSE_SEPARATOR_DISPLAY_VALUE.length()));
            }
        }
        return displayValueList;
    }

    public List<Map<String, Object>> getDisplayMap() {
        List<Map<String, Object>> object = new ArrayList<>();
        if (nativeDisplayList != null && nativeDisplayList.size() > 0) {
            // Returns MapUtils.copyList of the display maps, or a new empty list when there are
            // none.
            return MapUtils.copyList(nativeDisplayList);
        }
        return object;
    }

    public String getAddItemTargetTag() {
        return addItemTargetTag;
    }

    public void setAddItemTargetTag(String addItemTargetTag) {
        this.addItemTargetTag = addItemTargetTag;
    }

    public FormLayout getLayout() {
        return layout;
    }

    public LayoutProviderStyle getLayoutProviderStyle() {
        return null;
    }

    public boolean isAddItemRow() {
        return componentType == ComponentType.ADD_ITEM;
    }

    public boolean isRadioExpandRow() {
        return componentType == ComponentType.RADIO_EXPAND;
    }

    /**
     * 是否 单个单字段 模式
     * 单个suggest匹配模式(带联动)
     */
    public boolean isSuggestRow() {
        return componentType == ComponentType.SUGGEST;
    }

    /**
     * 是否为下拉展开模式
     */
    public boolean isUnfoldSelectRow() {
        return componentType == ComponentType.SELECT_UNFOLD;
    }

    /**
     * 是否为suggest多选列表模式
     */
    public boolean isMultiSuggest() {
        return componentType == ComponentType.SUGGEST_MULTILABEL;
    }

    public boolean isCommitButtonRow() {
        return componentType == ComponentType.COMMIT_BUTTON;
    }

    public boolean isSelectRow() {
        return componentType == ComponentType.SELECT;
    }

    public boolean isSwitchRow() {
        return componentType == ComponentType.SWITCH;
    }

    public boolean isProductRow() {
        return componentType == ComponentType.PRODUCT;
    }

    public boolean isToggleRow() {
        return componentType == ComponentType.TOGGLE;
    }


    /**
     * 是否为产品分类组件
     */
    public boolean isProductTypeRow() {
        return componentType == ComponentType.PRODUCT_TYPE;
    }


    public String getPrefix() {
        return mPrefix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public List<String> getDisplayRuleKey() {
        // Returns the stored rule list itself when it has entries and otherwise a new empty list,
        // so the result is never null; getSaveRuleKey follows the same rule.
        if (mDisplayRule != null && mDisplayRule.size() > 0) {
            return mDisplayRule;
        } else {
            return new ArrayList<>();
        }
    }

    public List<String> getSaveRuleKey() {
        if (mSaveRule != null && mSaveRule.size() > 0) {
            return mSaveRule;
        } else {
            return new ArrayList<>();
        }
    }

    public List<String> getEffectedTags() {
        return mEffectedTags;
    }

    public String getSearchHint() {
        return mSearchHint;
    }

    public String getStyle() {
        return mStyle;
    }

    public SuggestViewStructure getSuggestViewStructure() {
        return mSuggestViewStructure;
    }

    public String getSuggestUiRule() {
        return mSuggestUiRule;
    }

    public boolean isFormRow() {
        // True only when a suggest structure is set and its main structure is FORM;
        // isFormMultipleRow makes the same test for FORM_MULTIPLE.
        if (getSuggestViewStructure() != null &&
                getSuggestViewStructure().getSuggestMainStructure() == SuggestMainStructure.FORM) {
            return true;
        }
        return false;
    }

    public boolean isFormMultipleRow() {
        if (getSuggestViewStructure() != null &&
                getSuggestViewStructure().getSuggestMainStructure() == SuggestMainStructure.FORM_MULTIPLE) {
            return true;
        }
        return false;
    }

    public List<Object> getSelectReferenceModels() {
        return mSelectReferenceModels;
    }

    public String getmTipValue() {
        return mTipValue;
    }

    protected void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    protected void setRowId(int rowId) {
        this.rowId = rowId;
    }

    /**
     * 设置选中model
     *
     * @param selectedReferenceModels
     */
    protected void setSelectReferenceModels(List<Object> selectedReferenceModels) {
        this.mSelectReferenceModels = selectedReferenceModels;
    }

    /**
     * 设置是否是必须项
     *
     * @param essential
     */
    protected void setEssential(boolean essential) {
        this.mIsEssential = essential;
    }


    /**
     * 设置输入框提示格式
     *
     * @param style
     */
    public void setLayoutProviderStyle(LayoutProviderStyle style) {

    }

    /**
     * 设置行值变更监听事件
     *
     * @param listener
     */
    public void setRowValueChangeListener(final RowValueChangeListener listener) {

    }

    /**
     * 设置悬浮框提示
     *
     * @param messageValue
     */
    public void setmTipValue(String messageValue) {
        this.mTipValue = messageValue;
    }

    /**
     * getRowCacheData reads this cache as the object for a form key; while it is null, that key is
     * skipped.
     */
    public void setCacheNextFormPageValue(NextFormPageCache cacheNextFormPageValue) {
        this.cacheNextFormPageValue = cacheNextFormPageValue;
    }

    public void setRowPlaceInfo(RowPlaceInfo rowPlaceInfo) {
        this.mRowPlaceInfo = rowPlaceInfo;
        // Also passes the new place info to the bound layout, when there is one.
        if (getLayout() != null) {
            getLayout().updateRowPlaceInfo(mRowPlaceInfo);
        }
    }

    /**
     * 设置保存Map key列表
     *
     * @param saveRule
     */
    public void setSaveRule(List<String> saveRule) {
        // Takes effect at the next setSaveAndDisplayMapValue call; maps already stored are not
        // filtered again.
        this.mSaveRule = saveRule;
    }

    public void setDisplayRule(List<String> displayRule) {
        this.mDisplayRule = displayRule;
    }


    protected void setEventListenerType(EventListenerType eventListenerType) {
        this.mEventListenerType = eventListenerType;
    }

    protected void setParamNames(String paramNames) {
        this.mParamNames = paramNames;
    }

    protected void setRequestUrl(String requestUrl) {
        this.mRequestUrl = requestUrl;
    }

    protected void setSuggestViewStructure(SuggestViewStructure suggestViewStructure) {
        this.mSuggestViewStructure = suggestViewStructure;
    }

    protected void setSuggestUiRule(String suggestUiRule) {
        this.mSuggestUiRule = suggestUiRule;
    }

    public void setRowValidators(List<RowValidator> rowValidators) throws CopyException {
        // Every validator must be Serializable. The first one that is not throws CopyException,
        // and the previous list stays in place. A null or empty list is stored without checks.
        if (rowValidators != null && rowValidators.size() > 0) {
            for (RowValidator rowValidator : rowValidators) {
                if (!(rowValidator instanceof Serializable)) {
                    throw new CopyException("请实现Serializable接口, 用于对象copy");
                }
            }
        }
        this.mRowValidators = rowValidators;
    }

    protected void setSearchHint(String searchHint) {
        this.mSearchHint = searchHint;
    }

    protected void setHint(String hint) {
        this.hint = hint;
    }

    protected void setResult(Object result) {
        this.result = result;
    }

    protected void setOrder(float order) {
        this.order = order;
    }

    public void setEffectedTags(List<String> effectedTags) {
        this.mEffectedTags = effectedTags;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPrefix(String prefix) {
        this.mPrefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.mSuffix = suffix;
    }

    /**
     * 设置清除指定行值状态监听事件
     *
     * @param clearAppointRowValueListener
     */
    public void setClearAppointRowValueListener(final ClearValueListener clearAppointRowValueListener) {
    }

    protected void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    /**
     * 设置message提示逻辑
     */
    public void setmFormUiToastListener(FormUiToastListener formUiToastListener) {

    }

    /**
     * 设置产品信息相关联动
     */
    public void setmFormBusinessProductListener(FormBusinessProductListener formBusinessProductListener) {

    }


    protected void setLayout(FormLayout layout) throws CopyException {
        // Null also fails this instanceof test, so a null layout throws CopyException and the
        // current layout stays.
        if (!(layout instanceof Serializable)) {
            throw new CopyException("请实现Serializable接口, 用于对象copy");
        }
        this.layout = layout;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    protected void setConstraint(String constraint) {
        this.constraint = constraint;
    }

    public void setConstraintFailedToast(String constraintFailedToast) {
        this.constraintFailedToast = constraintFailedToast;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 行值变更监听接口
     */
    public interface RowValueChangeListener {
    }


    /**
     * Each isXxxRow method compares componentType with one of these constants, so a row with no
     * type set matches none of them.
     */
    public enum ComponentType implements Serializable {
        // 手动输入
        INPUT,
        // 浏览选择器
        SELECT,
        // 日期
        DATE,
        // 时间格式精确到分
        DATETIME_MINUTE,
        // 输入框多行文字
        TEXT_AREA,
        // 单选框
        RADIO,
        // 复选框
        CHECKBOX,
        // 关联查找
        SUGGEST,
        //开关
        SWITCH,
        //文本框,无输入
        LABEL,
        //添加组件
        ADD_ITEM,
        //单选框组件(展开模式)
        RADIO_EXPAND,
        //下拉选择框组件(展开模式)
        SELECT_UNFOLD,
        //产品组件
        PRODUCT,
        //产品分类组件
        PRODUCT_TYPE,
        //suggest多选列表
        SUGGEST_MULTILABEL,
        //下一步按钮
        NEXT_BUTTON,
        //提交按钮
        COMMIT_BUTTON,
        //toggle
        TOGGLE;
    }

    public interface ClearValueListener {
    }

    /**
     * 产品分级支持
     */
    public enum EventListenerType implements Serializable {

        //产品类型选中触发变化联动产品列表表单项
        CHANGE_REFRESH,
        //产品分级软硬件联动
        ADD_ITEM_ROW;

        EventListenerType() {

        }


    }

}
