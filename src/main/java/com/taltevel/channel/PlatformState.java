/*
 * Connects the host game to BDGameSDK and translates its results into the helper layer's listener
 * calls. Login, account switch, payment, logout and exit are each posted to the activity's UI
 * thread and handed to BDGameSDK. Each integer result code becomes a call on the caller's
 * listener, and in most cases also on PluginInterface. One shared instance holds the activity, the
 * init listener, the TALTEVEL_LOGIN mode and the AppId, so init and baiduInit must run before
 * login or an account switch. In "java" mode the SDK's uid and token go to a login server, and the
 * server's reply, not the SDK's, builds the AuthInfo. A payment first asks a pre-pay endpoint for
 * an order and opens BDGameSDK.pay only when that reply reports success.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.LoginInfo;
import com.taltevel.helper.utils.PrePayInfo;
import com.taltevel.helper.utils.PrePayInfoWithJava;
import com.taltevel.helper.utils.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {
    /**
     * Created by the first getInstance call and never reset here, so every caller shares the
     * fields below.
     */
    private static PlatformState instance;

    // TalteVel support
    private Activity mActivity;
    /**
     * Set by init and used later by the session-expired and account-switch handlers registered in
     * baiduInit, so those events reach whichever listener was passed to the most recent init.
     */
    private Listener.InitListener mInitListener;

    /**
     * Order id taken from the pre-pay reply in payWithJava. It is overwritten by every reply and
     * read again when the payment result arrives, so the PayInfo carries the value current at that
     * moment.
     */
    private String orderIdWithJava;
    /**
     * Generated locally by Helper.getOrderId at the start of each payWithPhp call. It is sent to
     * the pre-pay server and also set as the cooperator order serial in the SDK order.
     */
    private String orderIdWithPhp;
    /**
     * The "result" field of the latest payWithJava pre-pay reply. Only "1", compared without case,
     * lets the payment screen open.
     */
    private String codeWithJava;
    /**
     * Read from TALTEVEL_LOGIN metadata by init. "java" sends login and account switch through
     * server verification; any other value hands the SDK's uid and token straight to the listener.
     * It is null until init's task has run.
     */
    private String loginAuth;


    /**
     * Read from AppId metadata by baiduInit and passed to LoginInfo for server verification, so it
     * is null if baiduInit has not run.
     */
    private String appid;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PlatformState getInstance() {
        if (instance == null) {
            instance = new PlatformState();
        }
        return instance;
    }

    /**
     * 初始化
     * init platform
     *
     * @param activity
     */
    public void init(final Activity activity, Listener.InitListener listener) {
        // Both fields are stored before the task is posted, so the SDK callbacks registered later
        // find them already set.
        mInitListener = listener;
        mActivity = activity;
        // BDGameSDK is not started here; baiduInit does that. This task only reads the login mode
        // and reports success at once, so the listener must be non-null or the call on the UI
        // thread throws.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginAuth = Helper.getMeteDataByKey(activity, "TALTEVEL_LOGIN");
                Logger.d("loginAuth=" + loginAuth);
                Logger.d("Baidu initialized, only return result !");
                InitInfo initInfo = new InitInfo(false, true);
                mInitListener.onInitSuccess(initInfo);
            }
        });
    }

    /**
     * Starts BDGameSDK from manifest metadata on the UI thread. The session and account-switch
     * handlers are registered only when the SDK answers with code 0, so after a failed start those
     * events never reach mInitListener.
     */
    public void baiduInit(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("baiduInit");
                String dkAppId = Helper.getMeteDataByKey(activity, "AppId_DK");
                String dkAppKey = Helper.getMeteDataByKey(activity, "AppKey_DK");
                // The legacy DK id and key are given to the SDK before the main settings object is
                // built and passed to init.
                BDGameSDK.oldDKSdkSetting(dkAppId, dkAppKey);
                Logger.i("AppId_DK=" + dkAppId);
                String screenOrientation = Helper.getMeteDataByKey(activity, "LK_Orientation");
                appid = Helper.getMeteDataByKey(activity, "AppId");
                String appkey = Helper.getMeteDataByKey(activity, "AppKey");
                Logger.i("appid=" + appid + "   orientation=" + screenOrientation);
                BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
                // Integer.parseInt throws NumberFormatException if the AppId metadata is missing
                // or not all digits, and that stops this task before BDGameSDK.init is called.
                mBDGameSDKSetting.setAppID(Integer.parseInt(appid));//整数
                mBDGameSDKSetting.setAppKey(appkey);
                mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);//线上环境RELEASE
                // Only the exact lower-case string "landscape" selects landscape. Any other text,
                // including "Landscape", gives portrait, and a null lookup result throws here.
                if (screenOrientation.equals("landscape")) {//游戏横竖屏设置
                    mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
                } else {
                    mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
                }
                //百度SDK初始化
                BDGameSDK.init(activity, mBDGameSDKSetting, new IResponse<Void>() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void extraData) {
                        Logger.d("init code=" + resultCode);
                        // 0 means the SDK started. For -10 and every other code the failure is
                        // only logged and no listener is told.
                        switch (resultCode) {
                            case 0:
                                Logger.d("baiduInit INIT_SUCCESS");
                                // These handlers read loginAuth and mInitListener when an event
                                // fires rather than now, so init may run before or after baiduInit
                                // as long as it runs before those events.
                                setChangeAccountListener(activity);
                                setLogoutListener();
                                BDGameSDK.getAnnouncementInfo(activity);// 获取游戏公告
                                break;
                            case -10:
                                Logger.d("baiduInit INIT_FAIL");
                                break;
                            default:
                                Logger.d("Default baiduInit INIT_FAIL");
                                break;
                        }

                    }
                });

            }
        });
    }

    /**
     * Handles an expired SDK session. For code 0 it shows a long toast on mActivity, then reports
     * logout to mInitListener and PluginInterface. PluginInterface is told only when the listener
     * exists, and any other code is ignored.
     */
    private void setLogoutListener() {
        Logger.d("setLogoutListener");
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {


            @Override
            public void onResponse(int resultCode, String resultDesc,
                                   Void extraData) {
                if (resultCode == 0) {
                    Toast.makeText(mActivity, "会话失效，请重新登录", Toast.LENGTH_LONG).show();
                    if (mInitListener != null) {
                        mInitListener.onLogoutSuccess();
                        PluginInterface.getInstance().notifyLogout();
                    } else {
                        Logger.d("mInitListener is null ");
                    }

                }
            }
        });
    }

    /**
     * Handles an account switch from the SDK's floating window. -20 (cancel) is only logged. -21,
     * and any code not listed, report "-21" to mInitListener but not to PluginInterface. 0 takes
     * the same two routes as login, chosen by loginAuth.
     */
    private void setChangeAccountListener(final Activity activity) {

        BDGameSDK.setSuspendWindowChangeAccountListener(activity, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Logger.i("resultCode : " + resultCode);
                switch (resultCode) {
                    case -20: {
                        Logger.d("LOGIN_CANCEL  : -20");
                        break;
                    }
                    case -21: {
                        Logger.d("LOGIN_FAIL  : -21");
                        if (mInitListener != null) {
                            mInitListener.onSwitchAccountFailed("-21");
                        } else {
                            Logger.d("mInitListener is null !");
                        }
                        break;
                    }
                    case 0: {
                        Logger.d("Switch finish  : 0");
                        // loginAuth comes from init, so init must have run before the user can
                        // switch accounts, or this comparison throws.
                        if (loginAuth.equals("java")) {
                            JSONObject data = new JSONObject();
                            try {
                                // If put fails the exception is only printed, and the server
                                // receives data without a token.
                                data.put("token", BDGameSDK.getLoginAccessToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Passes the init listener rather than a login listener, so the server
                            // result arrives as onSwitchAccountSuccess or onSwitchAccountFailed.
                            // switchAuth returns silently if mInitListener is null.
                            switchAuth(activity, BDGameSDK.getLoginUid(), data, mInitListener);
                        } else {
                            // On this route the token goes out exactly as the SDK returns it,
                            // unlike the direct route in login, which appends a suffix.
                            AuthInfo authInfo = new AuthInfo(BDGameSDK.getLoginUid(), BDGameSDK.getLoginAccessToken());
                            mInitListener.onSwitchAccountSuccess(authInfo);
                            Logger.d("authInfo=" + authInfo.toString());
                            PluginInterface.getInstance().notifyLoginSuccess(authInfo);
                        }
                        break;
                    }
                    default:
                        if (mInitListener != null) {
                            mInitListener.onSwitchAccountFailed("-21");
                        } else {
                            Logger.d("mInitListener is null !");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 登录
     */
    public void login(final Activity activity, final Listener.LoginListener listener) {
        // Opens the SDK login on the UI thread. -20 only calls onLoginCancel. -21 reports "-21" to
        // both the listener and PluginInterface. 0 is success. Any other code calls only the
        // listener, with a fixed failure message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("login-----");
                BDGameSDK.login(activity, new IResponse<Void>() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void extraData) {
                        Logger.d("this resultCode is " + resultCode);
                        switch (resultCode) {
                            case -20:
                                listener.onLoginCancel();
                                break;
                            case -21: {
                                Logger.d("LOGIN_FAIL : -21");
                                listener.onloginFailed("-21");
                                PluginInterface.getInstance().notifyLoginFailed("-21");
                                break;
                            }
                            case 0: {
                                Logger.d("LOGIN_SUCCESS : 0");
                                // In "java" mode the SDK's uid and token are checked by the server
                                // first, and loginAuth calls the listener once the reply arrives.
                                if (loginAuth.equals("java")) {
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("token", BDGameSDK.getLoginAccessToken());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    loginAuth(activity, BDGameSDK.getLoginUid(), data, listener);
                                } else {
                                    // On the direct route the AuthInfo token is the SDK access
                                    // token with a fixed marker string appended, and the uid is
                                    // the SDK uid unchanged.
                                    AuthInfo authInfo = new AuthInfo(BDGameSDK.getLoginUid(), BDGameSDK.getLoginAccessToken() + "<SdkVersion>3.7.2");
                                    listener.onLoginSuccess(authInfo);
                                    Logger.d("authInfo:" + authInfo.toString());
                                    PluginInterface.getInstance().notifyLoginSuccess(authInfo);
                                }
                                // Runs right after the SDK reports success, on both routes, so the
                                // floating view appears while "java" mode verification may still
                                // be pending.
                                BDGameSDK.showFloatView(activity);
                                break;
                            }
                            default:
                                listener.onloginFailed("登录失败");
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets an order from the pre-pay server, then opens the SDK payment with the server's
     * payMentId as the order serial. The product name fills two parameter slots, and customInfo is
     * passed through unchanged.
     */
    public void payWithJava(final Activity activity, final String productName, final String productId, final String customInfo, final String amount, final String goodsNum, final Listener.PayListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrePayInfoWithJava prePayInfo = new PrePayInfoWithJava(activity, productId, productName, productName, amount, goodsNum, "MD5", customInfo, "");
                HashMap<String, String> payMap = prePayInfo.getPrePayInfo();
                // The endpoint address is looked up under the key "pre_pay_url"; the same key is
                // used by payWithPhp.
                String prePayUrl = prePayInfo.getPrePayUrl("pre_pay_url");
                Logger.d("prePayUrl : " + prePayUrl);
                Helper.prePayRequestWithJava(prePayUrl, payMap, new Helper.PrePayWithJavaListener() {

                    @Override
                    public void onPrePayFinish(String result) {
                        // No answer, or one that is not JSON, leaves both fields "" for this request.
                        JSONObject js = new JSONObject();
                        if (result != null) {
                            try {
                                js = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // optString returns "" for a missing key, so a reply without payMentId or
                        // result leaves codeWithJava "" and the payment does not open.
                        orderIdWithJava = js.optString("payMentId");
                        codeWithJava= js.optString("result");
                        Logger.d("code  : " + codeWithJava + ",orderId:" + orderIdWithJava);
                        if ("1".equalsIgnoreCase(codeWithJava)) {
                            // The SDK payment call is posted to the UI thread again, as every
                            // other BDGameSDK call in this class is.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d( ",goodsNum : " + goodsNum);
                                    PayOrderInfo payOrderInfo = new PayOrderInfo();
                                    // User.channelUserId must already hold the player's channel id
                                    // when this runs; it is not set anywhere in this class.
                                    payOrderInfo.setCpUid(User.channelUserId);
                                    payOrderInfo.setCooperatorOrderSerial(orderIdWithJava);

                                    payOrderInfo.setProductName(productName);
                                    // amount must be a whole number; it is multiplied by 100 for
                                    // the cent total. For example "6" becomes 600, while "6.5" or
                                    // "" throws NumberFormatException inside this task.
                                    payOrderInfo.setTotalPriceCent(Long.parseLong(amount) * 100);
                                    payOrderInfo.setRatio(10);
                                    payOrderInfo.setExtInfo(customInfo);
                                    BDGameSDK.pay(activity, payOrderInfo, null, new IResponse<PayOrderInfo>() {
                                        @Override
                                        public void onResponse(int resultCode, String resultDesc, PayOrderInfo payOrderInfo) {
                                            Logger.d("code : " + resultCode + "resultDesc:" + resultDesc);
                                            // -30 reports "取消支付" (payment cancelled). -31 and any
                                            // unlisted code report "-31". 0 builds a PayInfo from
                                            // the caller's arguments plus orderIdWithJava. Each
                                            // outcome goes to both the listener and
                                            // PluginInterface.
                                            switch (resultCode) {
                                                case -30: {
                                                    listener.onPayFailed("取消支付");
                                                    PluginInterface.getInstance().notifyPayFailed("取消支付");
                                                    break;
                                                }
                                                case -31: {
                                                    listener.onPayFailed("-31");
                                                    PluginInterface.getInstance().notifyPayFailed("-31");
                                                    break;
                                                }
                                                case 0: {
                                                    Logger.d("PAY_SUCCESS : 0");
                                                    PayInfo payInfo = new PayInfo(amount, productId, productName, orderIdWithJava, goodsNum);
                                                    listener.onPaySuccess(payInfo);
                                                    PluginInterface.getInstance().notifyPaySuccess(payInfo);

                                                    break;
                                                }
                                                default:
                                                    listener.onPayFailed("-31");
                                                    PluginInterface.getInstance().notifyPayFailed("-31");
                                                    break;
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    public void payWithPhp(final Activity activity, final String productName, final String productId, final String customInfo, final String amount, final String goodsNum, final Listener.PayListener listener) {
        // The order id is fixed before the UI task runs, so the pre-pay request and the SDK order
        // always use the same id for this call.
        orderIdWithPhp = Helper.getOrderId();
        Logger.d("orderId :" + orderIdWithPhp);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("customInfo  : " + customInfo.length());
                // customInfo longer than 32 characters stops the payment after a log line, before
                // any request is made.
                if (customInfo.length() > 32) {
                    Logger.d("参数长度过长");
                } else {
                    // Packs four values with ":" separators into the text sent to both the server
                    // and the SDK. For example serverId "s1", channel user "u9", customInfo "abc"
                    // and product "Gem" give "s1:u9:abc:Gem".
                    final String mCustomInfo = User.serverId + ":" + User.channelUserId + ":" + customInfo + ":" + productName;
                    Logger.d("mCustomInfo  : " + mCustomInfo + ",goodsNum : " + goodsNum);
                    final PrePayInfo prePayInfo = new PrePayInfo(activity, mCustomInfo, amount, orderIdWithPhp);
                    String prePayUrl = prePayInfo.getPrePayUrl("pre_pay_url");
                    Logger.d("orderIdWithPhp : " + orderIdWithPhp + "  ,prePayUrl : " + prePayUrl);

                    Helper.prePayRequest(prePayUrl, prePayInfo, new Helper.PrePayListener() {

                        @Override
                        public void onPrePayFinish(String result) {
                            Logger.d("result : " + result);
                            if (result != null) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    // This reply carries its status in "code", while the
                                    // payWithJava reply uses "result". Only the exact string "1"
                                    // opens the payment screen.
                                    if (code.equals("1")) {
                                        PayOrderInfo payOrderInfo = new PayOrderInfo();
                                        payOrderInfo.setCpUid(User.channelUserId);
                                        payOrderInfo.setCooperatorOrderSerial(orderIdWithPhp);

                                        // The name shown in the SDK order starts with the count.
                                        // For example goodsNum "10" and productName "Gem" give
                                        // "10Gem", while PayInfo still gets the two values
                                        // separately.
                                        payOrderInfo.setProductName(goodsNum + productName);
                                        // Same conversion as payWithJava: a whole-number amount is
                                        // multiplied by 100, so "30" becomes 3000.
                                        payOrderInfo.setTotalPriceCent(Long.parseLong(amount) * 100);
                                        payOrderInfo.setRatio(10);
                                        // Sends the combined "server:user:info:product" string as
                                        // extra info, not the caller's raw customInfo.
                                        payOrderInfo.setExtInfo(mCustomInfo);
                                        BDGameSDK.pay(activity, payOrderInfo, null, new IResponse<PayOrderInfo>() {
                                            @Override
                                            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                                                Logger.d("code : " + resultCode + "resultDesc:" + resultDesc);
                                                // Same result mapping as payWithJava, except that
                                                // the PayInfo carries the locally generated
                                                // orderIdWithPhp.
                                                switch (resultCode) {
                                                    case -30: {
                                                        listener.onPayFailed("取消支付");
                                                        PluginInterface.getInstance().notifyPayFailed("取消支付");
                                                        break;
                                                    }
                                                    case -31: {
                                                        listener.onPayFailed("-31");
                                                        PluginInterface.getInstance().notifyPayFailed("-31");
                                                        break;
                                                    }
                                                    case 0: {
                                                        Logger.d("PAY_SUCCESS : 0");
                                                        PayInfo payInfo = new PayInfo(amount, productId, productName, orderIdWithPhp, goodsNum);
                                                        listener.onPaySuccess(payInfo);
                                                        PluginInterface.getInstance().notifyPaySuccess(payInfo);
                                                        break;
                                                    }
                                                    default:
                                                        listener.onPayFailed("-31");
                                                        PluginInterface.getInstance().notifyPayFailed("-31");
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 注销
     */
    public void logout(Activity activity, final Listener.LogoutListener listener) {
        // Logs out of the SDK and then reports success to the listener and to PluginInterface
        // without checking any result from the SDK.
        Logger.d("logout");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BDGameSDK.logout();
                listener.onLogoutSuccess();
                PluginInterface.getInstance().notifyLogout();
            }
        });
    }

    /**
     * 退出游戏
     */
    public void exit(final Activity activity, final Listener.ExitListener listener) {
        // The listener is told only when the SDK calls onGameExit. Before onExitSuccess, the
        // floating view is closed and the SDK receives onPause.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d("exit");
                BDGameSDK.gameExit(activity, new OnGameExitListener() {
                    @Override
                    public void onGameExit() {
                        BDGameSDK.closeFloatView(activity);
                        BDGameSDK.onPause(activity);
                        listener.onExitSuccess();
                    }
                });
            }
        });

    }

    /**
     * Forwards the host activity's resume to the SDK, so it should be called from that activity's
     * own onResume.
     */
    public void onResume(Activity activity) {
        Logger.d("onResume");
        BDGameSDK.onResume(activity);
    }

    /**
     * Forwards the host activity's pause to the SDK, and pairs with onResume above.
     */
    public void onPause(Activity activity) {
        Logger.d("onPause");
        BDGameSDK.onPause(activity);
    }

    /**
     * Nothing is forwarded to the SDK on stop; the call is only logged.
     */
    public void onStop() {
        Logger.d("onStop");
    }

    public void onDestroy() {
    }

    /**
     * Verifies a switched account with the game server. Builds the request from appid, the SDK uid
     * and the token JSON, and posts it to the address stored under "login_url". A transport
     * failure calls onSwitchAccountFailed and tells PluginInterface "-21".
     */
    private void switchAuth(Context context, String userId, final JSONObject data, final Listener.InitListener listener) {
        if (listener == null) {
            Logger.d("mInitListener is null");
            return;
        }
        final String loginUrl = Helper.getPrePayUrl(context, "login_url");
        Logger.d("loginUrl=" + loginUrl);
        LoginInfo loginInfo = new LoginInfo(context, appid, userId, data);
        final HashMap<String, String> LoginMap = loginInfo.getLoginInfo();
        Helper.LoginAuth(loginUrl, LoginMap, new Helper.LoginAuthListener() {

            @Override
            public void onloginFailed(String reason) {
                Logger.d("LOGIN_FAIL:reason=" + reason);
                listener.onSwitchAccountFailed("loginAuth  is fail");
                PluginInterface.getInstance().notifyLoginFailed("-21");

            }

            @Override
            public void onLoginSuccess(String login) {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(login);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optInt returns 0 for a missing key, so a reply that is not JSON, or has no
                // ret_status or data.result, goes to a failure branch. Both must equal 1 for success.
                Integer ret_status = json.optInt("ret_status");
                // A reply whose ret_status is 1 must also contain a "data" object, because the
                // next lines read fields from it. For example
                // {"ret_status":1,"data":{"result":1,"token":"t","userId":"42"}} gives
                // AuthInfo("42", "t").
                if (ret_status == 1) {
                    JSONObject dataJson = json.optJSONObject("data");
                    Integer result = dataJson.optInt("result");
                    if (result == 1) {
                        // The token and uid come from the server reply, not from the SDK, so the
                        // listener gets the server's own identifiers.
                        String token = dataJson.optString("token");
                        String uid = dataJson.optString("userId");
                        AuthInfo authInfo = new AuthInfo(uid, token);
                        if (listener != null) {
                            listener.onSwitchAccountSuccess(authInfo);
                            Logger.d("authInfo:" + authInfo.toString());
                            PluginInterface.getInstance().notifyLoginSuccess(authInfo);
                        }
                    } else {
                        Logger.d("LOGIN_FAIL:result=" + result);
                        listener.onSwitchAccountFailed("loginAuth  is fail");
                        PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
                    }

                } else {
                    Logger.d("LOGIN_FAIL:ret_status=" + ret_status);
                    listener.onSwitchAccountFailed("loginAuth  is fail");
                    PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
                }

            }
        });
    }

    /**
     * Verifies a fresh login with the game server, using the same request and reply format as
     * switchAuth but reporting to the login listener. Keep the two methods in step when the server
     * format changes.
     */
    private void loginAuth(Context context, String userId, final JSONObject data, final Listener.LoginListener listener) {

        if (listener == null) {
            Logger.d("LoginListener is null");
            return;
        }
        final String loginUrl = Helper.getPrePayUrl(context, "login_url");
        Logger.d("loginUrl=" + loginUrl);
        LoginInfo loginInfo = new LoginInfo(context, appid, userId, data);
        final HashMap<String, String> LoginMap = loginInfo.getLoginInfo();
        Helper.LoginAuth(loginUrl, LoginMap, new Helper.LoginAuthListener() {

            @Override
            public void onloginFailed(String reason) {
                Logger.d("LOGIN_FAIL:reason=" + reason);
                listener.onloginFailed("loginAuth  is fail");
                PluginInterface.getInstance().notifyLoginFailed("-21");

            }

            @Override
            public void onLoginSuccess(String login) {
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(login);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same two checks as switchAuth: ret_status and data.result must both be 1.
                // Otherwise the listener gets "loginAuth  is fail", and PluginInterface gets the
                // same text.
                Integer ret_status = json.optInt("ret_status");
                if (ret_status == 1) {
                    JSONObject dataJson = json.optJSONObject("data");
                    Integer result = dataJson.optInt("result");
                    if (result == 1) {
                        String token = dataJson.optString("token");
                        String uid = dataJson.optString("userId");
                        // On success the server's userId and token replace the SDK's values in the
                        // AuthInfo sent to the listener and to PluginInterface.
                        AuthInfo authInfo = new AuthInfo(uid, token);
                        if (listener != null) {
                            listener.onLoginSuccess(authInfo);
                            Logger.d("authInfo:" + authInfo.toString());
                            PluginInterface.getInstance().notifyLoginSuccess(authInfo);
                        }
                    } else {
                        Logger.d("LOGIN_FAIL:result=" + result);
                        listener.onloginFailed("loginAuth  is fail");
                        PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
                    }

                } else {
                    Logger.d("LOGIN_FAIL:ret_status=" + ret_status);
                    listener.onloginFailed("loginAuth  is fail");
                    PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
                }

            }
        });
    }
}
