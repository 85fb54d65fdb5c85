/*
 * Adapts the UC game SDK to the wrapper's callback interface. Initialise registers an event
 * receiver and starts the SDK in landscape with the configured game id, while login, purchase and
 * exitGame forward to the SDK. Results come back through the receiver's annotated handlers, which
 * turn them into mCallback calls. purchase stores its order id in static _cpOrderID and its item
 * in mGameItem, which the pay handlers read later, so only the latest purchase is tracked.
 * isGaming follows onPause/onResume, and a pay success that arrives while paused waits in
 * hasPendingSuccessCallBack until onResume.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityUC extends BaseWrapper{

	/**
	 * Static, so the latest order id is shared across instances; a new purchase overwrites it
	 * before an earlier one's pay event arrives.
	 */
	private static String _cpOrderID = "";  
	private static String _productID = "";
	/**
	 * Assigned on the UI thread inside purchase and then updated by onPaySucc; it is null until
	 * the first purchase reaches that point.
	 */
	private Const.GameItem mGameItem;
	private boolean isGaming = false;
	/**
	 * Set by onPaySucc while paused and cleared by successCallBackGame.
	 */
	private boolean hasPendingSuccessCallBack=false;
	
	public ActivityUC() {
		super();
	}
	
	/**
	 * 初始化 参考接口(Callback)
	 * 
	 * @param activity
	 *           主activity
	 * @param callback
	 *           接口回调类
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void Initialise(Activity activity, Callback.CallbackListener callback) {
		super.Initialise(activity, callback);		
		// Registered before initSdk so the init result events can reach onInitSucc and
		// onInitFailed.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		ParamInfo gameParamInfo = new ParamInfo();
		// A non-numeric GameID throws NumberFormatException, which is not caught here.
		gameParamInfo.setGameId(Integer.parseInt(ConfigParamEx.getInstance(mActivity).GameID));
		gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);
		try {
			UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
    	this.mE2WSupplementUrl = ConfigParamEx.getInstance(mActivity).PayCheckURL;
    	// Starts in the foreground state, so pay successes are delivered at once until onPause.
    	this.isGaming=true;	 	
	}
	
	/**
	 * 登陆
	 * 
	 * @param loginType
	 *            本渠道未使用
	 */
	@Override
	public void login(Const.LoginType loginType) {		
		try {
			// The outcome arrives later through the event 4 and event 5 handlers; only exceptions
			// thrown here report failure directly.
			UCGameSdk.defaultSdk().login(mActivity, null);
		}  catch (AliLackActivityException e) {
			e.printStackTrace();
			mCallback.onLoginFailedCallBack();
		} catch (AliNotInitException e) {
			e.printStackTrace();
			mCallback.onLoginFailedCallBack();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.isGaming = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.isGaming = true;
		// Delivers a pay success that arrived while the game was paused.
		if(this.hasPendingSuccessCallBack){
			successCallBackGame();
		}
	}
	
	void successCallBackGame()
	{
		// The flag is cleared first, so a later onResume does not report the same purchase twice.
		this.hasPendingSuccessCallBack=false;
		mCallback.onPurchaseSuccessCallBack(mGameItem);
		Wrapper.getInstance().removeRequestId(_cpOrderID);
		Logger.LOGE("successcallback remove" + _cpOrderID, true);
	}
	
	public String getCpOrederId() {
	    SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
	    SecureRandom secureRandom = new SecureRandom();
	    // Java's % keeps the dividend's sign, so this lies in -99999..99999; for example -1234567
	    // gives -34567, which the next step turns into 34567.
	    int iRand = secureRandom.nextInt() % 100000;

	    if (iRand < 0)
	    {
	        iRand = 0 - iRand;
	    }

	    String sNowDateTime = sdfDateFormat.format(new Date());
	    // The 17-character timestamp plus a zero-padded random number gives 22 characters, for
	    // example 42 becomes "00042".
	    String sTranceNo = sNowDateTime + String.format("%05d", iRand);
	    return sTranceNo;
	}
	
    // UC
    @Override
    public void purchase(final ConfigProducts.Item item) {
		super.purchase(item);
		_cpOrderID = getCpOrederId();
		_productID = item.sProductIndex;
		
		Logger.LOGE("start purchase:" + _cpOrderID, true);
		final Const.GameItem gameItem = new Const.GameItem();
		gameItem.index=item.sProductIndex;
		gameItem.name=item.sProductName;
		// A non-numeric price throws here, before any SDK call is queued.
		gameItem.price=Float.valueOf(item.sProductPrice);
		gameItem.cpOrderID=_cpOrderID;
        // The SDK pay call runs on the UI thread, and mGameItem is only replaced once this runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mGameItem =gameItem;
    			SDKParams params = new SDKParams();
				params.put("app_name", "样例工作室");
				params.put("product_name",item.sProductName);
				params.put("order_amount",item.sProductPrice); //商品金额
				params.put("notify_url","http://203.0.113.15/cdkey/index.php/Callback/UC");//通知地址
				// A comma-joined user id, product index, order id and SKU.
				params.put("attach_info", getUserID(item.sUserId)+","+item.sProductIndex+","+_cpOrderID+","+ConfigParam.getInstance(mActivity).SKU);
				params.put("cp_order_id",_cpOrderID);
				try {
					// Registered before pay so that the pay handlers' removeRequestId has an entry
					// to drop.
					Wrapper.getInstance().addRequestId(_cpOrderID, _productID);
				    UCGameSdk.defaultSdk().pay(mActivity, params);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("pay", "charge failed - Exception: " + e.toString() + "\n");
				}
            }
        });
    }
    
    /**
     * Uses the given id, then the wrapper's UUID, then the device id, taking the first that is
     * non-empty.
     */
    String getUserID(String userID)
    {
        String _userID=userID;
        if(_userID==null || _userID.isEmpty())
        {
           if(Wrapper.getInstance().mUUid!=null && !Wrapper.getInstance().mUUid.isEmpty())
           {
               _userID=Wrapper.getInstance().mUUid;
           }
           else
           {
              _userID=Utils.getDeviceId(mActivity);
           }
        }
        return _userID;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void exitGame() {
		try {
			// The outcome arrives through the event 15 and event 16 handlers.
			UCGameSdk.defaultSdk().exit(mActivity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

		// Shows a toast on the UI thread and then kills the app's own process.
		@Subscribe(event = 15)
		private void onExit(String msg) {
			mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Log.d("=====test===", "ON_EXIT_SUCC");
	                Toast.makeText(mActivity, ">> 游戏即将退出", Toast.LENGTH_LONG).show();
	                android.os.Process.killProcess(android.os.Process.myPid());
	            }
			});
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String msg) {
			mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					Toast.makeText(mActivity, ">> 继续游戏", Toast.LENGTH_LONG).show();
	            }
			});
		}

		@Subscribe(event = 4)
		private void onLoginSucc(final String sid) {
			mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	Const.GameUser gameUser = new Const.GameUser();
	            	gameUser.uid = sid;
	            	// The callback fires before mLoginState and mUUid are updated.
	            	mCallback.onLoginSuccessCallBack(gameUser);
	 	    	   	// An empty sid is treated as an offline login with no account.
	 	    	   	if(TextUtils.isEmpty(sid))
	 	    	   	{
	 	    	   		mLoginState = LoginState.eNotAccount;
	 	    	   		mUUid = "";
	 	    	   		Logger.LOGE(" 离线登录成功",true);
	 	    	   	}
	 	    	   	else
	 	    	   	{
	 	    	   		mLoginState = LoginState.eLogined;
	 	    	   		mUUid = sid;
	 	    	   		Logger.LOGE("用户登录成功",true);
	 	    	   	}	    	   	
	            }
			});
			
		}	
		
		/**
		  * 登录失败<br>
		  * 参考接口(Callback) <br>
		  * 参考方法 public void onLoginFailedCallBack() <br>
		  * 
		  * @param msg
		  *           错误提示信息
		 */
		@Subscribe(event = 5)
		private void onLoginFailed(final String msg) {
			mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					Toast.makeText(mActivity, ">> 登录失败", Toast.LENGTH_LONG).show();
					mCallback.onLoginFailedCallBack();
	            }
			});
			
		}
				
		/**
		  * 初始化成功<br>
		  * 参考方法 public void Initialise(Activity activity, CallbackListener callback) <br>
		  */
		@Subscribe(event = 1)
		private void onInitSucc() {
			Logger.LOGE("uc 初始化成功",true);
		}

		/**
		  * 初始化失败<br>
		  * 参考方法 public void Initialise(Activity activity, CallbackListener callback) <br>
		  * 
		  * @param msg
		  *           错误提示信息
		 */
		@Subscribe(event = 2)
		private void onInitFailed(final String msg) {
			Logger.LOGE("uc 初始化失败" + msg,true);
		}

		@Subscribe(event = 7)
		private void onPaySucc(Bundle data) {
			Logger.LOGE("uc pay sucess call back= " + data.getString("response"),true);
			// Writes result "00" into the SDK's bundle.
			data.putString("result", "00");
			mGameItem.orderID = data.getString("TRADE_ID");
			mGameItem.name = data.getString("PRO_NAME");
			mGameItem.cpOrderID = data.getString("CP_ORDER_ID");
			// 游戏在后台时延后到 onResume 再回调
			if(isGaming){
				mCallback.onPurchaseSuccessCallBack(mGameItem);
				// Removes the static id rather than the bundle's CP_ORDER_ID, so the two match
				// only while no newer purchase has started.
				Wrapper.getInstance().removeRequestId(_cpOrderID);
				Logger.LOGE("uc-paysucess--" + _cpOrderID, true);
			}else{
				hasPendingSuccessCallBack = true;
			}
		}

		@Subscribe(event = 8)
		private void onPayFailed(String msg) {
			Logger.LOGE("pay fail=" + msg,true);
			// Reports the item saved at purchase without changing its fields.
			mCallback.onPurchaseFailedCallBack(mGameItem);
			Wrapper.getInstance().removeRequestId(_cpOrderID);
		}
	};

}
