/*
 * Runs the sign-up screen: it checks a username, and a password unless the platform session is
 * already logged in, then asks the server whether the name is taken before creating the account.
 * Requests go out through Orderbroadcast.sendCommand with one of the integer codes below, and
 * replies come back into dispactch keyed by the same code. A free name leads to either a
 * "createuser" request (own password, hashed) or a "pfinfo" request tied to the platform user id.
 * The result code set before closing tells the caller how the screen ended: 43 account created, 44
 * platform account linked, 45 back pressed.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.Locale;

public class RegisterActivity extends CustomizeActivity {
    /**
     * Filled when the register button passes validation and read later in dispactch, so the values
     * sent match what was checked even if the fields are edited while the reply is pending.
     */
    private String curname = "";
    private String pwd = "";
    private String language = "";
    private String platform = "";

    /**
     * Request and reply codes; each is both passed to sendCommand and matched in dispactch, so
     * they must stay distinct.
     */
    final private int SUCCESS = 10;
    final private int FAILE = 11;
    final private int USEREXISTS = 12;
    final private int CREATEUSER = 13;
    final private int T_CREATEUSER = 14;
    /**
     * Turned off for a logged-in platform session, where the password field is hidden and no
     * password is checked or sent.
     */
    private boolean isCheckpwd = true;

    TextView rb;
    CheckBox email_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        Button btnRegister = (Button) findViewById(R.id.register_btnRegister);
        if (this.getPfInfo().isLogin()) {
            ((EditText) this.findViewById(R.id.register_txtPassword)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.register_lblPassword)).setVisibility(View.GONE);
            // 隐藏邮箱栏位
            ((CheckBox) this.findViewById(R.id.register_mail_checkbox)).setVisibility(View.GONE);
            // 修改用户名标签的文字
            ((TextView) this.findViewById(R.id.register_lblUsername)).setText(this.getString(R.string.htc_7));

            isCheckpwd = false;
        }
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = ((EditText) findViewById(R.id.register_txtUsername)).getText().toString();
                String password = ((EditText) findViewById(R.id.register_txtPassword)).getText().toString();

                // Order matters: the empty-name toast comes first so checkUserName only sees
                // non-blank input.
                if (username == null || username.trim().equals("")) {
                    Utils.getToastShort(RegisterActivity.this, R.string.loading_98_1).show();
                    return;
                }
                boolean isCheck = Utils.checkUserName(username);
                if (!isCheck) {
                    Utils.getToastShort(RegisterActivity.this, R.string.loading_98).show();
                    return;
                }

                // With isCheckpwd false the password text is ignored, so a hidden empty field
                // never blocks registration.
                if (!isCheckpwd || Utils.checPw(password)) {
                    curname = username;
                    pwd = password;
                    // Locale.toString gives forms such as "en_US"; it is sent with either create
                    // request.
                    language = Locale.getDefault().toString();
                    platform = MConsCalculate.propertiesMap.get("pay_code");

                    progress.setMessage(getResources().getString(R.string.loading_100));
                    progress.show();

                    // Only the name-availability check is sent here; creation waits for the
                    // USEREXISTS reply.
                    Orderbroadcast.sendCommand(RegisterActivity.this, USEREXISTS, "userexists", new Object[]{username});
                } else {
                    Utils.getToastShort(RegisterActivity.this, R.string.loading_99).show();
                }
            }
        });

        Button btnBack = (Button) findViewById(R.id.register_btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 45 marks a plain back-out, distinct from the success codes 43 and 44.
                RegisterActivity.this.setResult(45);
                RegisterActivity.this.onBackPressed();
            }
        });

        RadioGroup rg = (RadioGroup) findViewById(R.id.rbgCountry);
        final TextView tv_name = (TextView) findViewById(R.id.rb_name);
        rb = (TextView) findViewById(R.id.rb_discripet);
        // The label pair follows the checked button; any id other than country 1 or 3 falls back
        // to country 2's texts.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.register_rbCountry1) {
                    tv_name.setText(R.string.register_rbCountry1);
                    rb.setText(R.string.new_24);
                } else if (checkedId == R.id.register_rbCountry3) {
                    tv_name.setText(R.string.register_rbCountry3);
                    rb.setText(R.string.new_23);
                } else {
                    tv_name.setText(R.string.register_rbCountry2);
                    rb.setText(R.string.new_25);
                }
            }
        });

        email_check = (CheckBox) findViewById(R.id.register_mail_checkbox);
        email_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only toggles visibility; the email text is still read on SUCCESS even when the
                // box is hidden.
                if (isChecked) {
                    findViewById(R.id.register_email_line).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.register_email_box)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.register_email_desc)).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.register_email_line).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.register_email_box)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.register_email_desc)).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void dispactch(Message msg, String[] strs) {
        switch (msg.what) {
            case SUCCESS:
                progress.setMessage(getResources().getString(R.string.loading_101));
                int country;
                // Country code is 1 or 2 for those buttons and 3 otherwise, so with no button
                // checked the value sent is 3.
                if (((RadioButton) findViewById(R.id.register_rbCountry1)).isChecked()) {
                    country = 1;
                } else if (((RadioButton) findViewById(R.id.register_rbCountry2)).isChecked()) {
                    country = 2;
                } else {
                    country = 3;
                }
                // Set as soon as the name is free, before the create request is answered, so it
                // stays set even if creation fails.
                CacheMgr.addCache("_new_play_guide_flag", true);
                String email = ((EditText) findViewById(R.id.register_email)).getText().toString();

                if (this.getPfInfo().isLogin()) {
                    Orderbroadcast.sendCommand(RegisterActivity.this, T_CREATEUSER, "pfinfo", new Object[]{platform,
                            MGameApplication.Instance().getUserId_2(), curname, country, Utils.getLocalIpAddress(), language});


                    // Set right after sending, so the result is already 44 while the reply is
                    // pending unless the back button later replaces it with 45.
                    this.setResult(44);

                } else {
                    // Only the MD5 of the password is sent; the raw password stays in pwd for
                    // saving on success.
                    Orderbroadcast.sendCommand(RegisterActivity.this, CREATEUSER, "createuser", new Object[]{curname,
                            MConsCalculate.getMD5Str(pwd), email, country, Utils.getLocalIpAddress(), language, platform});
                }

                break;
            case FAILE:
                progress.dismiss();
                Utils.getToastShort(this, R.string.loading_102).show();
                break;
            case USEREXISTS:
                // strs[0] is parsed as a boolean, so anything other than "true" (any case) counts
                // as a free name and leads to SUCCESS.
                boolean flag = Boolean.parseBoolean(strs[0]);

                if (flag) {
                    // Re-posts the outcome through the handler so the FAILE and SUCCESS cases here
                    // do the follow-up.
                    handler.sendEmptyMessage(FAILE);
                } else {
                    handler.sendEmptyMessage(SUCCESS);
                }
                break;

            case CREATEUSER:
                // Lower-casing makes "OK" and "ok" equal here, unlike the case-sensitive check in
                // T_CREATEUSER.
                String status = strs[0].toLowerCase();
                if (status.equals("ok")) {
                    progress.dismiss();
                    // Stores the new name and the raw password under the default-preference keys,
                    // each with its own commit, before returning 43.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_default_user_key", curname).commit();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_default_pwd_key", pwd).commit();
                    RegisterActivity.this.setResult(43);
                    RegisterActivity.this.onBackPressed();
                } else if (status.equals("err") && strs.length > 1 && strs[1].equals("-79")) {
                    progress.dismiss();
                    Utils.getToastShort(this, R.string.tt_120).show();
                } else {
                    progress.dismiss();
                    Utils.getToastShort(this, R.string.new_20).show();
                }

                break;

            case T_CREATEUSER:
                // Compared without lower-casing, so only an exact "ok" counts as success.
                if (strs[0].equals("ok")) {
                    progress.dismiss();
                    RegisterActivity.this.setResult(44);
                    isClose = false;
                    RegisterActivity.this.onBackPressed();
                } else {
                    progress.dismiss();
                    Utils.getToastShort(this, R.string.new_20).show();
                }
                break;
        }
    }

    /**
     * Starts true and is set false only on the T_CREATEUSER success path, just before the screen
     * is left.
     */
    boolean isClose = true;

}
