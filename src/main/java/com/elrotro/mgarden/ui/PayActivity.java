/*
 * Lets the user pick WeChat or Alipay for one GoodsBean and launches the matching payment through
 * PaymentLauncher. The item comes from the launching intent or, after recreation, from saved
 * state, and the activity closes at once if there is none. Pressing pay builds a request map from
 * stored login values and the item, and marks the activity as paid; a PayResultEvent from the
 * event bus then sets a result carrying its status and finishes. Until a payment is launched,
 * going back asks for confirmation first.
 */
package com.elrotro.mgarden.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.GoodsBean;
import com.elrotro.mgarden.placeholder.EventBusHelper;
import com.elrotro.mgarden.placeholder.PayResultEvent;
import com.elrotro.mgarden.pay.core.PaymentLauncher;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.dialog.ConfirmDialog;
import com.elrotro.mgarden.utils.PreferenceUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.pinyin.R;
import com.squareup.otto.Subscribe;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same key for the intent extra written by launch and for the saved instance state.
     */
    static final String GOODS_KEY = "goods";

    FrameLayout layoutWechat;
    FrameLayout layoutAliPay;
    TextView tvPayDes;
    TextView tvAmount;
    CheckBox cbWechat;
    CheckBox cbAliPay;

    GoodsBean goods;

    /**
     * Set only after a payment is launched; once true, back no longer asks for confirmation.
     */
    boolean paid = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the goods check, so even an early finish is paired with the unregister
        // in onDestroy.
        EventBusHelper.register(this);

        // Saved state wins over the intent so a recreated activity keeps the same item.
        if (savedInstanceState != null) {
            goods = savedInstanceState.getParcelable(GOODS_KEY);
        } else {
            goods = getIntent().getParcelableExtra(GOODS_KEY);
        }

        setContentView(R.layout.activity_pay);

        findViewById(R.id.payButton).setOnClickListener(this);

        layoutWechat = findViewById(R.id.pay_wx_layout);
        layoutWechat.setOnClickListener(this);  //微信支付Layout

        layoutAliPay = findViewById(R.id.pay_aliPay_layout);
        layoutAliPay.setOnClickListener(this);  //支付宝支付Layout

        tvPayDes = findViewById(R.id.payDes);
        tvAmount = findViewById(R.id.amount);
        cbWechat = findViewById(R.id.pay_wx);
        cbAliPay = findViewById(R.id.pay_aliPay);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_class_back);
        //tooBar返回监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Views and listeners are already set up here; without an item the screen closes instead
        // of showing an empty order.
        if (goods == null) {
            finish();
            return;
        }

        tvPayDes.setText(goods.getTitle());
        // The price is divided by 100 for display, so a price of 1990 shows as 19.9元.
        tvAmount.setText(goods.getPrice() / 100.0F + "元");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void finishPayWindowEvent(final PayResultEvent event) {
        // The subscriber may be called off the main thread, so setting the result and finishing
        // are posted to the UI thread; the event status is passed back under the status extra.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("status", event.getStatus());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(GOODS_KEY, goods);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payButton:
                // Which channel is used depends on the check box state set by the layout handlers
                // below.
                startPayment(goods.getKernel_id(), goods.getCouponId(), goods.getParams());
                break;
            case R.id.pay_wx_layout:
                //判断微信是否已安装、版本是否支持微信支付
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                if (!iwxapi.isWXAppInstalled()) {
                    ToastUtils.showToast("未安装微信");
                    // Without WeChat the click is rerouted to the Alipay layout, so Alipay becomes
                    // the selected method.
                    onClick(layoutAliPay);
                    break;
                }

                // A WeChat install below this API level also falls back to Alipay.
                if (iwxapi.getWXAppSupportAPI() < 0x22000001) {
                    onClick(layoutAliPay);
                    ToastUtils.showToast("当前微信版本不支持支付功能");
                    break;
                }
                //选中微信选择框
                CheckBox checkWechat = (CheckBox) layoutWechat.getChildAt(1);
                if (!checkWechat.isChecked()) {
                    checkWechat.setChecked(true);
                }
                //取消支付宝支付选择框
                CheckBox checkAliPay = (CheckBox) layoutAliPay.getChildAt(1);
                if (checkAliPay.isChecked()) {
                    checkAliPay.setChecked(false);
                }
                break;

            case R.id.pay_aliPay_layout:
                //选中支付宝支付选择框
                CheckBox checkAliPayLayout = (CheckBox) layoutAliPay.getChildAt(1);
                if (!checkAliPayLayout.isChecked()) {
                    checkAliPayLayout.setChecked(true);
                }
                //取消微信选择框
                CheckBox checkWechatLayout = (CheckBox) layoutWechat.getChildAt(1);
                if (checkWechatLayout.isChecked()) {
                    checkWechatLayout.setChecked(false);
                }
                break;

            default:
        }

    }

    public static void launch(Activity activity, GoodsBean bean) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(GOODS_KEY, bean);
        activity.startActivity(intent);
    }

    /**
     * Builds the request from the stored uid and token, channel 1 for WeChat or 0 for Alipay,
     * kernelId, and couponId only when non-empty. Extra params are merged last and overwrite any
     * of these keys with the same name. WeChat is tried before Alipay; with neither checked only a
     * toast is shown and paid stays false.
     */
    void startPayment(String kernelId, String couponId, HashMap<String, String> params) {

        if (cbWechat.isChecked()) {
            Map<String, String> map = new HashMap<>(8);
            map.put("uid", PreferenceUtils.getString(MGardenApplication.instance, "SP_UID_KEY"));
            map.put("token", PreferenceUtils.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));
            map.put("channel", "1");
            map.put("kernelId", kernelId);
            if (!TextUtils.isEmpty(couponId)) {
                map.put("couponId", couponId);
            }

            if (params != null && !params.isEmpty()) {
                map.putAll(params);
            }
            PaymentLauncher.payByWechat(this, map);

            // Both branches remember which item is being paid for under the same preference key.
            PreferenceUtils.putString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", goods.getKernel_id());
            paid = true;
        } else if (cbAliPay.isChecked()) {
            Map<String, String> map = new HashMap<>(8);
            map.put("uid", PreferenceUtils.getString(MGardenApplication.instance, "SP_UID_KEY"));
            map.put("token", PreferenceUtils.getString(MGardenApplication.instance, "SP_TOKEN_KEY"));
            map.put("channel", "0");
            map.put("kernelId", kernelId);
            if (!TextUtils.isEmpty(couponId)) {
                map.put("couponId", couponId);
            }
            if (params != null && !params.isEmpty()) {
                map.putAll(params);
            }
            PreferenceUtils.putString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", goods.getKernel_id());
            PaymentLauncher.payByAlipay(this, map);
            paid = true;
        } else {
            ToastUtils.showToast("选择支付方式");
        }
    }


    @Override
    public void onBackPressed() {
        // Only the confirm button (buttonOk) leaves through the default back handling; any other
        // button leaves the activity open.
        if (!paid) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setConfirmText("放弃");
            dialog.setCancelText("再想想");
            dialog.show("(>\ufe4f<\u3002)\uff5e\u545c\u545c\u545c\u2026\u2026\uff0c\u60a8\u8981\u653e\u5f03\u652f\u4ed8\u5417\uff1f", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.buttonOk) {
                        PayActivity.super.onBackPressed();
                    }
                }
            }, R.drawable.bg_recharge01);
        } else {
            super.onBackPressed();
        }
    }
}
