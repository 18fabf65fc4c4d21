/*
 * Shows and edits the user's payout account. onCreate fills a spinner from the pay_array resource
 * and fills the account field from the BANK_CARD_NUM and BANK_CARD_NAME intent extras. The title
 * bar's "保存" action calls save, which checks the input and sends a cs_wallets message to the
 * SERVANT endpoint under the UPDATE_MONEY request code. On return code 1 it writes the same method
 * and account into the local UserDao record and closes the screen.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.app.BaseApplication;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;

import msg.protobuf.data.Op;

/**
 * 收款方式
 * 
 */

public class CashierActivity extends BaseActivity{

    /**
     * These are replaced in onCreate by the intent extras, so they become null when the caller
     * omits them.
     */
    private String bankCardNum = "";
    private String bankCardName = "";
    private EditText edt_number;
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier);
        setTitleName("收款方式");
        setRightTips("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        edt_number = (EditText) findViewById(R.id.edt_bank_card_number);
        mSpinner  = (Spinner) findViewById(R.id.spinner_bank);
        bankCardNum = getIntent().getStringExtra("BANK_CARD_NUM");
        bankCardName = getIntent().getStringExtra("BANK_CARD_NAME");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item_bank, getResources().getStringArray(R.array.pay_array));
        mSpinner.setAdapter(adapter);
        // A stored name of 支付宝 selects position 1 and 微信 selects position 2. Any other name, null
        // included, leaves position 0, which save rejects as no method chosen.
        if("支付宝".equals(bankCardName)){
            mSpinner.setSelection(1);
        }else if("微信".equals(bankCardName)){
            mSpinner.setSelection(2) ;
        }
        edt_number.setText(bankCardNum);
    }


    private void save() {
        Spinner sp_bank = (Spinner)findViewById(R.id.spinner_bank);
        // bank and cardId are final because the response callback reads them after save returns,
        // so the local record gets exactly what was sent.
        final String bank = sp_bank.getSelectedItem().toString();
        final String cardId = edt_number.getText().toString().trim();
        if(TextUtils.isEmpty(cardId)){
            Toast.makeText(this, "请填写收款账号", Toast.LENGTH_SHORT).show();
        }else if(bank.equals(mSpinner.getItemAtPosition(0))){
            Toast.makeText(this, "请选择收款方式", Toast.LENGTH_SHORT).show();
        }else{
            Op.cs_wallets.Builder op = Op.cs_wallets.newBuilder();
            op.setUid(BaseApplication.UID);
            op.setBankcard(cardId);
            op.setBank(bank);
            byte[] result = op.build().toByteArray();
            HttpUtil.request(ContantsUtil.SERVANT, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UPDATE_MONEY, result), new HttpUtil.CallBack() {

                @Override
                public void callback(ProBuf probuf) {
                    if(probuf.getObj() instanceof Op.sc_code){
                        Op.sc_code acode = (Op.sc_code) probuf.getObj();
                        System.out.println("返回码" + acode.getReturncode().getReturncode());
                        // Only return code 1 counts as success: a toast shows, the method and
                        // account are copied into the local row for BaseApplication.UID, and the
                        // screen finishes. Any other code or response type leaves the screen open
                        // without a message.
                        if(acode.getReturncode().getReturncode() == 1){
                            Toast.makeText(getApplicationContext(), "编辑成功~", Toast.LENGTH_SHORT).show();
                            UserDao dao = new UserDao(getBaseContext());
                            dao.updateBankInfo(bank, cardId, BaseApplication.UID);
                            finish();
                        }
                    }
                }

                @Override
                public void err(ProBuf proBuf) {

                }
            });
        }
    }
}
