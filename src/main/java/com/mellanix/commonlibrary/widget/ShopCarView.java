/*
 * Shopping-cart summary bar that looks up its child views on its first layout pass and turns the
 * left area into a toggle for a bottom sheet. Callers hand in the sheet's BottomSheetBehavior and,
 * optionally, a dimming view whose alpha follows the sheet's slide. The two updateAmount overloads
 * switch between a hint text and the count block, and the values they store decide whether a tap
 * may open the sheet.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.bean.PopupDishAdapter;
import com.mellanix.commonlibrary.bean.ShopCart;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ShopCarView extends LinearLayout {

    private RelativeLayout layoutLeft;
    private TextView noSelectHint;
    private TextView typeAccount;
    private TextView shopAccount;
    private LinearLayout totalNum;
    private TextView btnCommit;
    private BottomSheetBehavior behavior;
    private ShopCart shopCart;
    private PopupDishAdapter popAdapter;
    private RecyclerView carRecView;
    private String hintText;
    private  TextView tvGoodsType;

    public ShopCarView(@NonNull Context context) {
        super(context);

    }

    public ShopCarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBehavior(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Set while the sheet slides and cleared on any state change; while it is set, taps on the
     * left area are ignored so a toggle cannot start mid-animation.
     */
    public boolean sheetScrolling;

    public void setBehavior(final BottomSheetBehavior behavior, final View blackView) {
        this.behavior = behavior;

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Any new state, including dragging or settling, ends the scrolling flag; the mask
                // is hidden only once the sheet rests collapsed or hidden.
                sheetScrolling = false;
                if (newState == BottomSheetBehavior.STATE_COLLAPSED
                        || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    blackView.setVisibility(GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                sheetScrolling = true;
                blackView.setVisibility(VISIBLE);
                // The slide offset doubles as the mask alpha, so a sheet half-way between
                // collapsed and expanded gives a half-opaque mask.
                ViewCompat.setAlpha(blackView, slideOffset);
            }
        });

        // 点击遮罩层收起购物车
        blackView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the mask, so down, move and up each
                // request the collapse and nothing beneath the mask receives them.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // btnCommit marks that the lookup has run, so the findViewById calls and the click
        // listener happen on the first layout only; the update and text setters read these views
        // and must run after that pass.
        if (btnCommit == null) {
            layoutLeft = findViewById(R.id.layout_left);
            noSelectHint = findViewById(R.id.no_select);
            typeAccount = findViewById(R.id.type_account);
            shopAccount = findViewById(R.id.shop_account);
            totalNum     = findViewById(R.id.shopping_cart_total_num);
            btnCommit = findViewById(R.id.btn_commit);
            tvGoodsType=findViewById(R.id.tv_goodsType);


            layoutLeft.setOnClickListener(new toggleCar());
        }

    }


    //展开购物车
    private class toggleCar implements OnClickListener {

        @Override
        public void onClick(View v) {

            //scrolling
            if (sheetScrolling) {
                return;
            }
            // A missing or empty cart blocks opening only while the stored type count is 0; after
            // updateAmount(3, 5) a tap opens the sheet even with no cart. A behavior must already
            // be set.
            if (shopCart == null || shopCart.getDishAccount() == 0) {
                if (selectDrviceType==0){
                    return;
                }

            }
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        }

    }

    private  int selectDrviceType=0;
    /**
     * Stores driceType for the tap check; updateAmount(2, 30) shows 2 and 30, while 0 or a
     * negative value shows the hint and hides the counts.
     */
    public void updateAmount(int driceType,int shoppingAccount) {
        this.selectDrviceType=driceType;
        if (selectDrviceType > 0) {
                noSelectHint.setVisibility(GONE);
                totalNum.setVisibility(VISIBLE);
                typeAccount.setText(selectDrviceType + "");
                shopAccount.setText(shoppingAccount+"");
            } else {
                noSelectHint.setVisibility(VISIBLE);
                totalNum.setVisibility(GONE);

        }

    }
    /**
     * Stores the cart for the tap check; a null cart or zero dish count shows the hint. The type
     * count from the other overload is left unchanged.
     */
    public void updateAmount(ShopCart shopCart) {
        this.shopCart = shopCart;
        if (shopCart != null && shopCart.getDishAccount() > 0) {
            noSelectHint.setVisibility(GONE);
            totalNum.setVisibility(VISIBLE);
            typeAccount.setText(shopCart.getDishAccount() + "");
            shopAccount.setText(shopCart.getShoppingAccount()+"");

        } else {
            noSelectHint.setVisibility(VISIBLE);
            totalNum.setVisibility(GONE);
        }

    }

    public void setNoSelectHintText(String text){
        noSelectHint.setText(text);

    }

    public void setGoodsTypeText(String text){
        tvGoodsType.setText(text);

    }

    public void setCarRecView(RecyclerView carRecView) {
        this.carRecView = carRecView;
    }

    public void setPopupDishAdapter(PopupDishAdapter popAdapter) {
        this.popAdapter = popAdapter;
    }
}
