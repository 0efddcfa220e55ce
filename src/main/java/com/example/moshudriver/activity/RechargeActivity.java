/*
 * Lets the user top up a balance by entering an amount and picking a payment channel. A channel
 * tap checks the amount, shows a progress dialog and starts PaymentTask. The task posts the
 * channel and amount as JSON on a background thread and returns the server's reply as a charge
 * string, which is handed to a payment activity started for a result. onActivityResult re-enables
 * the channel buttons and, on success, asks UserBalanceModel to record the amount, whose reply in
 * OnMessageResponse closes the screen.
 */
package com.example.moshudriver.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyProgressDialog;
import com.BeeFramework.view.ToastView;
import com.example.moshudriver.R;
import com.example.moshudriver.model.UserBalanceModel;
import com.external.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity implements View.OnClickListener, BusinessResponse {
    ImageView top_view_back;
    TextView top_view_title;
    TextView top_view_right_text;
    EditText recharge_edit;
    LinearLayout alipayButton;
    LinearLayout wechatButton;
    LinearLayout upmpButton;
    Button recharge_button;
    /**
     * Used only after a successful payment, to report the amount; its reply arrives in
     * OnMessageResponse.
     */
    UserBalanceModel withdrawModel;

    public static final String URL = "http://www.service.example/api/withdraw/pay";
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_UPMP = "upmp";
    private static final String CHANNEL_BFB = "bfb";
    private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
    /**
     * Matches the payment screen's result to this request in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Shared by onClick, the catch block and onPostExecute, each of which deals with the dialog
     * from the latest request.
     */
    MyProgressDialog pro;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initView();
        withdrawModel = new UserBalanceModel(this);
        withdrawModel.addResponseListener(this);

    }

    private void initView() {
        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText(R.string.recharge);
        top_view_right_text = (TextView) findViewById(R.id.top_view_right_text);
        recharge_edit = (EditText) findViewById(R.id.recharge_edit);
        top_view_right_text.setVisibility(View.VISIBLE);
        top_view_right_text.setText(R.string.recharge_record);
        top_view_right_text.setOnClickListener(this);
        alipayButton = (LinearLayout) findViewById(R.id.alipayButton);
        wechatButton = (LinearLayout) findViewById(R.id.wechatButton);
        upmpButton = (LinearLayout) findViewById(R.id.upmpButton);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        upmpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.alipayButton:
                    // Only an empty field is rejected here; text such as "abc" or "." passes and
                    // then fails in parseFloat, ending in the catch below.
                    if (recharge_edit.getText().toString() != null && !"".equals(recharge_edit.getText().toString())) {
                        pro = new MyProgressDialog(RechargeActivity.this, "请稍候...");
                        pro.show();
                        // The dialog is already showing when parseFloat runs, which is why the
                        // NumberFormatException handler dismisses it.
                        new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, Float.parseFloat(recharge_edit.getText().toString())));
                    } else {
                        Toast.makeText(this, R.string.fill_in_money, 2 * 1000).show();
                    }
                    break;
                case R.id.wechatButton:
                    if (recharge_edit.getText().toString() != null && !"".equals(recharge_edit.getText().toString())) {
                        pro = new MyProgressDialog(RechargeActivity.this, "请稍候...");
                        pro.show();
                        new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, Float.parseFloat(recharge_edit.getText().toString())));
                    } else {
                        Toast.makeText(this, R.string.fill_in_money, 2 * 1000).show();
                    }
                    break;
                case R.id.upmpButton:
                    if (recharge_edit.getText().toString() != null && !"".equals(recharge_edit.getText().toString())) {
                        pro = new MyProgressDialog(RechargeActivity.this, "请稍候...");
                        pro.show();
                        new PaymentTask().execute(new PaymentRequest(CHANNEL_UPMP, Float.parseFloat(recharge_edit.getText().toString())));
                    } else {
                        Toast.makeText(this, R.string.fill_in_money, 2 * 1000).show();
                    }
                    break;
                case R.id.top_view_back:
                    finish();
                    break;
                case R.id.top_view_right_text:
                    Intent intent = new Intent();
                    intent.setClass(RechargeActivity.this, Recharge_recordActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // Reached only through a failed parseFloat in a channel case, after that case showed
            // its dialog.
            pro.dismiss();
            Toast.makeText(this, R.string.fill_in_money, 2 * 1000).show();
        }
    }

    /**
     * Gson turns these fields into the POST body; orderNo is never set here, so it stays null, and
     * Gson by default leaves null fields out of its output.
     */
    class PaymentRequest {

        String channel;
        float amount;
        String orderNo;

        public PaymentRequest(String channel, float amount) {
            this.channel = channel;
            this.amount = amount;
        }

    }

    //POST请求
    private static String postJson(String url, String json) throws IOException {
        // Blocking call, so it has to run off the main thread as PaymentTask does; a status
        // outside 2xx becomes an IOException with the code, otherwise the body text is returned.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
        return response.body().string();
    }

    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request and blocks further channel taps until
            // this attempt ends.
            wechatButton.setClickable(false);
            alipayButton.setClickable(false);
            upmpButton.setClickable(false);
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            System.out.println("pr" + pr);
            // Only the first request passed to execute is used.
            PaymentRequest paymentRequest = pr[0];
            String data = null;
            String json = new Gson().toJson(paymentRequest);
            System.out.println("paymentRequest" + paymentRequest);
            System.out.println("json" + json);
            try {
                // Any failure, including the IOException for a bad status, is caught and leaves
                // data null, which onPostExecute treats as an error.
                data = postJson(URL, json);
                System.out.println("data" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String charge) {
            if (pro != null) {
                pro.dismiss();
            }
            System.out.println("data_ping" + charge);
            // 支付时需要的对象，其中包含ping++数据
            if (charge == null) {
                // charge 不可以为空
                ToastView.toast.makeText(RechargeActivity.this, "请求出错", 2 * 1000).show();
                // Re-enabled here because no payment screen is started on this path, so
                // onActivityResult will not run for this attempt.
                wechatButton.setClickable(true);
                alipayButton.setClickable(true);
                upmpButton.setClickable(true);
            } else {
                // 调起支付页面，开始付款流程
                Log.d("charge", charge);

                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment screen is addressed by a class name built from this app's package,
                // so it must exist in that package's wxapi subpackage; the charge goes in under a
                // fixed extra key.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                // Started with REQUEST_CODE_PAYMENT so the outcome comes back to onActivityResult.
                RechargeActivity.this.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enabled for any returning activity, whatever its request or result code.
        wechatButton.setClickable(true);
        upmpButton.setClickable(true);
        alipayButton.setClickable(true);
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK is inspected and its intent must then carry extras; any other
                // result code ends here with no message.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装
                 */
                String errorMsg = data.getExtras().getString("error_msg");
                // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                System.out.println("result" + result + "errorMsg" + errorMsg + "extraMsg" + extraMsg);
                // Only on success is the balance update requested, using the amount text still in
                // the edit box rather than the float sent earlier; its reply then finishes the
                // activity.
                if (result.equals("success")) {
                    withdrawModel.InMoney(recharge_edit.getText().toString());
                    ToastView.toast.makeText(RechargeActivity.this, "支付成功", 2 * 1000).show();
                } else if (result.equals("fail")) {
                    ToastView.toast.makeText(RechargeActivity.this, "支付失败", 2 * 1000).show();
                } else if (result.equals("cancel")) {
                    ToastView.toast.makeText(RechargeActivity.this, "取消支付", 2 * 1000).show();
                } else if (result.equals("invalid")) {
                    // For the invalid result, the payment plugin's install helper is called
                    // instead of showing a message.
                    UPPayAssistEx.installUPPayPlugin(this);
                }

            }

        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
    	// Any reply for the inmoney URL shows the confirmation and closes the screen, without
    	// reading the reply's content.
    	if (url.endsWith("/withdraw/inmoney")) {
    		Toast.makeText(this, R.string.inmoney_success, 2 * 1000).show();
    		finish();
    	}
    }

}
