/*
 * Cordova plugin base that maps JS actions (init, login, exit, purchase, completeTransaction) onto
 * SDK hooks that subclasses implement, mostly run on the UI thread. Calls that arrive before a
 * subclass calls OnSDKInitSuccess are queued, then replayed in arrival order, one per Handler
 * post. The ready flag is static, so once one instance reports init, later calls to any instance
 * dispatch at once. Replies use three channels: the setEventListener callback gets kept-open
 * events (onLogin, onLogout, onError), the init callback gets pending transactions, and each
 * purchase callback is wrapped in a PurchaseSession that the subclass completes.
 */
package lantanix.plugins;

import android.os.Handler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel SDK 基类
 */
public abstract class ChannelSDKBase extends CordovaPlugin {
    /**
     * （Login）用户取消登录
     */
    public static final int RPC_FAILED_USER_CANCELED = -210;
    /**
     * (Pay)用户取消支付
     */
    public static final int RPC_FAILED_PAY_USER_CANCELED =  -210;
    /**
     * 需要登录后才能执行此操作
     */
    public static final int RPC_FAILED_REQUIRE_LOGIN =  -401;
    /**
     * (Pay)支付过程出现问题。
     *
     * 通常原因为：参数错误
     */
    public static final int RPC_FAILED_PAY_SDK_FAILED =  -220;
    /**
     * 这次调用非法（或此SDK不支持此接口）
     */
    public static final int RPC_FAILED_INVALID_CALL =  -404;

    /**
     * Static, so it is shared by every plugin instance; it is set only by OnSDKInitSuccess and
     * never reset.
     */
    private static boolean s_SDKInitialized = false;

    /**
     * Null whenever nothing is waiting; execute creates it on the first early call, and the replay
     * loop sets it back to null once it is drained.
     */
    private Queue<ExecQueueItem> mExecQueue = null;
    /**
     * Starts TRUE and only the base Exit sets it FALSE, so a subclass Exit that skips super leaves
     * the exit reply to the subclass.
     */
    private Boolean m_sdkSupportsExit = Boolean.TRUE;

    /**
     * Set by setEventListener, which is honoured even before init; raiseJSEvent drops events while
     * this is null.
     */
    private CallbackContext m_eventCallbackContext = null;

    /**
     * The init call's callback, kept open so NotifyPendingTransactions can push transactions
     * through it later.
     */
    private CallbackContext m_rcptCallbackContext = null;

    /**
     * 调用SDK的Exit方法 (有的SDK无此方法).
     */
    protected void Exit() {
        // 本方法将会被调用在UI线程
        m_sdkSupportsExit = Boolean.FALSE;
    }

    /**
     * Takes the head of the queue and posts it to this thread's Looper, so this thread must have
     * one. Each item posts the next only after it has run, which keeps FIFO order.
     */
    private void InvokeNextQueuedExecItem() {
        ExecQueueItem item = mExecQueue.poll();
        if (item == null) {
            // Clearing the queue lets a later early call start a fresh one.
            mExecQueue = null;
            return;
        }

        // 在当前线程的Looper上逐个执行排队的动作
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // A failing item is answered with its error and the remaining items still run.
                try {
                    // The ready flag is already set, so execute dispatches the item instead of
                    // queueing it again.
                    execute(item.action, item.args, item.callbackContext);
                } catch (Exception ex) {
                    item.callbackContext.error(ex.getMessage());
                }
                InvokeNextQueuedExecItem();
            }
        });
    }

    /**
     * Only a JSONException from Purchase is turned into a reply here: the session fails with code
     * -220 and "arguments error". Any other exception propagates.
     */
    private void prePurchase(JSONObject args, CallbackContext callbackContext) {
        PurchaseSession session = new PurchaseSession(callbackContext);
        try {
            Purchase(args, session);
        } catch (JSONException e) {
            session.OnPurchaseFailed("arguments error");
        }
    }

    /**
     * Returns true for calls it queues or dispatches. It returns false only for an unknown action
     * after init; before init, unknown actions are queued and rejected when replayed.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("setEventListener")) {
            m_eventCallbackContext = callbackContext;
            return true;
        }

        // 初始化前，将动作队列化
        if (!s_SDKInitialized) {
            if (mExecQueue == null) {
                mExecQueue = new ArrayDeque<ExecQueueItem>();
            }
            ExecQueueItem item = new ExecQueueItem();
            item.action = action;
            item.args = args;
            item.callbackContext = callbackContext;
            mExecQueue.add(item);
            return true;
        }

        // An action not listed keeps -1 and reaches default; for example "logout" gets the error
        // "action [logout] not supported".
        int actionId = -1;
        switch (action) {
            case "init":
                actionId = 0;
                break;
            case "login":
                actionId = 1;
                break;
            case "exit":
                actionId = 2;
                break;
            case "purchase":
                actionId = 3;
                break;
            case "completeTransaction":
                actionId = 4;
                break;
        }

        switch (actionId) {
            case 0: {
                // 初始化，查询待处理交易。
                m_rcptCallbackContext = callbackContext;
                cordova.getActivity().runOnUiThread(this::GetPendingTransactions);
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                // 保留回调，用于之后通知待处理交易
                r.setKeepCallback(true);
                // This OK is sent right away, before the UI thread has run GetPendingTransactions.
                callbackContext.sendPluginResult(r);
                break;
            }
            case 1: {
                // 登录
                JSONObject customData = args.optJSONObject(0);
                // No reply goes to this callback; the outcome reaches JS only through the event
                // listener as onLogin or onError. optJSONObject yields null when the first
                // argument is missing or is not an object.
                cordova.getActivity().runOnUiThread(() -> Login(customData));
                break;
            }
            case 2: {
                // 尝试执行SDK的退出方法 (有的SDK无此方法)
                cordova.getActivity().runOnUiThread(() -> {
                    Exit();
                    // Since the flag is never set back to TRUE, every later exit also replies here
                    // once the base Exit has run.
                    if (!m_sdkSupportsExit) {
                        callbackContext.success();
                    }
                });
                break;
            }
            case 3: {
                // 购买
                JSONObject productInfo = args.optJSONObject(0);
                cordova.getActivity().runOnUiThread(() -> prePurchase(productInfo, callbackContext));
                break;
            }
            case 4: {
                // 完成交易
                String transactionIdentifier = args.getString(0);
                CompleteTransaction(transactionIdentifier);
                break;
            }
            default:
                callbackContext.error("action [" + action + "] not supported");
                return false;
        }
        return true;
    }

    /* 以下为子类SDK插件集成参考类和方法 */

    /**
     * 参考：PurchaseResult
     */
    protected void CompleteTransaction(String transactionIdentifier) {
        // 子类可以重写本方法，JS调用completeTransaction时被调用。
    }

    protected void GetPendingTransactions() {
        // 本方法被调用在UI线程
        // 子类可以重写本方法，本方法会在init时调用
    }

    /**
     * Runs on the UI thread; implementers report through OnLoginSuccess, OnLoginCanceled or
     * OnLoginFailed.
     */
    protected abstract void Login(JSONObject payload);

    /**
     * 完成后须调用session的OnPurchaseXXXX方法之一以回复JS。
     *
     * @param productInfo 当前购买的产品信息。
     * @param session 购买请求。
     * @throws JSONException 参数解析失败时
     */
    protected abstract void Purchase(JSONObject productInfo, PurchaseSession session) throws JSONException;

    protected final void OnPendingTransaction(String transactionIdentifier, String transactionReceipt) {
    }

    /**
     * 通过init的回调将待处理交易通知给JS。
     */
    protected void NotifyPendingTransactions(PurchaseResult[] results) {
        // Nothing is sent before init has stored its callback. Each result goes out as a separate
        // kept-open ERROR holding its identifier and receipt, so JS receives them through the init
        // call's error handler. A JSONException skips only that entry.
        if (m_rcptCallbackContext != null) {
            for (PurchaseResult r : results) {
                try {
                    JSONObject terminateData = new JSONObject();
                    terminateData.put("transactionIdentifier", r.transactionIdentifier);
                    terminateData.put("transactionReceipt", r.transactionReceipt);
                    PluginResult evRcpt = new PluginResult(PluginResult.Status.ERROR, terminateData);
                    evRcpt.setKeepCallback(true);
                    m_rcptCallbackContext.sendPluginResult(evRcpt);
                } catch (JSONException e) {
                }
            }
        }
    }

    protected final void OnLoginCanceled() {
        // Sends onError with errCode "-210", the same value as a canceled payment.
        raiseJSError(RPC_FAILED_USER_CANCELED, "user canceled");
    }

    protected final void OnLoginFailed(String message) {
        raiseJSError(RPC_FAILED_REQUIRE_LOGIN, message);
    }

    protected final void OnLoginSuccess(Map<String, String> payload) {
        OnLoginSuccess(payload, null, null);
    }

    /**
     * Adds the keys to the caller's own map, so it must be mutable; for example userID "42" adds
     * LANTANIX_USER_ID="42". The two-argument form passes nulls, so the map is sent unchanged.
     */
    protected final void OnLoginSuccess(Map<String, String> payload, String userID, String userName) {
        if (userID != null) {
            payload.put("LANTANIX_USER_ID", userID);
        }
        if (userName != null) {
            payload.put("LANTANIX_USER_NAME", userName);
        }
        raiseJSEvent("onLogin", payload);
    }

    protected final void OnLogout() {
        raiseJSEvent("onLogout");
    }

    /**
     * Idempotent: later calls return here, and the queue is replayed only once.
     */
    protected final void OnSDKInitSuccess() {
        // 初始化已经完成，可以安全地调用SDK的相关方法。
        if (s_SDKInitialized) {
            return;
        }
        s_SDKInitialized = true;
        if (mExecQueue != null) {
            InvokeNextQueuedExecItem();
        }
    }

    protected void raiseJSError(int code, String message) {
        // Codes are turned into strings because the payload is a string map; for example -401
        // becomes "-401".
        Map<String, String> payload = new HashMap<>(2);
        payload.put("errCode", Integer.toString(code));
        payload.put("errMessage", message);
        raiseJSEvent("onError", payload);
    }

    protected void raiseJSEvent(String event) {
        raiseJSEvent(event, null);
    }

    protected void raiseJSEvent(String event, Map<String, String> payload) {
        if (m_eventCallbackContext == null) {
            // 在事件Listener被注册前就抛了事件，SDK没有传送缓冲的功能。
            // 这时事件将直接丢弃
            return;
        }
        // JS receives a multipart result: the event name first, then the payload as a JSON object
        // if there is one.
        PluginResult evName = new PluginResult(PluginResult.Status.OK, event);
        ArrayList<PluginResult> wrapper = new ArrayList<>(2);
        wrapper.add(evName);

        if (payload != null) {
            PluginResult evData = new PluginResult(PluginResult.Status.OK, new JSONObject(payload));
            wrapper.add(evData);
        }

        PluginResult ev = new PluginResult(PluginResult.Status.OK, wrapper);
        // Keeping the callback lets the same listener receive every later event.
        ev.setKeepCallback(true);
        m_eventCallbackContext.sendPluginResult(ev);
    }

    /**
     * A non-static inner class, so creating one needs a plugin instance.
     */
    public class PurchaseResult {
        public String transactionIdentifier;
        public String transactionReceipt;
    }

    public class PurchaseSession {
        /**
         * Both success methods clear this after replying, so a session must not be answered again
         * after a success.
         */
        private CallbackContext mCallbackContext;

        PurchaseSession(CallbackContext callbackContext) {
            mCallbackContext = callbackContext;
        }

        public void OnPurchaseCanceled() {
            OnPurchaseFailed(RPC_FAILED_USER_CANCELED, "user canceled");
        }

        public void OnPurchaseFailed(String message) {
            OnPurchaseFailed(RPC_FAILED_PAY_SDK_FAILED, message);
        }

        public void OnPurchaseFailed(int errCode, String message) {
            // Failure goes out as a multipart ERROR of code then message; for example
            // OnPurchaseCanceled yields [-210, "user canceled"]. The callback is not cleared here.
            PluginResult err = new PluginResult(PluginResult.Status.ERROR, errCode);
            PluginResult msg = new PluginResult(PluginResult.Status.ERROR, message);
            ArrayList<PluginResult> wrapper = new ArrayList<>(2);
            wrapper.add(err);
            wrapper.add(msg);
            PluginResult ev = new PluginResult(PluginResult.Status.ERROR, wrapper);
            mCallbackContext.sendPluginResult(ev);
        }

        public void OnPurchaseSucceeded(PurchaseResult result) {
            JSONObject terminateData = new JSONObject();
            try {
                terminateData.put("transactionIdentifier", result.transactionIdentifier);
                terminateData.put("transactionReceipt", result.transactionReceipt);
            } catch (JSONException e) {
                // The success reply is still sent, with whichever fields were set before the
                // exception.
                e.printStackTrace();
            }
            mCallbackContext.success(terminateData);
            mCallbackContext = null;
        }

        public void OnPurchaseSucceededWaitForServerCallback() {
            // Replies with the plain string "OK" and no transaction data.
            mCallbackContext.success("OK");
            mCallbackContext = null;
        }
    }

    /**
     * The arguments of one execute call that arrived before init, kept for replay.
     */
    class ExecQueueItem {
        String action;
        JSONArray args;
        CallbackContext callbackContext;
    }
}
