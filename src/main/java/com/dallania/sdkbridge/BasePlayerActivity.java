/*
 * Serves as the Unity player activity that takes bridge calls from the game and relays each one to
 * one of six agent objects: ads, orders, payment, login, statistics and lifecycle. onCreate runs
 * the Android setup and then initAgent, which fills the six protected fields; each relay reaches
 * its agent through the matching getter. Calls with no result are wrapped in a Runnable and handed
 * to runOnUiThread, so they run on the Android main thread and may finish after the caller has
 * returned. Calls that return a value, plus setUid, run directly on the caller's thread. The
 * default agents do nothing and answer false to the three yes/no queries; an override of initAgent
 * can install working ones.
 */
package com.dallania.sdkbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.dallania.sdkbridge.ad.BaseAdAgent;
import com.dallania.sdkbridge.ad.IAdAgent;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.lifecycle.BaseLifeCycleAgent;
import com.dallania.sdkbridge.lifecycle.ILifeCycleAgent;
import com.dallania.sdkbridge.login.BaseLoginAgent;
import com.dallania.sdkbridge.login.ILoginAgent;
import com.dallania.sdkbridge.order.BaseOrderAgent;
import com.dallania.sdkbridge.order.IOrderAgent;
import com.dallania.sdkbridge.order.OrderRequestInfo;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.pay.IPayAgent;
import com.dallania.sdkbridge.statistic.BaseStatisticsAgent;
import com.dallania.sdkbridge.statistic.IStatisticsAgent;
import com.dallania.sdkbridge.util.PermissionUtil;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 对Unity的回调默认都加在这里，并转发给各个Agent
 */

public class BasePlayerActivity extends UnityPlayerActivity
        implements IAdAgent, IOrderAgent, IPayAgent, ILoginAgent, IStatisticsAgent, ILifeCycleAgent {
    /**
     * Agent slots filled by initAgent and protected so a subclass can assign its own
     * implementations. They stay null until onCreate has run initAgent, so any relay invoked
     * earlier fails with a NullPointerException when it uses the getter's result.
     */
    protected IAdAgent adAgent;
    protected IOrderAgent orderAgent;
    protected IPayAgent payAgent;
    protected ILoginAgent loginAgent;
    protected IStatisticsAgent statisticsAgent;
    protected ILifeCycleAgent lifeCycleAgent;

    /**
     * super.onCreate runs first and initAgent second, so the agents do not exist yet while the
     * superclass setup runs. This is the only call to initAgent in this class, so an override of
     * initAgent takes effect from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAgent();
    }

    /**
     * Builds and shows a two-button confirmation dialog; the work is posted with runOnUiThread
     * because Android UI must be created on the main thread and this method may be called from
     * another thread.
     */
    public void showExitConfirmDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(BasePlayerActivity.this);

                dialog.setTitle("提示")
                        .setMessage("确认退出游戏吗?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirm closes the activity and then System.exit(0) ends the
                                // whole process, so teardown callbacks that finish() schedules may
                                // never get to run.
                                finish();
                                System.exit(0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the game running.
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Initialises five agents in the order pay, order, statistics, ad, login, each with an empty
     * extra string; the statistics agent also gets the id held by the SdkConfig singleton. Unlike
     * the relays below, it calls the fields directly on the caller's thread, and it does not
     * initialise the lifecycle agent. It must run after onCreate, since the fields are null before
     * initAgent.
     */
    public void initSdk() {
        payAgent.initPay("");
        orderAgent.initOrder("");
        statisticsAgent.initStatistics(SdkConfig.getInstance().statisticsId, "");
        adAgent.initAd("");
        loginAgent.initLogin("");
    }

    /**
     * Installs placeholder agents whose overridden methods have empty bodies, so those calls are
     * accepted and dropped. isPayable, canShowAd and canShowExitDialog return false, so the
     * activity reports paying, showing an ad and showing an agent exit dialog as unavailable.
     * Methods not overridden here keep the behaviour of the Base agent classes. A subclass
     * overriding this method decides which concrete agents every relay reaches.
     */
    public void initAgent() {
        payAgent = new BasePayAgent() {
            @Override
            public void initPay(String extra) {
            }

            @Override
            public boolean isPayable() {
                return false;
            }

            @Override
            public void onUnPayable() {

            }

            @Override
            public void doPay(String orderId, String productId, String productName, String price, String payChannel, String extra) {

            }
        };
        orderAgent = new BaseOrderAgent() {
            @Override
            public void initOrder(String extra) {

            }

            @Override
            public void onRequestOrderInfo(OrderRequestInfo info) {

            }
        };
        statisticsAgent = new BaseStatisticsAgent() {

            @Override
            public void logPay(String orderId, String itemId, String itemName, double CNY, String payChannel, String extra) {

            }

            @Override
            public void logBuyVirtualProduct(String itemId, String itemName, String extra) {

            }

            @Override
            public void logConsumnVirtualProduct(String itemId, String itemName, String extra) {

            }

            @Override
            public void initStatistics(String statisticsId, String extra) {

            }

            @Override
            public void logEvent(String category, String action, String label, long value) {

            }
        };
        adAgent = new BaseAdAgent() {
            @Override
            public void initAd(String extra) {

            }

            @Override
            public void loadAd(String position, String extra) {

            }

            @Override
            public void showAd(String position, String extra) {

            }

            @Override
            public boolean canShowAd(String position, String extra) {
                return false;
            }
        };
        loginAgent = new BaseLoginAgent() {
            @Override
            public void initLogin(String extra) {

            }

            @Override
            public void login(String extra) {

            }

            @Override
            public void logout(String extra) {

            }

            @Override
            public void switchUser(String extra) {

            }
        };
        lifeCycleAgent = new BaseLifeCycleAgent() {
            @Override
            public boolean canShowExitDialog(String extra) {
                return false;
            }
        };
    }

    /**
     * Relays use this getter rather than the field, so overriding it redirects every ad call at
     * once.
     */
    @Override
    public IAdAgent getAdAgent() {
        return adAgent;
    }

    /**
     * Posted to the main thread: runOnUiThread runs the Runnable at once when already on that
     * thread, otherwise it queues it and this method returns before the agent sees the call. extra
     * is final so the anonymous Runnable can capture it; the same pattern repeats in every void
     * relay below.
     */
    @Override
    public void initAd(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdAgent().initAd(extra);
            }
        });
    }

    @Override
    public void loadAd(final String position, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdAgent().loadAd(position, extra);
            }
        });
    }

    @Override
    public void showAd(final String position, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdAgent().showAd(position, extra);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread because a posted Runnable could not hand back the
     * answer, so the agent's canShowAd is called on whatever thread the caller uses. With the
     * default ad agent the result is false.
     */
    @Override
    public boolean canShowAd(String position, String extra) {
        return getAdAgent().canShowAd(position, extra);
    }

    /**
     * onAdShow, onAdClose, onAdComplete and onAdClick are event notifications that carry only the
     * ad position, and they are relayed to the main thread in the same way as the requests above.
     */
    @Override
    public void onAdShow(final String position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdAgent().onAdShow(position);
            }
        });
    }

    @Override
    public void onAdClose(final String position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdAgent().onAdClose(position);
            }
        });
    }

    @Override
    public void onAdComplete(final String position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdAgent().onAdComplete(position);
            }
        });
    }

    @Override
    public void onAdClick(final String position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAdAgent().onAdClick(position);
            }
        });
    }

    @Override
    public ILoginAgent getLoginAgent() {
        return loginAgent;
    }

    /**
     * setUid and getUid are not posted: getUid must return a value, and setUid runs inline, so a
     * setUid followed by getUid on one thread reaches the agent in that order with no queue
     * between them.
     */
    @Override
    public void setUid(String uid, String extra) {
        getLoginAgent().setUid(uid, extra);
    }

    @Override
    public String getUid(String extra) {
        return getLoginAgent().getUid(extra);
    }

    @Override
    public void initLogin(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().initLogin(extra);
            }
        });
    }

    @Override
    public void login(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().login(extra);
            }
        });
    }

    /**
     * onLogin, onLogout and onSwitchUser take a single args string instead of extra, and they pass
     * it through unchanged.
     */
    @Override
    public void onLogin(final String args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().onLogin(args);
            }
        });
    }

    @Override
    public void logout(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().logout(extra);
            }
        });
    }

    @Override
    public void onLogout(final String args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().onLogout(args);
            }
        });
    }

    @Override
    public void switchUser(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().switchUser(extra);
            }
        });
    }

    @Override
    public void onSwitchUser(final String args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().onSwitchUser(args);
            }
        });
    }

    @Override
    public void sendToken(final String token, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoginAgent().sendToken(token, extra);
            }
        });
    }

    @Override
    public IOrderAgent getOrderAgent() {
        return orderAgent;
    }

    @Override
    public void initOrder(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().initOrder(extra);
            }
        });
    }

    @Override
    public void restoreAllOrders(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().restoreAllOrders(extra);
            }
        });
    }

    @Override
    public void restoreAllUnConsunmeProduct(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().restoreAllUnConsunmeProduct(extra);
            }
        });
    }

    /**
     * Order relays come in pairs such as requestOrder/doRequestOrder and checkOrder/doCheckOrder.
     * This activity posts both members of each pair the same way, and the order agent decides how
     * the two split the work.
     */
    @Override
    public void requestOrder(final String productId, final String productName,
                             final String price, final String payChannel, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().requestOrder(productId, productName, price, payChannel, extra);
            }
        });
    }

    @Override
    public void doRequestOrder(final String productId, final String productName,
                               final String price, final String payChannel, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().doRequestOrder(productId, productName, price, payChannel, extra);
            }
        });
    }

    /**
     * The default order agent overrides onRequestOrderInfo with an empty body, so the info object
     * is dropped unless initAgent is overridden.
     */
    @Override
    public void onRequestOrderInfo(final OrderRequestInfo orderInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().onRequestOrderInfo(orderInfo);
            }
        });
    }

    @Override
    public void checkOrder(final String orderId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().checkOrder(orderId, extra);
            }
        });
    }

    /**
     * The ProgressDialog, check count and time count are handed over as received; the relay adds
     * no retry or timing of its own.
     */
    @Override
    public void doCheckOrder(final ProgressDialog dialog, final String orderId, final int checkCount, final int timeCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().doCheckOrder(dialog, orderId, checkCount, timeCount);
            }
        });
    }

    /**
     * restoreOrder takes an Activity argument separate from this one, and doRestoreOrder adds a
     * ProgressDialog and a restoreAll flag; the relays pass all of them through unchanged.
     */
    @Override
    public void restoreOrder(final Activity activity, final String orderId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().restoreOrder(activity, orderId, extra);
            }
        });
    }

    @Override
    public void doRestoreOrder(final Activity activity, final ProgressDialog dialog, final String orderId, final boolean restoreAll) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().doRestoreOrder(activity, dialog, orderId, restoreAll);
            }
        });
    }

    @Override
    public void confirmOrder(final String orderId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().confirmOrder(orderId, extra);
            }
        });
    }

    @Override
    public void doComfirmOrder(final String orderId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().doComfirmOrder(orderId, extra);
            }
        });
    }

    /**
     * The amount arrives as a double named CNY and is forwarded without rounding or conversion.
     */
    @Override
    public void onRestoreOrder(final String orderId, final String itemId, final String itemName, final double CNY, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().onRestoreOrder(orderId, itemId, itemName, CNY, extra);
            }
        });
    }

    @Override
    public void clearPendingOrders(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOrderAgent().clearPendingOrders(extra);
            }
        });
    }

    @Override
    public IPayAgent getPayAgent() {
        return payAgent;
    }

    @Override
    public void initPay(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().initPay(extra);
            }
        });
    }

    /**
     * Synchronous like canShowAd; with the default pay agent this always returns false.
     */
    @Override
    public boolean isPayable() {
        return getPayAgent().isPayable();
    }

    @Override
    public void onUnPayable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().onUnPayable();
            }
        });
    }

    /**
     * pay and doPay are relayed identically. The default pay agent overrides doPay with an empty
     * body but leaves pay to BasePayAgent.
     */
    @Override
    public void pay(final String orderId, final String productId, final String productName, final String price, final String payChannel, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().pay(orderId, productId, productName, price, payChannel, extra);
            }
        });
    }

    @Override
    public void doPay(final String orderId, final String productId, final String productName, final String price, final String payChannel, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().doPay(orderId, productId, productName, price, payChannel, extra);
            }
        });
    }

    /**
     * Each payment outcome (success, unknown, fail, cancel, check success) has its own callback;
     * each is posted to the main thread and forwarded unchanged.
     */
    @Override
    public void onPaySuccess(final String orderId, final String itemId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().onPaySuccess(orderId, itemId, extra);
            }
        });
    }

    @Override
    public void onPayInfoSuccess(final String args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().onPayInfoSuccess(args);
            }
        });
    }

    @Override
    public void requestPayInfo(final String priceType, final String requestIds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().requestPayInfo(priceType, requestIds);
            }
        });
    }

    @Override
    public void initPayInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().initPayInfo();
            }
        });
    }

    @Override
    public void onPayUnknown(final String orderId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().onPayUnknown(orderId, extra);
            }
        });
    }

    @Override
    public void onPayFail(final String orderId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().onPayFail(orderId, extra);
            }
        });
    }

    @Override
    public void onPayCancel(final String orderId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().onPayCancel(orderId, extra);
            }
        });
    }

    @Override
    public void onPayCheckSuccess(final String orderId, final String itemId, final String itemName, final double CNY, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPayAgent().onPayCheckSuccess(orderId, itemId, itemName, CNY, extra);
            }
        });
    }

    @Override
    public IStatisticsAgent getStatisticsAgent() {
        return statisticsAgent;
    }

    @Override
    public void initStatistics(final String statisticsId, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getStatisticsAgent().initStatistics(statisticsId, extra);
            }
        });
    }

    /**
     * logPay records a payment amount as a double CNY value; the default statistics agent discards
     * it.
     */
    @Override
    public void logPay(final String orderId, final String itemId, final String itemName, final double CNY, final String payChannel, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getStatisticsAgent().logPay(orderId, itemId, itemName, CNY, payChannel, extra);
            }
        });
    }

    @Override
    public void logBuyVirtualProduct(final String itemId, final String itemName, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getStatisticsAgent().logBuyVirtualProduct(itemId, itemName, extra);
            }
        });
    }

    @Override
    public void logConsumnVirtualProduct(final String itemId, final String itemName, final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getStatisticsAgent().logConsumnVirtualProduct(itemId, itemName, extra);
            }
        });
    }

    /**
     * value is a long, so fractional amounts cannot be carried by an event.
     */
    @Override
    public void logEvent(final String category, final String action, final String label, final long value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getStatisticsAgent().logEvent(category, action, label, value);
            }
        });
    }

    @Override
    public ILifeCycleAgent getLifeCycleAgent() {
        return lifeCycleAgent;
    }

    /**
     * Overload taking a String, separate from the Activity's onCreate(Bundle) above; it only
     * forwards extra to the lifecycle agent.
     */
    @Override
    public void onCreate(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLifeCycleAgent().onCreate(extra);
            }
        });
    }

    /**
     * String overload that onConfigurationChanged(Configuration) below calls with an empty extra,
     * so each configuration change reaches the lifecycle agent after the Activity has handled it.
     */
    @Override
    public void onConfigurationChanged(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLifeCycleAgent().onConfigurationChanged(extra);
            }
        });
    }

    /**
     * showExitDialog hands the display to the lifecycle agent, while showExitConfirmDialog above
     * builds the built-in dialog itself.
     */
    @Override
    public void showExitDialog(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLifeCycleAgent().showExitDialog(extra);
            }
        });
    }

    /**
     * Returns the agent's answer synchronously on the calling thread; the default lifecycle agent
     * answers false.
     */
    @Override
    public boolean canShowExitDialog(String extra) {
        return getLifeCycleAgent().canShowExitDialog(extra);
    }

    @Override
    public void onConfirmExit(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLifeCycleAgent().onConfirmExit(extra);
            }
        });
    }

    @Override
    public void toast(final String extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLifeCycleAgent().toast(extra);
            }
        });
    }

    /**
     * Reads Settings.Secure.ANDROID_ID synchronously and writes it to the log under the tag Unity
     * before returning it.
     */
    public String getAndroidID() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("Unity", id);
        return id;
    }

    /**
     * Calls super first, as Android requires for this override, then posts an empty extra to the
     * lifecycle agent through the String overload.
     */
    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        onConfigurationChanged("");
    }

    /**
     * The superclass handling runs first, then PermissionUtil receives this activity with the same
     * request code, permission names and grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
