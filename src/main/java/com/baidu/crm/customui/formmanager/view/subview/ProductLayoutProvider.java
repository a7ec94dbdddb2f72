/*
 * Renders a form row holding one horizontal line of product cells, followed by a trailing "add"
 * cell. initView must run first, because it looks up the row's views and sets up the RecyclerView.
 * The source data is a list of maps in mCacheList. fillRenderList turns it into ProductRenderModel
 * objects, and renderRV shows them through a freshly built ProductAdapter. Cell clicks and delete
 * taps go to the FormBusinessProductListener, and the list is rebuilt only when it returns true;
 * the add cell goes to the RowEventListener. Validation failures are shown in the row's error
 * text.
 */
package com.baidu.crm.customui.formmanager.view.subview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.crm.customui.formmanager.manager.FormRow;
import com.baidu.newbridge.AppContext;
import com.baidu.newbridge.Colors;
import com.baidu.newbridge.FormBusinessProductListener;
import com.baidu.newbridge.FormException;
import com.baidu.newbridge.FormRowProvider;
import com.baidu.newbridge.LayoutModel;
import com.baidu.newbridge.Layouts;
import com.baidu.newbridge.ResultWatcher;
import com.baidu.newbridge.RowEventListener;
import com.baidu.newbridge.RowPlaceInfo;
import com.baidu.newbridge.RowValidator;
import com.baidu.newbridge.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductLayoutProvider implements FormRowProvider, Serializable {

    /**
     * Only the first entry of displayKeys and saveKeys is ever used.
     */
    private static final int DEFAULT_VALUE_INDEX = 0;
    private static final String TEXT_NULL_ERROR = "表单项不能为空";
    private static final String TEXT_DEFAULT_CONSTRAINT_ERROR = "格式错误";
    private static final String DEFAULT_VALUE_KEY = "prodType";
    /**
     * Set to true by initView and reported through getInitViewFlag.
     */
    private boolean initFlag = false;
    private List<String> displayKeys;
    private List<String> saveKeys;
    private FormRow mNativeFormRowModel;

    private RecyclerView mProductRV;
    private LinearLayout mOuterLayout;
    private TextView mTitleTextView;
    private TextView mEssentialTextView;
    private TextView mErrorTextView;

    /**
     * The same list instance is handed to each ProductAdapter, so fillRenderList's clear and
     * refill change what the adapter reads.
     */
    private List<ProductRenderModel> mRenderModels = new ArrayList<>();

    private RowEventListener mRowEventListener;
    private RowPlaceInfo mRowPlaceInfo;
    private FormBusinessProductListener mFBPListenter;
    /**
     * Static, so all instances share it; renderRV scrolls to this position after each rebuild.
     */
    private static int mCurrentSelectPos = 0;
    private Context mContext;

    /**
     * Each map is read for the keys productId, productSelect and productName, and is also handed
     * to the listener, which may change it.
     */
    private List<java.util.Map<String, Object>> mCacheList;

    private ResultWatcher mWatcher;

    /**
     * Example: the map {productId: 7, productSelect: true, productName: "A"} becomes productId
     * "7", selected true and icon "select_product_7". A missing productId becomes the string
     * "null". A missing productSelect fails when the Boolean is unboxed, and a non-Boolean fails
     * the cast; callers catch and log these exceptions.
     */
    private void fillRenderList() throws Exception {
        // The list is cleared before the null check, so a null cache leaves only the add cell on
        // screen.
        mRenderModels.clear();
        if (mCacheList == null) {
            return;
        }
        for (int i = 0; i < mCacheList.size(); i++) {
            Map<String, Object> obj = mCacheList.get(i);
            ProductRenderModel model = new ProductRenderModel();
            model.productId = String.valueOf(obj.get("productId"));
            model.selected = (Boolean) (obj.get("productSelect"));
            model.setResourceSuffix(String.valueOf(obj.get("productId")));
            model.productName = (String) obj.get("productName");
            mRenderModels.add(model);
        }
    }


    private void clearErrorInfo() {
        mErrorTextView.setText("");
    }

    /**
     * Turns null or empty into "" so setText always gets a string.
     */
    private static String processStr(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return input;
    }

    /**
     * pos is an adapter position; it matches the mCacheList index because render models are built
     * in list order. The entry is removed before the rebuild, so if rendering throws, the removal
     * still stands and the error is only logged.
     */
    private void removeObject(int pos) {
        if (mCacheList == null || mCacheList.size() <= 0) {
            return;
        }
        mCacheList.remove(pos);
        try {
            fillRenderList();
            renderRV();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ProductLayoutProvider.class.getSimpleName(), "removeObject error");
        }
    }


    public enum ProductEditMode {
        NORMAL, DELETE
    }

    @Override
    public void bindData(FormRow ModelData) {
        mNativeFormRowModel = ModelData;
        mNativeFormRowModel.getmFormBusinessProductListener();
        throw null;
    }

    /**
     * A new adapter is created on every call, so any DELETE mode on the old adapter is dropped and
     * cells start in NORMAL mode again.
     */
    private void renderRV() throws Exception {
        ProductAdapter rvAdapter = new ProductAdapter(mContext, Layouts.productItem, mRenderModels);
        mProductRV.setAdapter(rvAdapter);
        mProductRV.getLayoutManager().scrollToPosition(mCurrentSelectPos);
    }

    @Override
    public boolean getInitViewFlag() {
        return initFlag;
    }

    /**
     * Every field used by the other view methods is set here, so this must be called before them.
     */
    public void initView(View stubView) {
        mContext = stubView.getContext();
        mOuterLayout = (LinearLayout) stubView.findViewById(ViewIds.outerLayout);
        mTitleTextView = stubView.findViewById(ViewIds.titleText);
        mEssentialTextView = stubView.findViewById(ViewIds.essentialText);
        mProductRV = stubView.findViewById(ViewIds.productRecycler);
        // Span count 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        mProductRV.setLayoutManager(new GridLayoutManager(stubView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        mProductRV.setItemAnimator(new DefaultItemAnimator());
        mProductRV.setHasFixedSize(false);
        mProductRV.setNestedScrollingEnabled(false);
        mErrorTextView = stubView.findViewById(ViewIds.errorText);
        initFlag = true;
    }

    /**
     * Always the same layout, whatever rowModel holds.
     */
    public int layoutId(LayoutModel rowModel) {
        return Layouts.productRow;
    }

    public void resultWatcher(ResultWatcher watcher) {
        mWatcher = watcher;
    }

    public void setRowEventListener(RowEventListener listener) {
        mRowEventListener = listener;
    }

    /**
     * GONE, unlike INVISIBLE, also frees the row's space in the form.
     */
    public void setRowVisibility(boolean flag) {
        if (flag) {
            mOuterLayout.setVisibility(View.VISIBLE);
        } else {
            mOuterLayout.setVisibility(View.GONE);
        }
    }

    public void setSwipeDeleteEnable(boolean flag) {
    }

    @Override
    public void updateRowPlaceInfo(RowPlaceInfo rowPlaceInfo) {
        mRowPlaceInfo = rowPlaceInfo;
    }

    /**
     * NOT_NULL always shows the fixed message. Any other result shows the row's own constraint
     * toast, or the default format message when that toast is null or empty.
     */
    public void validatorFailed(RowValidator.ResultType resultType) {
        if (resultType == RowValidator.ResultType.NOT_NULL) {
            showErrorInfo(TEXT_NULL_ERROR);
        } else {
            if (mNativeFormRowModel.getConstraintFailedToast() == null || mNativeFormRowModel.getConstraintFailedToast().equals("")) {
                showErrorInfo(TEXT_DEFAULT_CONSTRAINT_ERROR);
            } else {
                showErrorInfo(mNativeFormRowModel.getConstraintFailedToast());
            }
        }
    }

    private void showErrorInfo(String msg) {
        mErrorTextView.setText(msg);
        // Asks the parent to treat the row as the focused child, so a scrolling parent can bring
        // the error into view; mOuterLayout must already be attached to a parent.
        mOuterLayout.getParent().requestChildFocus(mOuterLayout, mOuterLayout);
    }

    private void setEditable(boolean flag) {
        mProductRV.setEnabled(flag);
    }

    private void updateResult(ProductRenderModel model) {
        Map<String, Object> uiResultMap = new HashMap<>();
        Map<String, Object> dataResultMap = new HashMap<>();
        // If the key list is null or empty, the map stays empty, but it is still added to its
        // result list.
        if (displayKeys != null && displayKeys.size() > 0) {
            uiResultMap.put(displayKeys.get(DEFAULT_VALUE_INDEX), model.productName);
        }
        if (saveKeys != null && saveKeys.size() > 0) {
            dataResultMap.put(saveKeys.get(DEFAULT_VALUE_INDEX), String.valueOf(model.productId));
        }
        List<Map<String, Object>> dataResultList = new ArrayList<>();
        List<Map<String, Object>> uiResultList = new ArrayList<>();
        dataResultList.add(dataResultMap);
        uiResultList.add(uiResultMap);
        throw null;
    }


    /**
     * Shows one cell per render model plus a trailing add cell. The edit mode lives in this
     * adapter, so it lasts only until renderRV replaces the adapter.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {
        private LayoutInflater inflater;
        private int layoutId;
        private final List<ProductRenderModel> models;
        /**
         * Toggled by a long press on any product cell; it controls whether delete icons show and
         * what taps do.
         */
        private ProductEditMode mode = ProductEditMode.NORMAL;
        private Context context;

        public ProductAdapter(Context context, int layoutId, @NonNull List<ProductRenderModel> models) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.layoutId = layoutId;
            // Kept by reference, not copied; this is mRenderModels.
            this.models = models;
        }

        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(layoutId, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            try {

                // the last item is the "add product" button
                if (position == getItemCount() - 1) {
                    holder.titleView.setVisibility(View.INVISIBLE);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.container.setBackground(AppContext.getDrawable("bg_add_product_item"));
                    // Holders are recycled, so a product icon left over from an earlier bind must
                    // be cleared.
                    holder.icon.setImageResource(0);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The add cell reacts only in NORMAL mode; in DELETE mode taps on it
                            // are ignored.
                            if (mode == ProductEditMode.NORMAL) {
                                try {
                                    mRowEventListener.onRowClick(mRowPlaceInfo);
                                } catch (FormException e) {
                                    e.printStackTrace();
                                    Log.e(ProductLayoutProvider.class.getSimpleName(), "onRowClick error...");
                                }
                            }
                        }
                    });
                } else {
                    // position is below models.size() here, so the lookup stays in range.
                    ProductRenderModel model = models.get(position);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(processStr(model.productName));
                    if (model.selected) {
                        holder.container.setBackground(AppContext.getDrawable("shape_corner_with_bolder_blue"));
                        holder.titleView.setTextColor(AppContext.getColor(Colors.selectedText));
                    } else {
                        holder.container.setBackground(AppContext.getDrawable("shape_corner_with_bolder"));
                        holder.titleView.setTextColor(AppContext.getColor(Colors.normalText));
                    }
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mode == ProductEditMode.NORMAL) {
                                // Tapping a cell that is already selected does nothing. For the
                                // others, the listener decides; when it returns true, the list is
                                // rebuilt from mCacheList, which the listener may have changed.
                                if (!model.selected) {
                                    if (mFBPListenter != null) {
                                        try {
                                            if (mFBPListenter.onProductItemClick(mNativeFormRowModel, mRowPlaceInfo, position, mCacheList)) {
                                                fillRenderList();
                                                renderRV();
                                            }
                                        } catch (FormException e) {
                                            e.printStackTrace();
                                            Log.e(ProductAdapter.class.getSimpleName(), "on product item change error ....");
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                            Log.e(ProductAdapter.class.getSimpleName(), "fill render list and render error ....");
                                        }
                                    }
                                }
                            } else if (mode == ProductEditMode.DELETE) {
                                // In DELETE mode a tap only leaves delete mode; it does not select
                                // the product.
                                mode = ProductEditMode.NORMAL;
                                // Every cell is rebound so all delete icons hide together.
                                notifyDataSetChanged();
                            }
                        }
                    });
                    holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mode == ProductEditMode.NORMAL) {
                                mode = ProductEditMode.DELETE;
                            } else {
                                mode = ProductEditMode.NORMAL;
                            }
                            // Rebinding every cell is what makes delete icons appear or vanish on
                            // all products at once, not only on the pressed one.
                            notifyDataSetChanged();
                            // Returning true consumes the long press, so no normal click follows
                            // it.
                            return true;
                        }
                    });
                    holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only in DELETE mode, and only if the listener approves. removeObject
                            // then rebuilds the adapter, which also returns the row to NORMAL
                            // mode.
                            if (mode == ProductEditMode.DELETE) {
                                if (mFBPListenter != null) {
                                    try {
                                        if (mFBPListenter.onProductDeleteClick(mNativeFormRowModel, mRowPlaceInfo, mCacheList, position)) {
                                            removeObject(position);
                                        }
                                    } catch (FormException e) {
                                        e.printStackTrace();
                                        Log.e(ProductAdapter.class.getSimpleName(), "on product delete click error ....");
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        Log.e(ProductAdapter.class.getSimpleName(), "remove object and render error ....");
                                    }
                                }
                            }
                        }
                    });
                    // Mode is read at bind time, which is why the mode changes above call
                    // notifyDataSetChanged.
                    switch (mode) {
                        case NORMAL:
                            holder.deleteIcon.setVisibility(View.GONE);
                            break;
                        case DELETE:
                            holder.deleteIcon.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.deleteIcon.setVisibility(View.GONE);
                            break;
                    }
                    // The icon name comes from getIconName, for example "noselect_product_7" for
                    // an unselected product with id 7.
                    if (!TextUtils.isEmpty(model.getIconName())) {
                        holder.icon.setImageDrawable(AppContext.getDrawable(model.getIconName()));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(ProductAdapter.class.getName(), "onBindViewHolder error ....");
            }
        }

        @Override
        public int getItemCount() {
            // The + 1 is the add cell.
            return models == null ? 0 : models.size() + 1;
        }

        /**
         * Looks up the item's child views once, so binds do not repeat findViewById.
         */
        public class Holder extends RecyclerView.ViewHolder {
            private View rootView;
            private TextView titleView;
            private TextView subtitleView;
            private ImageView icon;
            private ImageView deleteIcon;
            private RelativeLayout container;

            public Holder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(ViewIds.itemTitle);
                subtitleView = itemView.findViewById(ViewIds.itemSubtitle);
                icon = itemView.findViewById(ViewIds.itemIcon);
                deleteIcon = itemView.findViewById(ViewIds.itemDelete);
                container = itemView.findViewById(ViewIds.itemContainer);
                itemView.findViewById(ViewIds.recordTextContainer);
                rootView = itemView;
            }
        }
    }

    /**
     * View state for one cell, built from one map in mCacheList.
     */
    public class ProductRenderModel {
        public boolean selected;
        public String productId;
        public String productName;
        private String resourceSuffix;

        /**
         * The suffix is the product id, so a selected product 7 gives "select_product_7" and an
         * unselected one gives "noselect_product_7".
         */
        public String getIconName() {
            if (selected) {
                return "select_product_" + resourceSuffix;
            }
            return "noselect_product_" + resourceSuffix;
        }

        public void setResourceSuffix(String obj) {
            resourceSuffix = obj;
        }
    }
}
