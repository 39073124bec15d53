package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for HMS IAP's cashier, the payment screen a purchase intent opens: it answers the
 * activity that started it with the purchase asked for and closes. IapClient's
 * parsePurchaseResultInfoFromIntent finds that answer paid only if a test called
 * {@link IapClient#setPaid} for the product; otherwise cancelled (60000).
 */
public class IapCashierActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
