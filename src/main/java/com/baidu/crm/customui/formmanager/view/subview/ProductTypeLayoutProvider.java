/*
 * Shows a form row whose saved values appear as a horizontal strip of product tiles followed by
 * one add tile, and reports deletions back to the form. initView must run first to find the views
 * and set up the strip; bindData then copies labels, saved maps and key lists from the FormRow,
 * pairs them by index into RenderModel objects, and hands those to a new ProductAdapter. The add
 * tile forwards a click to the RowEventListener, while a long press on a product toggles a delete
 * mode shared by every tile. Deleting removes the entry from the row's lists and sends the rebuilt
 * display and save lists to the ResultWatcher under the row id from RowPlaceInfo.
 */
package com.baidu.crm.customui.formmanager.view.subview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.crm.customui.formmanager.manager.FormRow;
import com.baidu.newbridge.AppContext;
import com.baidu.newbridge.ColorIds;
import com.baidu.newbridge.FbpListener;
import com.baidu.newbridge.FormRowConfig;
import com.baidu.newbridge.FormValidator;
import com.baidu.newbridge.LayoutIds;
import com.baidu.newbridge.ResultWatcher;
import com.baidu.newbridge.RowEventListener;
import com.baidu.newbridge.RowLayoutProvider;
import com.baidu.newbridge.RowNullException;
import com.baidu.newbridge.RowPlaceInfo;
import com.baidu.newbridge.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品类型选择 多个 平铺型
 */
public class ProductTypeLayoutProvider implements RowLayoutProvider, Serializable {
    /**
     * Shown by validatorFailed for a NOT_NULL failure; the next constant is used for any other
     * failure when the row has no constraint toast of its own.
     */
    private static final String TEXT_NULL_ERROR = "表单项不能为空";
    private static final String TEXT_DEFAULT_CONSTRAINT_ERROR = "格式错误";
    /**
     * Key for reading and writing the saved id when the first save rule key is missing or empty.
     */
    private static final String DEFAULT_VALUE_KEY = "prodType";
    /**
     * Only the first key of each display and save key list is ever read.
     */
    private static final int DEFAULT_VALUE_INDEX = 0;

    private ResultWatcher mWatcher;
    private FormRow mNativeFormRowModel;
    private List<Map<String, Object>> mIdMapList; // 用来回显的数据集
    private List<String> mLabelList; // 选择轨迹展示项
    private Context mContext;
    private TextView mTitleTextView; // 标题
    private TextView mEssentialTextView; // 必填标注
    private TextView mErrorTextView;
    private RecyclerView mProductRV;
    private LinearLayout mOuterLayout;

    private List<String> displayKeys;
    private List<String> saveKeys;
    /**
     * Set only at the end of initView; bindData and the other setters use the views found there,
     * so initView must come first.
     */
    private boolean initFlag = false;
    /**
     * One model per label, rebuilt by fillRenderList and passed to the adapter as its item list.
     */
    private List<RenderModel> mRenderModels = new ArrayList<>();
    /**
     * Supplies the row id for every result sent to the watcher and is passed back on an add-tile
     * click, so updateRowPlaceInfo must be called before either happens.
     */
    private RowPlaceInfo mRowPlaceInfo;
    private FbpListener mFBPListenter;
    private RowEventListener mRowEventListener;

    @Override
    public void bindData(FormRow model) {
        mNativeFormRowModel = model;
        // removeObject later removes entries from the two lists returned here and reports what
        // remains.
        mLabelList = model.getDisplayMapValue();
        mIdMapList = model.getSaveObjecMultiple();
        displayKeys = model.getDisplayRuleKey();
        saveKeys = model.getSaveRuleKey();
        mTitleTextView.setText(model.getLabel());

        if (model.isEssential()) {
            mEssentialTextView.setVisibility(View.VISIBLE);
        } else {
            mEssentialTextView.setVisibility(View.GONE);
        }

        if (model.getDisplayMapValue() == null || model.getDisplayMapValue().size() <= 0) {
        } else {
            String first = model.getDisplayMapValue().get(0);
        }

        // Filling and rendering are guarded separately, so a failure while pairing labels with
        // saved maps still lets the adapter show the models built so far.
        try {
            fillRenderList();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ProductTypeLayoutProvider.class.getSimpleName(), "fillRenderList error...");
        }
        try {
            renderRV();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ProductTypeLayoutProvider.class.getSimpleName(), "renderRV error...");
        }

        setEditable(model.isEnabled());

        // Rebinding drops any message left by an earlier validation failure.
        clearErrorInfo();
    }

    private void clearErrorInfo() {
        mErrorTextView.setText("");
    }

    @Override
    public boolean getInitViewFlag() {
        return initFlag;
    }

    public void initView(View view) {
        mContext = view.getContext();
        mOuterLayout = view.findViewById(ViewIds.outerLayout);
        mTitleTextView = view.findViewById(ViewIds.titleText);
        mEssentialTextView = view.findViewById(ViewIds.essentialText);
        mProductRV = view.findViewById(ViewIds.productList);
        // A grid with span count 1 and horizontal orientation lays the tiles out in one scrolling
        // row; renderRV later casts it to LinearLayoutManager, which GridLayoutManager extends.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 1, LinearLayoutManager.HORIZONTAL, false);
        mProductRV.setLayoutManager(layoutManager);
        mProductRV.setItemAnimator(new DefaultItemAnimator());
        mProductRV.setHasFixedSize(false);
        mProductRV.setNestedScrollingEnabled(false);
        mErrorTextView = view.findViewById(ViewIds.errorText);
        initFlag = true;
    }

    public void resultWatcher(ResultWatcher watcher) {
        mWatcher = watcher;
    }

    /**
     * The same layout is returned whatever the config holds.
     */
    public int layoutId(FormRowConfig nativeFormRowModel) {
        return LayoutIds.productTypeRow;
    }

    public void setRowEventListener(RowEventListener rowEventListener) {
        mRowEventListener = rowEventListener;
    }

    public void setRowVisibility(boolean isShow) {
        if (isShow) {
            mOuterLayout.setVisibility(View.VISIBLE);
        } else {
            mOuterLayout.setVisibility(View.GONE);
        }
    }

    public void setSwipeDeleteEnable(boolean enable) {
    }

    @Override
    public void updateRowPlaceInfo(RowPlaceInfo rowPlaceInfo) {
        mRowPlaceInfo = rowPlaceInfo;
    }

    /**
     * 数据装配
     *
     * @throws Exception
     */
    private void fillRenderList() throws Exception {
        // Clearing first keeps a rebind from appending to the previous tiles; with no saved maps
        // the strip holds only the add tile.
        mRenderModels.clear();
        if (mIdMapList == null) {
            return;
        }
        // Every model starts unselected; this loop reads mLabelList whenever the saved list is
        // non-null, so both must be present together.
        for (String label : mLabelList) {
            RenderModel model = new RenderModel();
            model.selected = false;
            model.label = label;
            mRenderModels.add(model);
        }
        // Models and saved maps are paired by index, so there must be no more saved maps than
        // labels. For example, entry {prodType=3} with no save keys gives rowId "3"; a missing key
        // gives the string "null" through String.valueOf.
        int compareSize = mIdMapList.size();
        for (int i = 0; i < compareSize; i++) {
            Map<String, Object> entry = mIdMapList.get(i);
            RenderModel model = mRenderModels.get(i);
            model.setRowId(String.valueOf(entry.get(getDisplayRowKey())));
            model.saveValue = String.valueOf(entry.get(getDisplayRowKey()));
        }
    }

    /**
     * Returns the first save key, e.g. ["type"] gives "type"; a null or empty list, or an empty
     * first key, falls back to "prodType".
     */
    private String getDisplayRowKey() {
        if (saveKeys != null && saveKeys.size() > 0
                && !TextUtils.isEmpty(saveKeys.get(DEFAULT_VALUE_INDEX))) {
            return saveKeys.get(DEFAULT_VALUE_INDEX);
        }
        return DEFAULT_VALUE_KEY;
    }

    /**
     * RV呈现
     *
     * @throws Exception
     */
    private void renderRV() throws Exception {
        // A fresh adapter is made on every bind; scrolling to size - 1 brings the last product
        // tile, next to the add tile, into view, e.g. 3 products scroll to position 2.
        ProductAdapter adapter = new ProductAdapter(mContext, LayoutIds.productTypeItem,
                mRenderModels);
        mProductRV.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mProductRV.getLayoutManager();
        linearLayoutManager.scrollToPosition(mRenderModels.size() - 1);
    }

    /**
     * Turns null or empty text into "" before it reaches setText.
     */
    private static String processStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * 设置编辑性
     */
    private void setEditable(boolean enable) {
        mProductRV.setEnabled(enable);
    }

    /**
     * NOT_NULL gets the fixed empty-field message; other failure types show the row's constraint
     * toast, or the default format message when that toast is null or "".
     */
    public void validatorFailed(FormValidator.FailType failType) {
        if (failType == FormValidator.FailType.NOT_NULL) {
            showErrorInfo(TEXT_NULL_ERROR);
        } else {
            if (mNativeFormRowModel.getConstraintFailedToast() == null
                    || mNativeFormRowModel
                    .getConstraintFailedToast().equals("")) {
                showErrorInfo(TEXT_DEFAULT_CONSTRAINT_ERROR);
            } else {
                showErrorInfo(mNativeFormRowModel.getConstraintFailedToast());
            }
        }
    }

    private void showErrorInfo(String errorText) {
        mErrorTextView.setText(errorText);
        // Asking the parent to focus the outer layout lets a scrolling container bring the failing
        // row into view.
        mOuterLayout.getParent().requestChildFocus(mOuterLayout,
                mOuterLayout);
    }

    /**
     * 更新选择结果，回传给容器界面
     */
    private void updateResult(RenderModel model) {
        // Builds one display map and one save map under the first key of each list; when a key
        // list is null or empty the matching map is sent empty.
        Map<String, Object> uselessEntry = new HashMap<>();
        Map<String, Object> entry = new HashMap<>();
        if (displayKeys != null && displayKeys.size() > 0) {
            uselessEntry.put(displayKeys.get(DEFAULT_VALUE_INDEX), model.label);
        }
        if (saveKeys != null && saveKeys.size() > 0) {
            entry.put(saveKeys.get(DEFAULT_VALUE_INDEX), String.valueOf(model.saveValue));
        }
        List<Map<String, Object>> saveValue = new ArrayList<>();
        saveValue.add(entry);

        List<Map<String, Object>> displayValue = new ArrayList<>();
        displayValue.add(uselessEntry);

        // The cast holds because saveValue was created above as an ArrayList.
        mWatcher.onResult(mRowPlaceInfo.getRowId(), displayValue,
                (ArrayList<Map<String, Object>>) saveValue,
                true);
    }

    /**
     * 数据实体
     */
    public class RenderModel {
        /**
         * Taken from the saved map in fillRenderList and used to form the tile's icon name.
         */
        private String rowId;
        public String label;
        public boolean selected;
        public String saveValue;

        /**
         * Fallback icon names used when the row id cannot form one.
         */
        public String getDefaultIconName() {
            if (selected) {
                return "select_product_1";
            } else {
                return "noselect_product_1";
            }
        }

        /**
         * For example rowId "2" gives "select_product_2" when selected and "noselect_product_2"
         * otherwise; the name is resolved through AppContext.getDrawable.
         */
        public String getIconName() {
            if (selected) {
                return "select_product_" + rowId;
            } else {
                return "noselect_product_" + rowId;
            }
        }

        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }
    }

    /**
     * One mode covers the whole adapter: NORMAL allows adding, DELETE shows the delete icon on
     * every product tile.
     */
    public enum EditMode {
        NORMAL,
        DELETE,
    }

    /**
     * 展示商品项的RV适配器
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {
        /**
         * The provider's mRenderModels list, so positions here line up with mLabelList and
         * mIdMapList.
         */
        private final List<RenderModel> items;
        private Context context;
        private LayoutInflater inflater;
        private int layoutId;
        /**
         * Shared by all tiles, so each toggle is followed by notifyDataSetChanged to redraw every
         * delete icon at once.
         */
        private EditMode editMode = EditMode.NORMAL;

        public ProductAdapter(Context context, int layoutId, List<RenderModel> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(layoutId, parent, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add tile: 2 products give 3 items, positions 0 and 1 are
            // products and 2 is the add tile; a null list gives 0 and no add tile.
            return items == null ? 0 : items.size() + 1;
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            try {
                // Holders are recycled between add and product tiles, so each branch resets the
                // label, delete icon, background, image and listeners it relies on.
                if (position == getItemCount() - 1) {
                    holder.labelView.setVisibility(View.INVISIBLE);// 文字隐藏
                    holder.deleteView.setVisibility(View.GONE);// 删除模式锁定
                    holder.itemLayout.setBackground(AppContext.getDrawable("bg_add_product_item"));// 虚线框
                    // Resource id 0 clears the image left by a recycled product tile.
                    holder.iconView.setImageResource(0);// 图标隐藏
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (editMode == EditMode.NORMAL) {// 仅非编辑阶段允许[商品添加]
                                try {
                                    mRowEventListener.onRowClick(mRowPlaceInfo);
                                } catch (RowNullException rowNullException) {
                                    rowNullException.printStackTrace();
                                    Log.e(ProductTypeLayoutProvider.class.getSimpleName(), "onRowClick error...");
                                }
                            }
                        }
                    });
                } else {

                    final RenderModel renderModel = items.get(position);
                    holder.labelView.setVisibility(View.VISIBLE);// 文字显示
                    holder.labelView.setText(processStr(renderModel.label));// 展示项[商品名称]
                    if (renderModel.selected) {
                        holder.itemLayout.setBackground(AppContext.getDrawable("shape_corner_with_bolder_blue"));
                        holder.labelView.setTextColor(AppContext.getColor(ColorIds.selectedText));
                    } else {
                        holder.itemLayout.setBackground(AppContext.getDrawable("shape_corner_with_bolder"));
                        holder.labelView.setTextColor(AppContext.getColor(ColorIds.normalText));
                    }
                    // A plain click only leaves delete mode; in normal mode it does nothing.
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (editMode == EditMode.DELETE) {
                                editMode = EditMode.NORMAL;// 全部锁定
                                ProductAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                    holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (editMode == EditMode.NORMAL) {// 删除锁定打开
                                editMode = EditMode.DELETE;
                            } else {// 删除锁定关闭
                                editMode = EditMode.NORMAL;
                            }
                            ProductAdapter.this.notifyDataSetChanged();
                            // Returning true consumes the long press, so no click follows it.
                            return true;
                        }
                    });
                    // The position captured at bind time indexes both mIdMapList and mLabelList in
                    // removeObject.
                    holder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (editMode == EditMode.DELETE) {
                                removeObject(position);
                            }
                        }
                    });

                    switch (editMode) {
                        case NORMAL:
                            holder.deleteView.setVisibility(View.GONE);
                            break;                        case DELETE:
                            holder.deleteView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.deleteView.setVisibility(View.GONE);
                            break;
                    }

                    // The string "null" comes from String.valueOf on a missing key in
                    // fillRenderList; it and an empty id both fall back to the default icon.
                    if (renderModel.getRowId().equals("null")) {
                        holder.iconView.setImageDrawable(AppContext.getDrawable(renderModel.getDefaultIconName()));
                    } else if (!TextUtils.isEmpty(renderModel.getRowId())) {
                        holder.iconView.setImageDrawable(AppContext.getDrawable(renderModel.getIconName()));
                    } else {
                        holder.iconView.setImageDrawable(AppContext.getDrawable(renderModel.getDefaultIconName()));
                    }
                }
            } catch (Resources.NotFoundException ne) {
                ne.printStackTrace();
                Log.e(ProductAdapter.class.getName(), "onBindViewHolder Image Res NotFoundException ....");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(ProductAdapter.class.getName(), "onBindViewHolder error ....");
            }
        }

        public class Holder extends RecyclerView.ViewHolder {
            private View rootView;
            private ImageView iconView;
            private TextView labelView;
            private TextView subLabelView;
            private ImageView deleteView;
            private RelativeLayout itemLayout;

            /**
             * Caches the tile's child views once per holder so binding does not look them up
             * again.
             */
            public Holder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(ViewIds.itemLabel);
                subLabelView = itemView.findViewById(ViewIds.itemSubLabel);
                iconView = itemView.findViewById(ViewIds.itemIcon);
                deleteView = itemView.findViewById(ViewIds.itemDelete);
                itemLayout = itemView.findViewById(ViewIds.itemLayout);
                itemView.findViewById(ViewIds.itemContent);
                rootView = itemView;
            }
        }
    }

    /**
     * Acts only when saved maps exist, removing the same index from the saved maps and labels. For
     * example labels [A, B, C] with position 1 leave [A, C], sent as two display maps.
     */
    private void removeObject(int position) {
        if (mIdMapList != null && mIdMapList.size() > 0) {
            mIdMapList.remove(position);
            mLabelList.remove(position);
            List<Map<String, Object>> valueList = new ArrayList<>();
            // The display list is rebuilt from the remaining labels under the display key, as
            // updateResult sends it; without display keys the saved-value key is used.
            for (int i = 0; i < mLabelList.size(); i++) {
                Map<String, Object> valueEntry = new HashMap<>();
                valueEntry.put(displayKeys != null && displayKeys.size() > 0
                        ? displayKeys.get(DEFAULT_VALUE_INDEX) : getDisplayRowKey(), mLabelList.get(i));
                valueList.add(valueEntry);
            }
            // Sends the remaining saved maps as the save value; the cast requires mIdMapList to be
            // an ArrayList.
            mWatcher.onResult(mRowPlaceInfo.getRowId(), valueList, (ArrayList<Map<String, Object>>) mIdMapList, true);
        }
    }
}
