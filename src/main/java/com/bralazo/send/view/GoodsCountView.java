/*
 * A minus/number/plus stepper bound to one goods entity: initData stores the entity and decides
 * which parts show. The two click handlers then step the entity's current count within its stock
 * and purchase limit. Each accepted step redraws the number through setCurrText, writes the new
 * count into the entity and passes the entity, the direction and the tapped view to the
 * OnCountListener. initData must run before either button is tapped, since both handlers read the
 * stored entity. When stock is below one, the no-stock label replaces the stepper.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.util.ToastUtils;

public class GoodsCountView extends LinearLayout {

    private RelativeLayout mRlRemove, mRlAdd;
    private TextView mTvTitle, mNoCount;

    private OnCountListener countListener;

    public OnCountListener getCountListener() {
        return countListener;
    }

    public void setCountListener(OnCountListener countListener) {
        this.countListener = countListener;
    }

    public GoodsCountView(Context context) {
        super(context);
        initView(context);
    }

    public GoodsCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // 商品实体对象
    private GoodsEntity goods;

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children directly to the row, so
        // the findViewById calls below can find them.
        inflate(getContext(), R.layout.view_goods_count, this);
        mRlRemove = (RelativeLayout) findViewById(R.id.count_remove);
        mRlAdd = (RelativeLayout) findViewById(R.id.count_add);
        mTvTitle = (TextView) findViewById(R.id.count_title);
        mNoCount = (TextView) findViewById(R.id.no_count);
        // In a layout-editor preview it returns before wiring any clicks; the handlers need an
        // entity bound through initData.
        if (isInEditMode()) {
            return;
        }
        mRlRemove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int curCount = goods.getCurCount();
                // Zero is the floor and a tap at zero does nothing. Example: count 1 becomes 0,
                // and showOrHide then hides the minus button and the number.
                if (curCount > 0) {
                    curCount--;
                    setCurrText(curCount);
                    if (countListener != null) {
                        goods.setCurCount(curCount);
                        countListener.onCount(goods, false, v);
                    }
                }
            }
        });
        mRlAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int curCount = goods.getCurCount();
                // getNum is the ceiling. With stock 3 the count can reach 3, and a fourth tap
                // shows the out-of-stock toast.
                int maxCount = goods.getNum();
                Integer isLimit = goods.getIsLimit();
                // isLimit为1时限购1件，limitType决定提示：1为每天，2为每单，其他为通用限购提示
                if (isLimit != null && 1 == isLimit && 1 == curCount) {
                    // This branch runs only at a count of exactly 1, so it blocks the step from 1
                    // to 2. A null limit type is unboxed as 0 instead of throwing.
                    int limitType = goods.getLimitType() == null ? 0 : goods.getLimitType();
                    String msg = "";
                    switch (limitType) {
                    case 1:
                        msg = "每天限购1份";
                        break;
                    case 2:
                        msg = "每单限购1份";
                        break;
                    default:
                        msg = "此商品限购";
                        break;
                    }
                    ToastUtils.show(getContext(), msg);
                } else if (curCount < maxCount) {
                    curCount++;
                    setCurrText(curCount);
                    if (countListener != null) {
                        goods.setCurCount(curCount);
                        countListener.onCount(goods, true, v);
                    }
                } else {
                    ToastUtils.show(getContext(), "库存不足");
                }
            }
        });
    }

    /**
     * With stock below 1, the no-stock label replaces all stepper parts. Otherwise every part is
     * shown, and showOrHide then hides minus and number for a zero count.
     */
    public void initData(GoodsEntity goods) {
        this.goods = goods;
        int count = goods.getCurCount();
        if (1 > goods.getNum()) {
            mNoCount.setVisibility(View.VISIBLE);
            mRlRemove.setVisibility(View.GONE);
            mRlAdd.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
        } else {
            mNoCount.setVisibility(View.GONE);
            mRlRemove.setVisibility(View.VISIBLE);
            mRlAdd.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
        }
        showOrHide(count);
        setCurrText(count);
    }

    /**
     * Public so callers can redraw the row; it changes only the displayed number and visibility,
     * not the count stored in the entity.
     */
    public void setCurrText(int count) {
        mTvTitle.setText(String.valueOf(count));
        showOrHide(count);
    }

    /**
     * A count below 1 uses INVISIBLE rather than GONE, so the plus button keeps its place in the
     * row. Without stock minus and the number stay hidden whatever the count.
     */
    private void showOrHide(int count) {
        if (1 > count) {
            mRlRemove.setVisibility(View.INVISIBLE);
            mTvTitle.setVisibility(View.INVISIBLE);
        } else if (0 < goods.getNum()) {
            mRlRemove.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the entity after its count is updated, add true for plus and false for minus, and
     * the button view that was tapped.
     */
    public interface OnCountListener {
        void onCount(GoodsEntity goods, boolean add, View v);
    }
}
