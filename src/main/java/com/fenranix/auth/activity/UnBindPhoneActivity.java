/*
 * Lets a signed-in account ask for an SMS code for a chosen country and phone number, then confirm
 * that code with the server. onCreate loads the layout, then initData reads the stored account,
 * the shared logger, the SDK's PhoneVerifyCallBack and the country list, and only then does
 * initView wire the controls. The send button posts to auth_send through ApiComponent. The confirm
 * button posts to auth_code; on success it tells the callback, calls callIsAuthApi and closes the
 * screen. Both requests carry an MD5 signature over their fields plus the SDK client key.
 */
package com.fenranix.auth.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PhoneVerifyCallBack;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.SpinerPopWindow;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.ArrayList;
import java.util.List;

public class UnBindPhoneActivity extends BaseActivity {

    private SpinerPopWindow mSpinerPopWindow;

    private TextView tvCountry;
    private EditText teleNumber;
    private Button btnSendVerificationCode;
    private EditText edtVerificationCode;
    private Button btnOk;
    /**
     * Country labels in the form name/dialling code. The popup and onItemClickListener both index
     * into this same list, so their positions must stay aligned.
     */
    private List<String> list;

    private Logger mLogger;
    private ApiComponent apiComponent;
    private PhoneVerifyCallBack phoneVerifyCallBack;
    /**
     * Read from SharedPreferences once, when the screen opens. It goes into both signatures and
     * both request bodies.
     */
    private String account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(WecanUtil.getLayout(this, "protaitfragment_guestunbindphone"));
        // initData must run before initView, because initView hands list to the popup and its
        // listeners use mLogger.
        initData();
        initView();
    }

    private void initData() {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);
        mLogger = WecanAuthSDK.mLogger;
        apiComponent = new ApiComponent();
        account = sharedPreferencesUtils.getAccount();
        phoneVerifyCallBack = WecanAuthSDK.phoneVerifyCallBack;
        list = new ArrayList<>();
        list.add("台灣/886");
        list.add("香港/852");
        list.add("澳門/853");
        list.add("新加坡/65");
        list.add("馬來西亞/60");
    }

    private void initView() {
        // onItemClickListener is set by a field initializer, so it already exists before onCreate
        // runs and can be passed here.
        mSpinerPopWindow = new SpinerPopWindow<>(this, list, onItemClickListener);

        ImageView resBack = findViewById(WecanUtil.getID(UnBindPhoneActivity.this, "btn_back"));
        resBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvCountry = findViewById(WecanUtil.getID(UnBindPhoneActivity.this, "tv_country"));
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(3, "Click county view");
                mSpinerPopWindow.setWidth(tvCountry.getWidth());
                mSpinerPopWindow.showAsDropDown(tvCountry);
                final int drawable = WecanUtil.getIDFromDrawable(getBaseContext(), "blueicon_down");
                // While the list is open, the label gets a down-arrow icon and the focused
                // background.
                setTextImage(drawable);
            }
        });
        teleNumber = findViewById(WecanUtil.getID(UnBindPhoneActivity.this, "telenumber"));
        btnSendVerificationCode = findViewById(WecanUtil.getID(UnBindPhoneActivity.this, "btn_send_verification_code"));
        btnSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "click send verification code");
                String phoneNumber = teleNumber.getText().toString();
                // While the label still shows this fixed prompt, no country has been picked, so
                // the request is refused before any network call.
                if ("請選擇國碼".equals(tvCountry.getText().toString())) {
                    showErrorMessage("必須選擇國碼", UnBindPhoneActivity.this);
                    return;
                }
                if (StringUtils.isEmpty(phoneNumber)) {
                    showErrorMessage("電話號碼為必填", UnBindPhoneActivity.this);
                    return;
                }
                callVerificationApi(phoneNumber);
            }
        });
        edtVerificationCode = findViewById(WecanUtil.getID(UnBindPhoneActivity.this, "edt_verification_code"));
        btnOk = findViewById(WecanUtil.getID(UnBindPhoneActivity.this, "btn_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(3, "click bind phone");
                String code = edtVerificationCode.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    showErrorMessage("手機簡訊驗證碼為必填", UnBindPhoneActivity.this);
                    return;
                }
                callAuthCodeApi(code);
            }
        });
    }

    /**
     * The country comes from the label text through StringUtils.getCountryCode. The signed string
     * lists its keys in alphabetical order (account, country, game_id, mobile, platform, time),
     * with WecanAuthSDK.clientKey appended directly before hashing. The time comes from the same
     * JsonComponent whose JSON becomes the body.
     */
    private void callVerificationApi(String phoneNumber) {
        mLogger.showLog(3, "phoneNumber method");
        JsonComponent jsonComponent = new JsonComponent();
        String country = StringUtils.getCountryCode(tvCountry.getText().toString());
        String verify = EncryptionUtils.md5("account=" + account + "&country=" + country + "&game_id="
                + WecanAuthSDK.gameId + "&mobile=" + phoneNumber
                + "&platform=G&time="
                + jsonComponent.getCurrentTime() + WecanAuthSDK.clientKey);

        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setAccount(account);
        jsonComponent.setCountryCode(country);
        jsonComponent.setMobile(phoneNumber);
        jsonComponent.setVerify(verify);

        apiComponent.authSendApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Success only logs, and nothing on screen changes.
                mLogger.showLog(2, "Call Wecan API verification api success ");
            }

            @Override
            public void onFail(String message) {
                mLogger.showLog(0, "Call Wecan API verification api : " + message);
                // The error message is shown to the user, but PhoneVerifyCallBack is not told,
                // unlike in callAuthCodeApi.
                showErrorMessage(message, UnBindPhoneActivity.this);
            }
        });
    }

    /**
     * The phone number and country are read from the fields again here rather than kept from the
     * send step, so any edits made after sending are what get signed and posted. code sits between
     * account and country, which keeps the keys in alphabetical order.
     */
    private void callAuthCodeApi(String authCode) {
        mLogger.showLog(3, "verificationCode method");
        String phoneNumber = teleNumber.getText().toString();
        String country = StringUtils.getCountryCode(tvCountry.getText().toString());
        JsonComponent jsonComponent = new JsonComponent();
        String verify = EncryptionUtils.md5("account=" + account + "&code=" +
                authCode + "&country=" + country + "&game_id=" + WecanAuthSDK.gameId + "&mobile=" + phoneNumber +
                "&platform=G&time=" +
                jsonComponent.getCurrentTime() + WecanAuthSDK.clientKey);

        jsonComponent.setGameId(WecanAuthSDK.gameId);
        jsonComponent.setAccount(account);
        jsonComponent.setCountryCode(country);
        jsonComponent.setMobile(phoneNumber);
        jsonComponent.setCode(authCode);
        jsonComponent.setVerify(verify);

        apiComponent.callAuthCodeApi(jsonComponent.getJsonObject(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(2, "Call Wecan API Auth code api success");
                // The order is fixed: the host is notified first, then callIsAuthApi starts, then
                // finish closes this screen without waiting for that request.
                phoneVerifyCallBack.onSuccess();
                callIsAuthApi();
                finish();
            }

            @Override
            public void onFail(String message) {
                mLogger.showLog(0, "Call Wecan API Auth code api : " + message);
                showErrorMessage(message, UnBindPhoneActivity.this);
                // A failure here is also reported to the host, and the screen stays open for
                // another try.
                phoneVerifyCallBack.onFail(message);
            }
        });

    }

    /**
     * The drawable is sized to its minimum width and height because setCompoundDrawables does not
     * set bounds itself. It is placed at the right of the label, and the label background is
     * switched.
     */
    private void setTextImage(int pt_arrow_down) {
        mLogger.showLog(3, "setTextImage method");
        Drawable drawable = getResources().getDrawable(pt_arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvCountry.setCompoundDrawables(null, null, drawable, null);
        int textarea_focused = WecanUtil.getIDFromDrawable(UnBindPhoneActivity.this, "textarea_focused");
        tvCountry.setBackground(getResources().getDrawable(textarea_focused));
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mLogger.showLog(3, "select county");
            mSpinerPopWindow.dismiss();
            // position indexes list directly, so the label shows the full name/code entry that
            // both API methods later pass to getCountryCode.
            tvCountry.setText(list.get(position));
        }
    };
}
