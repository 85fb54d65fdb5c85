/*
 * Stand-in for the UC game SDK, a sign-in and billing service that is not served here. It does
 * no sign-in and takes no money: it answers each call by calling the registered receivers'
 * @Subscribe(event = N) methods, as the real SDK reports back. Init answers 1 (2 without a game
 * id), login an offline sign-in (4, empty sid), pay unpaid (8), exit 15.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class UCGameSdk {
    private static final UCGameSdk sDefault = new UCGameSdk();
    /** Nothing here pays; only test code changes this. */
    private static boolean sPaid = false;

    private final Set<SDKEventReceiver> mReceivers = new LinkedHashSet<SDKEventReceiver>();
    private boolean mInitialised = false;

    public static UCGameSdk defaultSdk() {
        return sDefault;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo info = (ParamInfo) params.get("gameParams");
        mInitialised = info != null && info.getGameId() > 0;
        if (mInitialised) {
            send(1);
        } else {
            send(2, "game id missing");
        }
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!mInitialised) {
            throw new AliNotInitException();
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        send(4, "");
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (!sPaid) {
            send(8, "unpaid: " + params.get("cp_order_id"));
            return;
        }
        Bundle data = new Bundle();
        data.putString("response", "SUCCESS");
        data.putString("TRADE_ID", "uc" + params.get("cp_order_id"));
        data.putString("PRO_NAME", (String) params.get("product_name"));
        data.putString("CP_ORDER_ID", (String) params.get("cp_order_id"));
        send(7, data);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        send(15, "exit");
    }

    private void send(int event, Object... args) {
        for (SDKEventReceiver receiver : mReceivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, Arrays.copyOf(args, method.getParameterCount()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
