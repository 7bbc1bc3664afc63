// Stand-in for the billing SDK's bank (IPG) payment page (net.melsafen.jhub.jstore.activity.BuyBankWebActivity): it shows the invoice and pays nothing.
package net.melsafen.jhub.jstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BuyBankWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Invoice " + getIntent().getSerializableExtra("PARAM_FACTOR_ID") + " for "
                + getIntent().getStringExtra("PARAM_CELL_NUMBER"));
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
