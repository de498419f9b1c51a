/*
 * Shows a phone-number and password login form with a country-code drop-down, then sends a signed
 * login request and reports the result. onAttach keeps the context and logger, onCreate fills the
 * country list and reads the advertising ID, and onViewCreated wires the login button, the
 * press-to-reveal eye icon, the drop-down and the forgot-password link. The login button runs
 * phoneLogIn, which checks the input, builds an MD5 signature and the JSON body, and posts them
 * through ApiComponent. On success it hands an AccountInfo to the SDK-wide login callback, saves
 * the login state to preferences, calls callIsAuthApi and finishes the host activity. The static
 * WecanAuthSDK fields (logger, gameId, clientKey, login callback) must be set before this fragment
 * is attached.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.WecanAuthSDK;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.Info;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.WecanLoginCallBack;
import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.SpinerPopWindow;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneLogInFragment extends BaseFragment {

    /**
     * Parameter names shared by the signature string and the JSON body, so both always use the
     * same keys.
     */
    private static final String GAME_ID = "game_id";
    private static final String PLATFORM = "platform";
    private static final String COUNTRY = "country";
    private static final String MOBILE = "mobile";
    private static final String PASSWORD = "password";
    private static final String UUID = "uuid";
    private static final String TIME = "time";
    private static final String VERIFY = "verify";
    /**
     * Extra key under which the forgot-password URL is passed to MemberArticleActivity.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String FIND_PW_URL = "https://www.login-portal.example/site/member/findpwd";

    private EditText telenumber, pwd;
    private CheckBox checkBox;
    /**
     * Stays empty until onCreate copies WecanUtil.GoogleAAID; it is sent as the uuid parameter and
     * signed.
     */
    private String aaid = "";
    /**
     * Country entries shown in the drop-down, each as "name/code"; a clicked position indexes this
     * list directly.
     */
    private List<String> list;
    private TextView tvCountry;
    private SpinerPopWindow mSpinerPopWindow;
    private Activity mActivity;
    private Context mContext;

    private Logger mLogger;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mLogger = WecanAuthSDK.mLogger;
        // The cast requires the host to be an Activity, because a successful login later calls
        // mActivity.finish().
        this.mActivity = (Activity) context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        list = new ArrayList<>();
        list.add("台灣/886");
        list.add("香港/852");
        list.add("澳門/853");
        list.add("新加坡/65");
        list.add("馬來西亞/60");

        // mLogger is used here, so onAttach must already have run, which the fragment lifecycle
        // guarantees.
        aaid = WecanUtil.GoogleAAID;
        mLogger.showLog(2,"Google AAID : " + aaid);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the landscape or portrait layout by name from the SDK-wide orientation setting;
        // both layouts must contain every view ID looked up below.
        int layout = (WecanAuthSDK.screenOrientation == WecanAuthSDK.Orientation.LANDSCAPE)? WecanUtil.getLayout(getActivity(), "fragment_second") :
                WecanUtil.getLayout(getActivity(), "protaitfragment_second");

        return inflater.inflate(layout, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        telenumber = view.findViewById(WecanUtil.getID(getActivity(), "telenumber"));
        pwd = view.findViewById(WecanUtil.getID(getActivity(), "pwd"));

        checkBox = view.findViewById(WecanUtil.getID(getActivity(), "checkBox"));
        Button btn_login = view.findViewById(WecanUtil.getID(getActivity(), "btn_login"));
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3,"Click login");
                phoneLogIn();
            }
        });

        // Show the password while the eye icon is pressed
        ImageView imageView = view.findViewById(WecanUtil.getID(getActivity(), "eyea2"));
        // Returning true consumes the whole gesture, so this listener also receives the matching
        // UP or CANCEL. CANCEL is handled like UP so the password is masked again if the touch is
        // interrupted.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                mLogger.showLog(2,"Action event : " + action);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(2,"ACTION_DOWN");
                        pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(2,"ACTION_UP");
                        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The list must be filled in onCreate before this point, because the pop-up is built from
        // it here.
        mSpinerPopWindow = new SpinerPopWindow<>(getActivity(), list, onItemClickListener);
        tvCountry = view.findViewById(WecanUtil.getID(getActivity(), "tv_country"));
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3,"Click county view");
                // Makes the drop-down the same width as the country field it opens under.
                mSpinerPopWindow.setWidth(tvCountry.getWidth());
                mSpinerPopWindow.showAsDropDown(tvCountry);
                int drawable = WecanUtil.getIDFromDrawable(getActivity(), "blueicon_down");
                setTextImage(drawable);
            }
        });

        // Undoes the open state set by the click handler: the arrow goes back to icon_up and the
        // field back to its default background, because setTextImage switched it to the focused
        // one.
        mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mLogger.showLog(3,"Dismiss");
                int drawable = WecanUtil.getIDFromDrawable(getActivity(), "icon_up");
                setTextImage(drawable);

                int defult = WecanUtil.getIDFromDrawable(getActivity(), "textarea_defult");
                tvCountry.setBackground(getResources().getDrawable(defult));
            }
        });

        // Unlike the other views, this one is found through R.id and not by a name lookup.
        TextView forgetPwdTV = view.findViewById(R.id.forget_pwd);
        forgetPwdTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdTV.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mLogger.showLog(3,"Click forget password");
                Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
                intent.putExtra(INTENT_URL, FIND_PW_URL);
                startActivity(intent);
            }
        });
    }

    /**
     * Built when the fragment is created, before onViewCreated passes it to the pop-up;
     * mSpinerPopWindow and tvCountry are only read when an item is clicked, and by then both are
     * set.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mLogger.showLog(3,"select county");
            mSpinerPopWindow.dismiss();
            tvCountry.setText(list.get(position));
        }
    };

    /**
     * Shows the given drawable as the field's right-hand arrow and gives the field its focused
     * background.
     */
    private void setTextImage(int drawable) {
        mLogger.showLog(3,"setTextImage method");
        Drawable arrow = getResources().getDrawable(drawable);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        tvCountry.setCompoundDrawables(null, null, arrow, null);
        int foucs = WecanUtil.getIDFromDrawable(getActivity(), "textarea_focused");
        tvCountry.setBackground(getResources().getDrawable(foucs));
    }

    /**
     * Validation failures only show a message and send nothing; the SDK callback is called only
     * after the API answers.
     */
    private void phoneLogIn() {
        mLogger.showLog(3,"phoneLogIn method");
        final WecanLoginCallBack wecanLoginCallBack = WecanAuthSDK.wecanLoginCallBack;

        String tele = telenumber.getText().toString();
        String password = pwd.getText().toString();
        // The code comes from the field's text, so it is the placeholder text until the user picks
        // an entry.
        String code = StringUtils.getCountryCode(tvCountry.getText().toString());

        // The country is checked first, so an empty phone or password is reported only after a
        // country is chosen.
        if( "請選擇國碼".equals(code))
            showErrorMessage("必須選擇國碼");
        else if(StringUtils.isEmpty(tele) || StringUtils.isEmpty(password))
            showErrorMessage("電話號碼或密碼不可為空");
        else {
            JsonComponent jsonComponent = new JsonComponent();
            // Signature source: sorted key=value pairs followed by the client key
            StringBuilder sb = new StringBuilder();
            // With code 886, game ID 12 and time T, this builds
            // "country=886&game_id=12&mobile=…&password=…&platform=G&time=T&uuid=" plus the AAID,
            // with the client key appended straight after it and no separator.
            sb.append(COUNTRY).append("=").append(code).append("&")
                    .append(GAME_ID).append("=").append(WecanAuthSDK.gameId).append("&")
                    .append(MOBILE).append("=").append(tele).append("&")
                    .append(PASSWORD).append("=").append(password).append("&")
                    .append(PLATFORM).append("=").append("G").append("&")
                    .append(TIME).append("=").append(jsonComponent.getCurrentTime()).append("&")
                    .append(UUID).append("=").append(aaid).append(WecanAuthSDK.clientKey);

            String encode = EncryptionUtils.md5(sb.toString());
            mLogger.showLog(2,"md5 : " + encode);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(GAME_ID, WecanAuthSDK.gameId);
            jsonObject.addProperty(PLATFORM, "G");
            jsonObject.addProperty(COUNTRY, code);
            jsonObject.addProperty(MOBILE, tele);
            jsonObject.addProperty(PASSWORD, password);
            jsonObject.addProperty(UUID, aaid);
            // The body repeats every signed value under the same keys and adds the signature under
            // verify, so the server can rebuild the same string.
            jsonObject.addProperty(TIME, jsonComponent.getCurrentTime());
            jsonObject.addProperty(VERIFY, encode);

            ApiComponent apiComponent = new ApiComponent();
            apiComponent.loginApi(jsonObject, new HttpCallBack() {
                @Override
                public void onSuccess(Object object) {

                    mLogger.showLog(2,"Call Wecan API Phone login success ");
                    // The login API is expected to return a LoginResponse here; any other type
                    // would fail on this cast.
                    LoginResponse loginResponse = (LoginResponse) object;

                    // Without info data there is no account to report, so the call is turned into
                    // a failure and nothing is saved.
                    if(loginResponse.getInfoData() == null) {
                        mLogger.showLog(0,"Json info data is null !!");
                        wecanLoginCallBack.onFail("Json info data is null");
                        return;
                    }
                    String sessionKey = loginResponse.getResponseSession();
                    Info info = loginResponse.getInfoData();
                    String account = info.getMemberAccount();
                    int isGuest = info.getIsGuest();

                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccount(account);
                    accountInfo.setGuest(isGuest);
                    accountInfo.setSession(sessionKey);
                    accountInfo.setLoginType(SharedPreferencesUtils.LoginType.PHONE_TYPE);
                    // The host is told of the login before the state is saved to preferences and
                    // before the activity closes.
                    wecanLoginCallBack.onLoginSuccess(accountInfo);

                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    sharedPreferencesUtils.setAccount(account);
                    sharedPreferencesUtils.setIsGuest(isGuest);
                    sharedPreferencesUtils.setLoginType(SharedPreferencesUtils.LoginType.PHONE_TYPE);
                    // The auto-login flag and the saved password both follow the checkbox as it
                    // stands when the response arrives.
                    sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());
                    sharedPreferencesUtils.setPhone(tele);
                    sharedPreferencesUtils.setCountryCode(code);
                    // the password is kept only for the auto-login, which sends it again
                    sharedPreferencesUtils.setPassword(checkBox.isChecked() ? password : "");
                    mLogger.showLog(2,"Account : " + account + " , Guest :" + isGuest);
                    // callIsAuthApi runs before finish, while the fragment is still attached to
                    // its activity.
                    callIsAuthApi();
                    mActivity.finish();
                }

                @Override
                public void onFail(String message) {
                    mLogger.showLog(0,"Call Wecan API Phone login fail : " + message);
                    // A failure is both passed to the host callback and shown to the user on the
                    // form.
                    wecanLoginCallBack.onFail(message);
                    showErrorMessage(message);
                }
            });
        }
    }
}
