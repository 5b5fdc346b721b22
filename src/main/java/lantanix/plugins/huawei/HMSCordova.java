/*
 * Connects a Cordova plugin to Huawei Mobile Services for game sign-in, in-app purchases and, for
 * non-overseas channels, the update check and floating buoy window. initialize starts tryInitSDK,
 * which retries until the apps client is initialised and the app id is fetched, then reports
 * readiness to the base class. Login and purchase calls start Huawei flows whose results return
 * through onActivityResult, keyed by request codes 8888 and 6666. Purchase data is stored in
 * m_orders by order id so that CompleteTransaction can later consume the purchase by its token.
 * Most of the client and init state is static and shared across plugin instances.
 */
package lantanix.plugins.huawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import b.c.d.a.f;
import b.c.d.a.g;
import b.c.d.a.i;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.evrivio.sdanalytics.ACRAApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import lantanix.plugins.ChannelSDKBase;

/**
 * Implements the ChannelSDKBase hooks with Huawei calls and receives anti-addiction callbacks
 * through onExit.
 */
public class HMSCordova extends ChannelSDKBase implements AntiAddictionCallback {

    private static final String TAG = "HMSCordova";
    private static final Boolean FAKE_CLOUD = true;
    private static final String SDK_NAME = "huawei";
    private static final int RESULT_CODE_ALERT = 528803164;
    /**
     * The three clients and the init flags are static, so once set by one plugin instance they are
     * reused by the others rather than created again.
     */
    private static JosAppsClient s_appsClient;
    private static PlayersClient s_playerClient;
    private static BuoyClient s_buoyClient;
    /**
     * Becomes true only after the apps client's init succeeds; it decides which branch tryInitSDK
     * takes.
     */
    private static boolean m_sdkInitalized;
    private static String s_appId;
    /**
     * Maps an order id to the raw purchase JSON it came from. It is filled by
     * GetPendingTransactions and payCallbackContext and read by CompleteTransaction, which needs
     * the purchase token inside that JSON.
     */
    private Map<String, String> m_orders = new HashMap<>();
    private boolean m_isCN = false;
    /**
     * Holds the session of the purchase whose pay screen is open, so processPaymentResult can
     * report to it when the result arrives in onActivityResult.
     */
    ChannelSDKBase.PurchaseSession mPurchaseSession = null;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        HuaweiMobileServicesUtil.setApplication(cordova.getActivity().getApplication());
        ResourceLoaderUtil.setmContext(cordova.getContext());
        // Any channel name except one ending in "-overseas" is treated as CN. For example
        // "foo-overseas" gives false, and "foo" gives true.
        m_isCN = !ACRAApplication.getChannelName(cordova.getContext()).endsWith("-overseas");
        tryInitSDK();
    }

    /**
     * Runs only after a successful app id fetch, and only when m_isCN is set. It asks for an app
     * update and then shows the floating buoy window.
     */
    private void InitChinaRules()
    {
        final AppUpdateClient client = JosApps.getAppUpdateClient(cordova.getContext());
        client.checkAppUpdate(cordova.getContext(), new CheckUpdateCallBack() {
            @Override
            public void onMarketInstallInfo(Intent intent) {

            }

            @Override
            public void onMarketStoreError(int code) {

            }

            @Override
            public void onUpdateInfo(Intent intent) {

                // Of the four update callbacks, only this one acts. It shows the update dialog
                // when the intent carries an ApkUpgradeInfo under the "updatesdk_update_info"
                // extra, and ignores any other value.
                if (intent != null) {
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    if (info instanceof ApkUpgradeInfo) {
                        client.showUpdateDialog(cordova.getContext(), (ApkUpgradeInfo) info, false);
                    }
                }
            }

            @Override
            public void onUpdateStoreError(int code) {

            }
        });
        // From here on s_buoyClient is non-null, so onPause and onResume start hiding and showing
        // the window.
        s_buoyClient = Games.getBuoyClient(cordova.getActivity());
        s_buoyClient.showFloatWindow();

    }

    /**
     * Runs as a two-stage loop. The first stage inits the apps client and calls itself again; the
     * second fetches the app id and then calls OnSDKInitSuccess. A failure in either stage shows a
     * toast, logs, and schedules the same call 1000 ms later, so it keeps retrying until both
     * stages succeed.
     */
    private void tryInitSDK() {
        if (!m_sdkInitalized) {
            if(s_appsClient==null) {
                s_appsClient = JosApps.getJosAppsClient(cordova.getActivity());
            }
            AppParams appParams = new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME, this);
            s_appsClient.init(appParams).addOnSuccessListener(v -> {
                s_playerClient = Games.getPlayersClient(cordova.getActivity());
                m_sdkInitalized = true;
                // On this re-entry m_sdkInitalized is true, so control moves to the app id branch.
                tryInitSDK();
            }).addOnFailureListener(e -> {
                Toast.makeText(cordova.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Log.e(TAG, e.getLocalizedMessage());
                new Handler().postDelayed(() -> {
                    tryInitSDK();
                }, 1000);

            });
        }else{
            // If s_appId is already set, nothing happens, so repeated calls after full init do no
            // work.
            if(s_appId==null)
            {
                s_appsClient.getAppId()
                        .addOnSuccessListener(appid -> {
                            s_appId = appid;
                            OnSDKInitSuccess();
                            if(m_isCN)
                            {
                                InitChinaRules();
                            }
                        })
                        .addOnFailureListener(e ->
                        {
                            Toast.makeText(cordova.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            Log.e(TAG, e.getLocalizedMessage());
                            new Handler().postDelayed(() -> {
                                tryInitSDK();
                            }, 1000);
                        });
            }
        }
    }

    @Override
    protected void CompleteTransaction(String transactionID) {
        super.CompleteTransaction(transactionID);
        String sign = m_orders.get(transactionID);
        String token = "";
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(sign);
            token = inAppPurchaseData.getPurchaseToken();
        } catch (JSONException e) {
        }

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(token);
        Iap.getIapClient(cordova.getActivity()).consumeOwnedPurchase(req);
    }

    @Override
    protected void GetPendingTransactions() {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Asks for owned purchases with price type 0, the same value startPay uses when creating
        // the purchase.
        req.setPriceType(0);
        Iap.getIapClient(cordova.getActivity()).obtainOwnedPurchases(req)
                .addOnSuccessListener(new g<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // The data and signature lists are read by the same index, so entry i of one
                    // is paired with entry i of the other.
                    PurchaseResult[] prs = new PurchaseResult[result.getInAppPurchaseDataList().size()];
                    String signType = result.getSignatureAlgorithm();
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        // Get original purchase data.
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppDataSignature = result.getInAppSignature().get(i);
                        // The receipt has the form signature|algorithm|data. With signature "S",
                        // algorithm "A" and data "{...}" it becomes "S|A|{...}".
                        // payCallbackContext builds the same form for a fresh purchase.
                        String purchaseData = inAppDataSignature + "|" + signType + "|" + inAppPurchaseData;
                        PurchaseResult pr = new HMSCordova.PurchaseResult();
                        // Parse purchase data by JSON.
                        try {
                            JSONObject jsonObject = new JSONObject(inAppPurchaseData);
                            String transactionIdentifier = jsonObject.getString("orderId");
                            // Stores each pending order so that a later CompleteTransaction for it
                            // can find its purchase token.
                            m_orders.put(transactionIdentifier, inAppPurchaseData);
                            pr.transactionIdentifier = transactionIdentifier;
                            pr.transactionReceipt = purchaseData;
                        } catch (JSONException e) {
                            // A purchase JSON without a string orderId stops the whole batch here,
                            // so NotifyPendingTransactions is not reached for any entry.
                            throw new RuntimeException(e);

                        }
                        prs[i] = pr;
                    }
                    // An empty owned list reports nothing, so the base class is only told when at
                    // least one purchase exists.
                    if (prs.length > 0) {
                        NotifyPendingTransactions(prs);
                    }
                }
            }
        });
    }

    /**
     * Reads the current game player and hands a flat map of its identity and signing fields, plus
     * s_appId, to OnLoginSuccess. If the player read fails, the JS side gets
     * RPC_FAILED_REQUIRE_LOGIN with the error message.
     */
    private void currentPlayerInfo(AuthAccount authAccount) {
        s_playerClient.getGamePlayer()
                .addOnSuccessListener(player -> {
                    Log.i(TAG, "getPlayerInfo Success, player info: " + player.toString());
                    Map<String, String> loginParas = new HashMap<String, String>(6);
                    loginParas.put("sdkName", "huawei");
                    loginParas.put("appid", s_appId);
                    loginParas.put("playerId", player.getPlayerId());
                    loginParas.put("signTs", player.getSignTs());
                    loginParas.put("level", Integer.toString(player.getLevel()));
                    loginParas.put("playerSign", player.getPlayerSign());
                    loginParas.put("unionId", player.getUnionId());
                    loginParas.put("openId", player.getOpenId());
                    loginParas.put("accesstoken", player.getAccessToken());
                    // The union id is sent twice, once under its own key and once as the generic
                    // LANTANIX_USER_ID. The display name becomes LANTANIX_USER_NAME.
                    loginParas.put("LANTANIX_USER_ID", player.getUnionId());
                    loginParas.put("LANTANIX_USER_NAME", player.getDisplayName());

                    OnLoginSuccess(loginParas);
                })
                .addOnFailureListener(e -> raiseJSError(RPC_FAILED_REQUIRE_LOGIN, "login failed:" + e.getLocalizedMessage())
                );
    }


    @Override
    protected void Login(JSONObject loginInfo) {
        AccountAuthParams authParams = new AccountAuthParamsHelper()
                .setId()
                .setAuthorizationCode()
                .createParams();
        AccountAuthService mAuthService = AccountAuthManager.getService(cordova.getContext(), authParams);

        mAuthService.silentSignIn().addOnSuccessListener(authAccount -> {
            currentPlayerInfo(authAccount);
        }).addOnFailureListener(e -> {
            cordova.startActivityForResult(this, mAuthService.getSignInIntent(), 8888);
        });
    }

    @Override
    protected void Purchase(JSONObject preorderInfo, PurchaseSession orderSession) {
        Activity activity = cordova.getActivity();
        HMSCordova self = this;
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new g<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                startPay(preorderInfo,orderSession);
            }
        }).addOnFailureListener(new f() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    // With a resolution available, the resolution screen is started with request
                    // code 8888. Its result therefore arrives in onActivityResult and is handled
                    // by processLoginResult.
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                // Registers this plugin as the result receiver so that Cordova
                                // passes the resolution's result to onActivityResult.
                                cordova.setActivityResultCallback(self);
                                status.startResolutionForResult(activity, 8888);
                            } catch (IntentSender.SendIntentException exp) {
                                Toast.makeText(cordova.getActivity(), "暂不支持支付", Toast.LENGTH_SHORT).show();
                                orderSession.OnPurchaseFailed(-220, "not support purchase");
                            }
                        } else {
                            orderSession.OnPurchaseFailed(-220, "require login");

                        }
                    } else if (status.getStatusCode() == 60054) {
                        // Not supported region
                        orderSession.OnPurchaseFailed(-220, "The current region does not support HUAWEI IAP");
                    }
                    // For status codes other than the two checked above, only this log line runs
                    // and the session gets no callback.
                    Log.e(TAG, status.getErrorString());
                } else {
                    orderSession.OnPurchaseFailed(-220, "other error from HUAWEI IAP");
                }
            }
        });
    }

    @Override
    public void onExit() {
        // Called through AntiAddictionCallback; it ends the whole process with status 0.
        System.exit(0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 8888 and 6666 are routed here. Results with any other code are left to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888) {
            processLoginResult(data);
        } else if (requestCode == 6666) {
            processPaymentResult(data);
        }
    }

    private void processLoginResult(Intent data) {
        // The result is read from the task without waiting, because the intent already holds the
        // sign-in outcome.
        i authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
        if (authAccountTask.isSuccessful()) {
            AuthAccount authAccount = (AuthAccount) authAccountTask.getResult();
            Log.i(TAG, "sign in success");
            currentPlayerInfo(authAccount);
        } else {
            // On failure the exception is cast to ApiException to get its message, for both the
            // log and the JS error.
            Log.e(TAG, "sign in failed : " + ((ApiException) authAccountTask.getException()).getMessage());
            raiseJSError(RPC_FAILED_REQUIRE_LOGIN, "login failed:" + ((ApiException) authAccountTask.getException()).getMessage());
        }
    }


    private void processPaymentResult(Intent data) {
        // A null intent returns early, so mPurchaseSession gets no callback in that case.
        if (data == null) {
            Log.e("onActivityResult", "data is null");
            return;
        }

        // Call the parsePurchaseResultInfoFromIntent method to parse the payment result.
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(cordova.getActivity()).parsePurchaseResultInfoFromIntent(data);
        // Return code 60000 cancels, 0 reports success, the grouped codes fail and then recheck
        // owned purchases, and every other code is a plain failure.
        switch (purchaseResultInfo.getReturnCode()) {
            case 60000:
                // User cancel payment.
                mPurchaseSession.OnPurchaseCanceled();
                break;
            case -1:
            case 1:
            case 60051:
                // Check if there exists undelivered products.
                mPurchaseSession.OnPurchaseFailed(-220, "purchase in progress,waiting for pending transactions");
                // Sent after the failure so that any purchase the store did record comes back
                // through NotifyPendingTransactions.
                GetPendingTransactions();
                break;
            case 0:
                // User pay success.
                String signType = purchaseResultInfo.getSignatureAlgorithm();
                String purchaseData = purchaseResultInfo.getInAppPurchaseData();
                String dataSignature = purchaseResultInfo.getInAppDataSignature();
                // Passes the three success fields on, where they become a receipt in the same
                // signature|algorithm|data form.
                payCallbackContext(purchaseData, signType, dataSignature);
                break;
            default:
                mPurchaseSession.OnPurchaseFailed(-220, "failed to pay");

                // Pay failure.
                break;
        }
    }

    private void payCallbackContext(String pairPurchaseData, String pairSignType, String pairPurchaseDataSignature) {
        try {
            // Without an active session there is nowhere to report, so the result is dropped
            // before any parsing.
            if (mPurchaseSession == null) {
                return;
            }
            JSONObject paydata = new JSONObject(pairPurchaseData);
            String transactionIdentifier = paydata.getString("orderId");
            // The value is discarded. If purchaseState is missing or not a number, the
            // JSONException skips the success report and only the stack trace is printed.
            paydata.getInt("purchaseState");
            String purchaseData = pairPurchaseDataSignature + "|" + pairSignType + "|" + pairPurchaseData;

            PurchaseResult pr = new HMSCordova.PurchaseResult();
            pr.transactionIdentifier = transactionIdentifier;
            pr.transactionReceipt = purchaseData;
            // Recorded so that CompleteTransaction can consume this order by its token later.
            m_orders.put(transactionIdentifier, pairPurchaseData);
            mPurchaseSession.OnPurchaseSucceeded(pr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        // The buoy client exists only after InitChinaRules, so overseas channels skip this and the
        // matching call in onResume.
        if(s_buoyClient!=null) {
            s_buoyClient.hideFloatWindow();
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if(s_buoyClient!=null) {
            s_buoyClient.showFloatWindow();
        }
    }



    @Override
    public void onReset() {
        super.onReset();
    }

    /**
     * Builds a purchase intent for the product and opens the pay screen with request code 6666.
     * Every failure to start it is reported to orderSession with code -220.
     */
    private void startPay(JSONObject orderInfo, PurchaseSession orderSession) {
        try {
            PurchaseIntentReq req = new PurchaseIntentReq();

            // A missing "ID" key throws JSONException, and the catch at the end reports -404
            // "arguments error".
            String productId = orderInfo.getString("ID");
            Log.e("HMSCordova", "productId:" + productId);
            req.setProductId(productId);
            req.setPriceType(0);
            // transparentData is optional and is sent as the developer payload only when present.
            if (orderInfo.has("transparentData")) {
                req.setDeveloperPayload(orderInfo.getString("transparentData"));
            }
            Activity activity = cordova.getActivity();
            HMSCordova self = this;

            Iap.getIapClient(activity).createPurchaseIntent(req)
                    .addOnSuccessListener(new g<PurchaseIntentResult>() {
                        @Override
                        public void onSuccess(PurchaseIntentResult result) {
                            Status status = result.getStatus();
                            if (status.hasResolution()) {
                                try {
                                    // Start the payment process.
                                    mPurchaseSession = orderSession;
                                    cordova.setActivityResultCallback(self);
                                    status.startResolutionForResult(activity, 6666);
                                } catch (IntentSender.SendIntentException exp) {
                                    Toast.makeText(cordova.getActivity(), "" + 6666, Toast.LENGTH_SHORT).show();
                                    orderSession.OnPurchaseFailed(-220, "failed to start pay activity");
                                }
                            } else {
                                orderSession.OnPurchaseFailed(-220, "failed to start pay activity");
                            }
                        }
                    }).addOnFailureListener(new f() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e instanceof IapApiException) {
                                IapApiException apiException = (IapApiException) e;
                                Status status = apiException.getStatus();
                                int returnCode = apiException.getStatusCode();
                            }
                            // Whatever the exception type, the session gets the same -220 failure.
                            orderSession.OnPurchaseFailed(-220, "failed to start pay activity");
                        }
                    });

        } catch (JSONException e) {
            // 此异常为JSON解析异常。
            orderSession.OnPurchaseFailed(-404, "arguments error");
        }
    }
}
