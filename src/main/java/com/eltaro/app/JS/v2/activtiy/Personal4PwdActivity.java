/*
 * Lets a signed-in user change their password. Tapping the code view runs updatePWd, which checks
 * both fields and posts the change to the server. The old password, the new one and the stored
 * user's phone go out as one protobuf message, prefixed with the UP_PWD request code. On return
 * code 1 the screen opens login, wipes the saved login record and closes itself; any other answer
 * shows a failure toast. Tapping look_parent only changes how the new-password field is shown.
 */
package com.eltaro.app.JS.v2.activtiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.RegisterInfo;
import com.eltaro.app.JS.v2.dao.LoginInfoDao;
import com.eltaro.app.JS.v2.dao.UserDao;
import com.eltaro.app.JS.v2.probuf.ProBuf;
import com.eltaro.app.JS.v2.util.ContantsUtil;
import com.eltaro.app.JS.v2.util.Hint;
import com.eltaro.app.JS.v2.util.HttpUtil;
import com.eltaro.app.JS.v2.util.PhoneWatcher;
import com.eltaro.app.JS.v2.util.ProtoBufUtil;
import com.eltaro.app.JS.view.LineEditText;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

/**
 *
 *   修改密码
 */
public class Personal4PwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView chicoe_tv;
    TextView check;
    private ImageView choice_pwd;
    private LineEditText confirm_pwd;
    private EditText old_pwd;
    private EditText password;
    /**
     * Whether the new password is shown as plain text. It starts false, so the field starts
     * masked, and each look_parent tap flips it.
     */
    private boolean lookBool = false;
    FrameLayout look_parent;
    ImageView look;
    private ImageView pwd_er_img;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal4_pwd_activity);
        setTitleName("修改密码");
        setBack("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after setContentView, since init looks up its views in this layout.
        init();
    }

    public void init() {
        findViewById(R.id.code).setOnClickListener(this);
        look_parent = (FrameLayout) findViewById(R.id.look_parent);
        password = (EditText) findViewById(R.id.password);
        look_parent.setOnClickListener(this);
        look = (ImageView) findViewById(R.id.look_pwd);
        check = (TextView) findViewById(R.id.check_pwd);
        // PhoneWatcher attaches its listeners here: one to the new-password field with check, one
        // to the old-password field with pwd_er_img. What they show is decided in PhoneWatcher.
        PhoneWatcher.pwdWatcher(password,check);
        old_pwd = (EditText)findViewById(R.id.pwd);
        pwd_er_img = (ImageView)findViewById(R.id.pwd_er_img);
        PhoneWatcher.rawPwdWatcher(old_pwd,pwd_er_img);
    }

    /**
     * Holds only the new password for the request built in updatePWd. A fresh instance is made on
     * each attempt that passes the old-password check.
     */
    private RegisterInfo info;

    public void updatePWd(){
        String pwd_tx = old_pwd.getText().toString().trim();
        // Length is counted after trim, so the old password needs 6 to 18 characters inclusive:
        // '12345' is refused and '123456' passes. A failure returns before the new password is
        // even read.
        if(TextUtils.isEmpty(pwd_tx)||pwd_tx.length() < 6||pwd_tx.length() > 18){
            Toast.makeText(getApplicationContext(),"密码格式错误",Toast.LENGTH_SHORT).show();
            return;
        }
        info = new RegisterInfo();
        info.password = password.getText().toString().trim();

        if (TextUtils.isEmpty(info.password)) {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (info.password.length() < 6 || info.password.length() > 18) {
            Toast.makeText(getApplicationContext(), "密码格式错误", Toast.LENGTH_SHORT).show();
        } else {

            Op.cs_rq_uppwd.Builder op =  Op.cs_rq_uppwd.newBuilder();
            Data.uppwd_info.Builder data = Data.uppwd_info.newBuilder();
            UserDao mDao = new UserDao(this);
            // An empty phone is sent when the stored user has none. findUser is called once for
            // the null check and again for the value.
            String phone = "";
            if(mDao.findUser().phone != null) {
                phone = mDao.findUser().phone;
            }
            data.setPhone(phone);
            data.setOldpwd(pwd_tx);
            data.setNewpwd(info.password);
            op.setPbdata(data);
            byte[] result = op.build().toByteArray();
            // The body is the UP_PWD request code bytes followed by the serialized cs_rq_uppwd,
            // joined by ProtoBufUtil.byteMerger.
            HttpUtil.request(ContantsUtil.REG, "post", ProtoBufUtil.byteMerger(ContantsUtil.Request_Code.UP_PWD, result), new HttpUtil.CallBack() {
                @Override
                public void callback(ProBuf probuf) {
                        // Only an sc_code reply carries a return code. Any other reply object goes
                        // to err and shows the failure toast.
                        if (probuf.getObj() instanceof Op.sc_code) {
                            Op.sc_code acode = (Op.sc_code) probuf.getObj();
                            System.out.println("返回code" + acode.getReturncode().getReturncode());
                            // Code 1 is success: login is started first, then the saved login info
                            // is deleted and this screen finishes.
                            if (acode.getReturncode().getReturncode() == 1) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                new LoginInfoDao(getApplicationContext()).delete();//删除登陆信息
                                finish();
                                Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                            }else {  err(probuf);
                            }
                            // Runs for every return code, success included, after the branch
                            // above. Code 9 also gets a wrong-password toast.
                            Hint.hint(acode.getReturncode().getReturncode(),getApplicationContext());

                            if (acode.getReturncode().getReturncode() == 9) {
                                Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            err(probuf);
                        }

                }
                @Override
                public void err(ProBuf proBuf) {
                    Toast.makeText(getApplicationContext(),"失败",Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_parent:
                // Only the new-password field is toggled; the old-password field is not touched
                // here.
                lookBool = !lookBool;
                if (lookBool) {
                    look.setImageResource(R.drawable.com_bth_view_sel);
                    // HideReturnsTransformationMethod shows the text as typed;
                    // PasswordTransformationMethod masks it again.
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    look.setImageResource(R.drawable.com_bth_view_def);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.code:
                updatePWd();
                break;
        }

    }

}
