/*
 * Lists subscription plans in a RecyclerView and starts the purchase of the plan the user taps.
 * Binding shows the price and period, and for a plan already subscribed it shows the end date in
 * place of the subscribe button. The tap handler is attached once per ViewHolder. It stores the
 * plan in mSelectedPlanForPurchase, then either reports a free plan straight to
 * SubscribePlanActivity or launches the PayPal PaymentActivity through subscribePlan. The Context
 * must be a SubscribePlanActivity, which receives the payment result and can read the chosen plan
 * back through getmSelectedPlanForPurchase.
 */
package com.pelvinia.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvinia.R;
import com.pelvinia.activities.SubscribePlanActivity;
import com.pelvinia.model.SubscriptionPlan;
import com.pelvinia.utils.AppConstants;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class SubscribePlanAdapter extends RecyclerView.Adapter<SubscribePlanAdapter.ViewHolder> {
    private Context _mContext;

    ArrayList<SubscriptionPlan> subscriptionPlanArrayList = null;
    private NumberFormat numberFormat;


    /**
     * Set on each subscribe tap, before payment starts. The activity can read it back through the
     * getter once the payment result arrives.
     */
    private SubscriptionPlan mSelectedPlanForPurchase;

    public SubscriptionPlan getmSelectedPlanForPurchase() {
        return mSelectedPlanForPurchase;
    }

    public void setmSelectedPlanForPurchase(SubscriptionPlan mSelectedPlanForPurchase) {
        this.mSelectedPlanForPurchase = mSelectedPlanForPurchase;
    }

    // Paypal config
    private static final String CONFIG_ENVIRONMENT = "live";

    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    private static final String TAG = "paymentExample";

    /**
     * Request code passed to startActivityForResult in subscribePlan. The activity's result
     * handling must check for this value to recognise the payment result.
     */
    public static final int REQUEST_CODE_PAYMENT = 1;
    public static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    public static final int REQUEST_CODE_PROFILE_SHARING = 3;

    /**
     * A single static configuration shared by every adapter instance: live environment and card
     * entry turned off. It is put into each payment Intent.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .acceptCreditCards(false)
            .clientId(CONFIG_CLIENT_ID)
            .merchantName("Example Merchant")
            .merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy"))
            .merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"));

    public SubscribePlanAdapter(Context _mContext, ArrayList<SubscriptionPlan> pageList) {
        this._mContext = _mContext;
        this.subscriptionPlanArrayList = pageList;
        numberFormat = new DecimalFormat("00");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(_mContext).inflate(R.layout.row_item_subscribe_plan,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SubscriptionPlan subscriptionPlan = subscriptionPlanArrayList.get(position);
        // Builds text of the form "$ <price> USD / <period>" from the plan's fields.
        holder.tvPriceAndPeriod.setText("$ "+ subscriptionPlan.getPrice() + " USD / " + subscriptionPlan.getPeriod());
        holder.tvEnds.setText("" + subscriptionPlan.getCurrentSubscriptionEnds());

        // Both views are set in each branch because recycled holders keep the previous row's
        // visibility. A subscribed plan shows its end date and hides the button.
        if(subscriptionPlan.isSubscribed()){
            holder.tvEnds.setVisibility(View.VISIBLE);
            holder.btnSubscribe.setVisibility(View.GONE);
        }else{
            holder.tvEnds.setVisibility(View.GONE);
            holder.btnSubscribe.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return subscriptionPlanArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvPriceAndPeriod,tvEnds;
        Button btnSubscribe;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPriceAndPeriod = (TextView) itemView.findViewById(R.id.row_item_subscribe_plan_tvPriceAndPeriod);
            tvEnds = (TextView) itemView.findViewById(R.id.row_item_subscribe_plan_tvEnds);
            btnSubscribe = (Button) itemView.findViewById(R.id.row_item_subscribe_plan_btnSubscribe);
            // The listener is attached only once per holder, so it reads getLayoutPosition at tap
            // time to find the plan currently bound to the holder instead of capturing a position.
            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final SubscriptionPlan subscriptionPlan = subscriptionPlanArrayList.get(getLayoutPosition());
                    setmSelectedPlanForPurchase(subscriptionPlan);
                    // Free plans skip PayPal and are recorded on the back end directly
                    if(subscriptionPlan.getPrice() == 0){
                        // Without a connection the free plan is not recorded. A long snackbar with
                        // the network_issue string is shown instead.
                        if(AppConstants.isConnectedToInternet(_mContext)){
                            ((SubscribePlanActivity)_mContext).setTransactionInBackEndSever("0","0"); // no PayPal payment id exists, so fixed ids are sent
                        }else{
                            ((SubscribePlanActivity)_mContext).showSnackBarForLong(_mContext.getString(R.string.network_issue));
                        }
                    }
                    else{
                        // Paid plans pass the price as text, which getThingToBuy parses back into
                        // a BigDecimal, together with a description built from the plan's period.
                        subscribePlan(""+subscriptionPlan.getPrice(),"Purchase subscription for "+subscriptionPlan.getPeriod());
                    }
                }
            });
        }
    }

    /**
     * Builds a "sale" payment and starts PaymentActivity for a result. The configuration and the
     * payment go in under the SDK's extra keys. The result returns to
     * SubscribePlanActivity.onActivityResult with REQUEST_CODE_PAYMENT.
     */
    public void subscribePlan(String digitalPrice,String productName){
        PayPalPayment thingToBuy = getThingToBuy("sale",digitalPrice,productName);
        Intent intent = new Intent(_mContext, PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
        ((SubscribePlanActivity)_mContext).startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * new BigDecimal throws NumberFormatException if digitalPrice is not a decimal number. The
     * currency is always USD, and paymentIntent becomes the payment's intent.
     */
    private PayPalPayment getThingToBuy(String paymentIntent,String digitalPrice,String productName){
        return new PayPalPayment(new BigDecimal(digitalPrice), "USD", "" + productName,
                paymentIntent);
    }
}
