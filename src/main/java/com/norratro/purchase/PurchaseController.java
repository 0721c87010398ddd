/*
 * Opens the purchase, coin-charge and terms screens as activities and turns their outcome into an
 * int code for the caller. A start method checks its arguments, calls clearPurchaseParams to reset
 * the shared state and make a fresh Signal, stores its parameters, and posts a message to handler.
 * The handler's handleMessage calls startPurchaseActivity, which builds the Intent and calls
 * startActivityForResult. Most start methods then block in waitActivityResult until handleResult,
 * reached through onActivityResult, maps the static result and errorCode to resultCode and
 * signals. Those statics are set through markSucceeded, markCanceled, markUnknown and
 * setErrorCode, and the last constructed controller is returned by getInstance.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norratro.api.ApiResponse;
import com.norratro.api.ApiResult;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.api.PurchaseRequests;
import com.norratro.config.ServiceManager;
import com.norratro.purchase.billing.BillingHelper;
import com.norratro.purchase.billing.BillingListener;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.android.Signal;
import com.norratro.utils.android.StoredValues;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Purchase Activityを起動するためのクラス
 */
public class PurchaseController {
	/**
	 * Message codes for handler. startPurchaseActivity switches on them to pick the activity and
	 * its extras.
	 */
	private static final int HANDLER_MSG_GGEE_PURCHASE_START = 0;
	private static final int HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST = 1;
	private static final int HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE = 2;
	private static final int HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME = 3;
	private static final int HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT = 4;
	private static final int HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE = 5;
  private static final int HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS = 6;
  private static final int HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON = 7;

	/**
	 * Passed unchanged to startActivityForResult. It stays 0 unless setRequestCode is called, and
	 * onActivityResult never compares it.
	 */
	private int requestCode;
	/**
	 * Value returned by the start methods. clearPurchaseParams puts it back to -1, and only
	 * handleResult overwrites it, so -1 means no result arrived, for example after a failed
	 * launch.
	 */
	private int resultCode = -1;
	/**
	 * Lets waitActivityResult skip its extra view wait once handleResult has already run for the
	 * current operation.
	 */
	private boolean resultReceived = false;
	private Context context;
	/**
	 * Static, so it is shared by every controller. setPaymentId, markSucceeded and
	 * startSocialGamePurchase write it, and startPurchaseActivity reads it for the social-game
	 * launches.
	 */
	private static String paymentId = "";
	private static String coinBalance = "";
	private static int errorCode = 0;
	/**
	 * Outcome flag written by markSucceeded, markCanceled and markUnknown and read by
	 * handleResult. clearPurchaseParams resets it to RESULT_CANCELED, so a screen that never marks
	 * anything maps to cancel.
	 */
	private static PurchaseResult result = PurchaseResult.RESULT_CANCELED;
	private int coinId;
	private String settlementType;
	private String appId;
	private static String itemCode="";
	private Activity activity;
	private static String orientation;
	/**
	 * Only an exact match with this string gives isOrientationPortrait true. Any other value,
	 * including a null orientation, launches with false.
	 */
	private final String portraitOrientation = "portrait";
	private String iconDir;
	private String accessToken;
	private String itemListJson;
	private View view;
	private String rootDir;
	private Signal resultSignal = null;
	/**
	 * Second wait in waitActivityResult. It exists only while that wait runs and is null
	 * otherwise, which the timer checks before signalling.
	 */
	Signal argView = null;
	/**
	 * Shared by all instances. Its holders are counted in bgRefCount, and the recycle logic uses
	 * that count.
	 */
	private static BitmapDrawable purchaseBackground = null;
	/**
	 * Number of holders of purchaseBackground. Only getPurchaseBackground,
	 * recyclePurchaseBackground and clearPurchaseParams change it.
	 */
	private static int bgRefCount = 0;
  private boolean chargeCoinOnly = false;
  private UserCoinInfo userCoinInfo;
  /**
   * Replaced on every construction, so getInstance returns the newest controller, or null before
   * the first one is built.
   */
  private static PurchaseController instance = null;
  /**
   * Receives balances forwarded by callback. While it is null, balance results are dropped.
   */
  BalanceListener listener;
  private BillingListener callback;

	public PurchaseController(Context context, Activity activity, View view, String rootDir) {
		this.context = context;
		this.activity = activity;
		this.view = view;
		this.rootDir = rootDir;
		instance = this;
		
		// setListener registers this callback with BillingHelper, and clearPurchaseParams removes
		// it. Any start method, fetchUserCoinBalance or showTerms therefore stops balance notices
		// until setListener is called again.
		callback = new BillingListener() {
			public void onBalanceResult(final String balance) {
				if (listener != null) {
					listener.onBalanceChanged(balance);
				}
			}
		};
		
		DebugLog.debug("view:" + view + " rootDir:" + rootDir);
	}

	/**
	 * Maps a web API response to a controller code: 0 for success, -6 for server or network
	 * failures, -7 for token errors, -5 for parameter errors and -1 for anything else. For JSON
	 * result errors, server codes P63 to P83 become -100 to -120, so the numeric part plus 37,
	 * negated: P70 gives -(70+37) = -107. Any other server code gives -199.
	 */
	private int mapApiResult(ApiResponse res) {
		int ret = 0;
		switch (res.getResultCode()) {
		case RESULT_OK:
			break;
		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
		case NETWORK_NOT_CONNECTED:
			ret = -6;
			break;
		// 401 becomes -7. Any other client error is an HTTP failure like the ones above.
		case HTTP_CLIENT_ERROR:
			if (401 == res.getHttpStatusCode())
				ret = -7;
			else
				ret = -6;
			break;
		case ACCESS_TOKEN_ERROR:
			ret = -7;
			break;
		case JSON_RESULT_ERROR:
			ret = -1;
			// Preset so that a JSONException from getCode leaves the result at -1 instead of a
			// mapped code.
			try {
				ApiResult result = (ApiResult)res;
				String code = result.getBody().getCode();
				if ("P63".equals(code)) {
					ret = -100;
				} else if ("P64".equals(code)) {
					ret = -101;
				} else if ("P65".equals(code)) {
					ret = -102;
				} else if ("P66".equals(code)) {
					ret = -103;
				} else if ("P67".equals(code)) {
					ret = -104;
				} else if ("P68".equals(code)) {
					ret = -105;
				} else if ("P69".equals(code)) {
					ret = -106;
				} else if ("P70".equals(code)) {
					ret = -107;
				} else if ("P71".equals(code)) {
					ret = -108;
				} else if ("P72".equals(code)) {
					ret = -109;
				} else if ("P73".equals(code)) {
					ret = -110;
				} else if ("P74".equals(code)) {
					ret = -111;
				} else if ("P75".equals(code)) {
					ret = -112;
				} else if ("P76".equals(code)) {
					ret = -113;
				} else if ("P77".equals(code)) {
					ret = -114;
				} else if ("P78".equals(code)) {
					ret = -115;
				} else if ("P79".equals(code)) {
					ret = -116;
				} else if ("P80".equals(code)) {
					ret = -117;
				} else if ("P81".equals(code)) {
					ret = -118;
				} else if ("P82".equals(code)) {
					ret = -119;
				} else if ("P83".equals(code)) {
					ret = -120;
				} else {
					ret = -199;
				}
			} catch (JSONException e) {
				// NOP
			}
			break;
		case PARAMETER_ERROR:
			ret = -5;
			break;
		default:
			ret = -1;
			break;
		}
		DebugLog.debug("purchaseAPIReturnCodeHandling() ret:" + ret);
		return ret;
	}

	public static PurchaseController getInstance() {
		return instance;
	}
	
	/**
	 * エラーコードの読み込み
	 * @param errorCode エラーコード
	 */
	public static void setErrorCode(final int errorCode) {
		PurchaseController.errorCode = errorCode;
	}

	/**
	 * 購入情報の受け取り
	 * @param context Context
	 * @param paymentId 支払いID
	 */
	public static void setPaymentId(Context context, final String paymentId) {
		// A null id is ignored, so the previous in-memory and stored values stay.
		if (paymentId != null) {
			PurchaseController.paymentId = paymentId;
			// The id is also written to StoredValues under the same key and second argument that
			// clearStoredKey uses to overwrite it with an empty string.
			StoredValues.store(context, "ZeuIEjwLQFlOorw9ACYrohOzEKI=", paymentId, "XLCqJA01E9hFL3U2");
		}
	}

	/**
	 * 購入処理の終了確認
	 * @param paymentId 支払いID
	 */
	public static void markSucceeded(final String paymentId) {
		// Unlike setPaymentId, this accepts null and does not write StoredValues.
		result = PurchaseResult.RESULT_OK;
		PurchaseController.paymentId = paymentId;
	}
	
	public static void setItemCode(final String itemCode) {
		if (itemCode != null) {
			PurchaseController.itemCode = itemCode;
		}
	}

	/**
	 * Runs from handler, so it executes on the handler's thread while the caller waits in
	 * waitActivityResult.
	 */
	private void startPurchaseActivity(int message) {
    DebugLog.debug("startPurchaseActivity() type:" + message);
		// These extras go on every launch. The switch below then picks the target activity and
		// adds the extras for that message.
		Intent intent = new Intent();
		intent.putExtra("accessToken", accessToken);
		intent.putExtra("serviceId", ServiceManager.getInstance().getServiceId());
		// iconDir is the value saved by the start method, or the empty string that
		// clearPurchaseParams left.
		intent.putExtra("iconDir", resolveIconDir(iconDir));
		intent.putExtra("appId", ServiceManager.getInstance().getAppId());
		if (portraitOrientation.equals(orientation)) {
			intent.putExtra("isOrientationPortrait", true);
		} else {
			intent.putExtra("isOrientationPortrait", false);
		}
		try {
			switch (message) {
			case HANDLER_MSG_GGEE_PURCHASE_START:
	      DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_START");
			  intent.setClassName(getContext(), "com.norratro.purchase.ItemListActivity");
				break;
			case HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST:
        DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST");
        intent.setClassName(getContext(), "com.norratro.purchase.ItemListActivity");
        intent.putExtra("itemListJson",itemListJson );
				break;
			case HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE:
        DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE");
        intent.setClassName(getContext(), "com.norratro.purchase.ItemInfoActivity");
				intent.putExtra("itemCode", itemCode);
				break;
			// 非同期応答式課金
			case HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME:
      DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME");
			intent.setClassName(getContext(), "com.norratro.purchase.InAppBillingV3Activity");
      intent.putExtra("paymentId", paymentId);
      intent.putExtra("coinId", coinId);
      intent.putExtra("settlementType", settlementType);
      intent.putExtra("appId", appId);
      intent.putExtra("isSocial", true);
      break;
				case HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT:
          DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT");
					intent.setClassName(getContext(), "com.norratro.purchase.ChargeCoinActivity");
					intent.putExtra("itemCode", itemCode);
					intent.putExtra("coinBalance", coinBalance);
					// The extra name is spelled "isChaegeCoinOnly" in both coin cases, so the
					// receiving activity must read that exact key.
					intent.putExtra("isChaegeCoinOnly",true);
					break;
					case HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE:
            DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE"+" mSettlementType:"+settlementType);
          // Picks the charge screen from settlementType: "8" opens in-app billing, "D" opens the
          // Amazon screen, and any other value opens the web screen. startCoinSelect has already
          // rejected null and empty values.
          if(settlementType.equals("8")){//海外向け
            intent.setClassName(getContext(), "com.norratro.purchase.InAppBillingV3Activity");
          }else if(settlementType.equals("D")){//Amazonブラウザ課金
            intent.setClassName(getContext(), "com.norratro.purchase.AmazonPurchaseActivity");
          }else{//国内向け
					  intent.setClassName(getContext(), "com.norratro.purchase.WebPurchaseActivity");
          }
					intent.putExtra("coinId", coinId);
          intent.putExtra("settlementType", settlementType);
          intent.putExtra("isChaegeCoinOnly",true);
					break;
				case HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS:
            DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS");
            intent.setClassName(getContext(), "com.norratro.purchase.TermsActivity");
            break;
        		case HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON:
          DebugLog.debug("HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON");
        intent.setClassName(getContext(), "com.norratro.purchase.SocialAmazonPurchaseActivity");
        intent.putExtra("paymentId", paymentId);
        intent.putExtra("coinId", coinId);
        intent.putExtra("settlementType", settlementType);
        intent.putExtra("appId", appId);
      break;
			default:
				//ここに来ることはないはず
			  break;
			}
			// Runs on the handler's thread. The result returns through the host activity, which
			// must forward it to onActivityResult or handleResult to wake the waiting caller.
			getActivity().startActivityForResult(intent, requestCode);
      DebugLog.info("startActivityForResult");
		} catch (Exception e) {
      DebugLog.error("startPurchaseActivity e:" + e.toString());
			// The launch failed, so this wakes the caller, waiting or about to wait. resultCode
			// keeps its reset value of -1.
			if (resultSignal != null) {
				resultSignal.signal(false);
			}
		}
	}

	/**
  * "portrait"の場合は購入画面を縦向きで表示する
  */
	public static void setOrientation(String orientation) {
		PurchaseController.orientation = orientation;
	}

	/**
	 * 購入結果を不明にする
	 */
	public static void markUnknown() {
		result = PurchaseResult.UNKNOWN;
	}

	// rootDir/APPIDフォルダ配下のIconDirパスを作成する
	private String resolveIconDir (String iconDir) {
		// With no rootDir the path is returned unchanged. Otherwise it is rebased under
		// rootDir/appId and ends with one slash. For example, rootDir "/r", appId "A" and iconDir
		// "icons" give "/r/A/icons/", and iconDir "/icons/" gives the same path.
		String resultIconDir = iconDir;
		if (getRootDir() != null) {
			String appIdFoler = getRootDir() + "/" + ServiceManager.getInstance().getAppId();
			if (iconDir.startsWith("/")) {
				appIdFoler = appIdFoler + iconDir;
			} else {
				appIdFoler = appIdFoler + "/" + iconDir;
			}
			if (!iconDir.endsWith("/")) {
				resultIconDir = appIdFoler + "/";
			} else {
				resultIconDir = appIdFoler;
			}
		}
		return resultIconDir;
	}

	public static void markCanceled() {
		result = PurchaseResult.RESULT_CANCELED;
	}

	/**
	 * 購入画面の背景画像をBitmapDrawableで取得する.
	 *
	 * @return mPurchaseBackground
	 */
	public static BitmapDrawable getPurchaseBackground() {
		// Returns null when there is no bitmap or it is already recycled. Each non-null return
		// counts as one more holder, and the clamp keeps the count at least 1 after a handout.
		BitmapDrawable ret = null;
		if (purchaseBackground != null) {
			if (false == purchaseBackground.getBitmap().isRecycled()) {
				ret = purchaseBackground;
				bgRefCount++;
				if (bgRefCount <= 0) {
					bgRefCount = 1;
				}
				DebugLog.info("getPurchaseActivityBg() mPurchaseBgRefCnt:" + bgRefCount);
			}
		}
		return ret;
	}

	/**
	 * 購入画面の背景画像(mPurchaseBackground)をrecycleする.
	 */
	public static void recyclePurchaseBackground() {
		DebugLog.info("recyclePurchaseActivityBg()");
		if (purchaseBackground != null) {
			Bitmap bm = purchaseBackground.getBitmap();
			// Only the last holder frees the bitmap. After two gets the count is 2, so the first
			// recycle just lowers it to 1, and the second recycles the bitmap and leaves 0.
			if (bgRefCount <= 1) {
				if (false == bm.isRecycled()) {
					bm.recycle();
					purchaseBackground = null;
					DebugLog.info("recyclePurchaseActivityBg() RECYCLE DONE.");
				}
			}
			bgRefCount--;
			if (bgRefCount < 0) {
				bgRefCount = 0;
			}
			DebugLog.info("recyclePurchaseActivityBg() mPurchaseBgRefCnt:" + bgRefCount);
		}
	}

	/**
	 * Runs at the start of every operation. Among other state it sets bgRefCount to 0, so after it
	 * the next recyclePurchaseBackground call frees the bitmap whatever holders remain.
	 */
	private void clearPurchaseParams() {
    DebugLog.debug("clearPurchaseParams()");
    BillingHelper.removeListener(context, ServiceManager.getInstance().getAppId(), callback);
		accessToken = "";
		iconDir = "";
		itemListJson = "";
		// itemCode is static, so this also clears the value that getItemCode and handleResult see.
		itemCode = "";
		paymentId = "";
		result = PurchaseResult.RESULT_CANCELED;
		errorCode = 0;
		resultCode = -1;
		resultReceived = false;
		// Made before the launch message is sent, so a launch that fails at once still wakes the
		// caller.
		resultSignal = new Signal();
		coinId = -1;
		settlementType = "";
		appId = "";
		userCoinInfo = null;
		chargeCoinOnly = false;
		bgRefCount = 0;
	}

	/**
	 * await returns true when handleResult signals and false when the launch failed. If no result
	 * has arrived and the view is not shown, it waits once more, for up to 500 ms. This must not
	 * run on the thread whose looper runs handler, because the launch message is processed there.
	 */
	private void waitActivityResult() {
    DebugLog.debug("waitActivityResult()");
		boolean ret = resultSignal.await();
    DebugLog.info("ret:" + ret);
		// Cleared after waking, so a late handleResult or launch failure finds no signal and does
		// not touch it.
		resultSignal = null;
		try {
      DebugLog.info("mView.isShown:" + getView().isShown());
			if (!resultReceived && !getView().isShown()) {
        DebugLog.info("Activicy is displayed wait");
				// A daemon timer, so its thread does not keep the process alive. It fires once.
				Timer timer = new Timer(true);
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
            DebugLog.info("Timer start");

						if (null != argView) {
              DebugLog.info("timer mArgView.signal");
							argView.signal(false);
						}
					}
				}, 500);

        DebugLog.info("mArgView argument");
				// Created after the timer is scheduled. The timer signals it only if it is
				// non-null when the task runs.
				argView = new Signal();
				argView.await();
        DebugLog.info("mArgView wait end");
				argView = null;
			}
		} catch (Exception e) {
		  // NOP
		}
	}

	private View getView() {
		return view;
	}

	private Context getContext() {
		return context;
	}

	private Activity getActivity() {
		return activity;
	}

	private String getRootDir() {
		return rootDir;
	}

	/**
	 * Does not wait. It returns the -1 set by clearPurchaseParams unless a result arrives first,
	 * and the outcome comes later through handleResult. A null settlementType throws.
	 */
	public int startSocialGamePurchase(String paymentId, int coinId, String settlementType, String appId) {
    DebugLog.info("purchaseStartSocialGame()");
    clearPurchaseParams();
		// paymentId is static, so this sets the shared value that startPurchaseActivity reads.
		this.paymentId = paymentId;
		this.coinId = coinId;
		this.settlementType = settlementType;
		this.appId = appId;
		// Amazon決済の場合はAmazon用の購入画面を起動する
		if (this.settlementType.equals("D")) {
      handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME_AMAZON);
		} else {
      handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SOCIAL_GAME);
		}
      return resultCode;
    }

	/**
	 * Returns -5 without launching when the token or icon directory is null or empty. Otherwise it
	 * blocks until a result and returns the code from handleResult, or -1 if the launch failed.
	 */
	public int startPurchase(final String accessToken, final String iconDir) {
      int ret = -5;
    DebugLog.info("purchaseStart()");
		if (null == accessToken || 0 == accessToken.length()) {
      DebugLog.info("accessToken is empty.");
		} else if (null == iconDir || 0 == iconDir.length()) {
      DebugLog.info("iconDir is empty.");
		} else {
      this.clearPurchaseParams();
      this.accessToken = accessToken;
      this.iconDir = iconDir;
      DebugLog.info("mIconDir=" + this.iconDir);
      this.handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START);
      this.waitActivityResult();
      ret = resultCode;
		}
		return ret;
	}

	/**
	 * Returns -5 without launching for a missing token or settlementType, or for a negative
	 * coinId. A coinId of 0 is accepted.
	 */
	public int startCoinSelect(String accessToken, String settlementType, int coinId) {
    DebugLog.debug("purchaseStartCoinSelect()"
	            + " purchaseOption:" + settlementType
	            + " coinId:" + coinId);
    int ret = -5;
    if (accessToken == null || accessToken.length() == 0
            || settlementType == null || settlementType.length() == 0
            || coinId < 0) {
      DebugLog.debug("purchaseStartCoinSelect ret:" + ret);		
    } else {
      clearPurchaseParams();
      // Set after clearPurchaseParams, which resets it to false. When true, handleResult returns
      // 0 for RESULT_OK even with no itemCode.
      this.chargeCoinOnly = true;
      DebugLog.debug("purchaseStartCoinSelect() mIsChargeCoinOnly:" + this.chargeCoinOnly);
      this.accessToken = accessToken;
      this.settlementType = settlementType;
      this.coinId = coinId;
      this.handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_COIN_CHARGE);
      waitActivityResult();
      ret = resultCode;
    }
    return ret;
  }

	public int startSetItemCode(String accessToken, String itemCode, String iconDir) {
    int ret = -5;
    DebugLog.info("purchaseStartSetItemCode()");
    if(null == accessToken || 0 == accessToken.length()){
      DebugLog.debug("accessToken is empty.");

    } else if(null == itemCode || 0 == itemCode.length()){
      DebugLog.debug("itemList is empty.");

    } else if(null == iconDir || 0 == iconDir.length()){
      DebugLog.debug("iconDir is empty.");

    } else {
      this.clearPurchaseParams();
      this.accessToken = accessToken;
      // Written after clearPurchaseParams, which empties the static itemCode.
      PurchaseController.itemCode = itemCode;
      this.iconDir = iconDir;
      this.handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_CODE);
      this.waitActivityResult();
      ret = resultCode;
    }
    return ret;
  }

	/**
	 * Ignores all of its arguments and returns 0 in every case.
	 */
	public int handleRawData(byte[] data, long size, int serial) {
		return 0;
	}

	// アクティビティの結果を受け取り、購入結果に応じて処理を行う
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// requestCode is not checked, so any result passed here completes the current operation.
		handleResult(resultCode, data);
	}
	// 購入結果とエラーコードから戻り値を決定し、待機中の処理を再開する
	public void handleResult(final int resultCode, final Intent data) {
    DebugLog.debug("mPurchaseResult=" + PurchaseController.result);
    DebugLog.debug(String.format("mPurchaseErrorCode=0x%1$x", errorCode));
		if (PurchaseController.result == PurchaseResult.RESULT_OK) {
		  // コイン購入のみでなくitemCodeが空の場合はキャンセル扱いとする
		  if(!chargeCoinOnly && itemCode.length() == 0){
		    this.resultCode = -9;
		  } else {
		    this.resultCode = 0;
		  }
		} else {
			if (PurchaseController.result == PurchaseResult.UNKNOWN && errorCode == 0) {
        this.resultCode = -32768;
			} else if (errorCode==0) {
			  // 購入キャンセルの場合はここを通る
        DebugLog.debug("mError=GGEE_ERROR_CANCEL");
				this.resultCode = -9;
			} else if ((errorCode & 0xFFFF0000) == 2142240768) {
        DebugLog.info("mError=GGEE_ERROR_BAD_ARGUMENT");
				this.resultCode = -5;
			} else if ((errorCode & 0xFFFF0000) == 2146435072) {
        DebugLog.info("mError=GGEE_ERROR_NETWORK");
        this.resultCode = -6;
			} else if (errorCode == 2145386502) {
        this.resultCode = -9;
			} else if(errorCode == 2141192197){
			  this.resultCode = -9;
			} else {
        DebugLog.info("mError=GGEE_ERROR_UNKWON");
        this.resultCode = -32768;
			}
		}
    // Wakes the caller blocked in waitActivityResult. With no waiting caller, resultCode is kept
    // only until the next start clears it.
    resultReceived = true;
    if (resultSignal != null) {
      resultSignal.signal(true);
    }

	}

  /**
   * startPurchaseActivity launches from whatever activity is set when the handler message runs,
   * not when the start method was called.
   */
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * 残高通知用のリスナーを設定する
   */
  public void setListener(BalanceListener listener) {
    // Registers callback with BillingHelper on every call. clearPurchaseParams is what unregisters
    // it.
    this.listener = listener;
    BillingHelper.addListener(context, ServiceManager.getInstance().getAppId(), callback);
  }

  public int startCoinSelectWithItem(final String accessToken, final String itemCode) {

    DebugLog.debug("purchaseStartCoinSelect()"
        + " itemCode:" + itemCode);
    
    int ret = -5;
    if (accessToken == null || accessToken.length() == 0
        || itemCode == null || itemCode.length() == 0) {
      DebugLog.debug("purchaseStartCoinSelect ret:" + ret);
    } else {
      // The balance is fetched before clearPurchaseParams runs again, because that clear drops
      // userCoinInfo. A failed fetch still opens the screen, with an empty balance.
      int getRet = this.fetchUserCoinBalance(accessToken);
      String coinBalance = "";
      if (getRet == 0) {
        coinBalance = userCoinInfo.coinBalance;
      }
      this.clearPurchaseParams();
      this.chargeCoinOnly = true;
      DebugLog.debug("purchaseStartCoinSelect() mIsChargeCoinOnly:" + this.chargeCoinOnly);
      this.accessToken = accessToken;
      // itemCode is static, so this sets the shared value the COIN_SELECT launch and handleResult
      // read.
      this.itemCode = itemCode;
      PurchaseController.coinBalance = coinBalance;
      this.handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_COIN_SELECT);
      this.waitActivityResult();
      ret = resultCode;
    }
    return ret;
  }

  public int startSetItemList(final String accessToken, final String itemList, final String iconDir) {
    int ret = -5;
    DebugLog.info("purchaseStartSetItemList()");
    if(null == accessToken || 0 == accessToken.length()){
      DebugLog.debug("accessToken is empty.");

    } else if(null == itemList || 0 == itemList.length()){
      DebugLog.debug("itemList is empty.");

    } else if(null == iconDir || 0 == iconDir.length()){
      DebugLog.debug("iconDir is empty.");

    } else {
      this.clearPurchaseParams();
      this.accessToken = accessToken;
      this.itemListJson = itemList;
      this.iconDir = iconDir;
      this.handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_START_SET_ITEM_LIST);
      this.waitActivityResult();
      ret = resultCode;
    }
    return ret;
  }

  public String getItemCode() {
    return itemCode;
  }

  public void setRequestCode(final int requestCode) {
    this.requestCode = requestCode;
  }

  public String getPaymentId() {
    return paymentId;
  }

  /**
   * Clears all purchase state first, which also resets resultCode and removes callback. It returns
   * -5 for a missing token and otherwise the code from mapApiResult. The balance is stored in
   * userCoinInfo only when that code is 0.
   */
  public int fetchUserCoinBalance(String accessToken) {
    int ret = -5;

    clearPurchaseParams();

    if (accessToken != null && accessToken.length() != 0) {
      ApiResult res = PurchaseRequests.fetchCoinBalance(context, accessToken);
      ret = mapApiResult(res);
      if (ret == 0) {
        userCoinInfo = new UserCoinInfo();
        userCoinInfo.coinBalance = ((CoinBalanceResponse) res.getBody()).getCoinBalance();
        DebugLog.debug("purchaseGetUserCoinBalance() mWebAPIOutput.coinBalance:"
                    + userCoinInfo.coinBalance);
      }
    }
    DebugLog.debug("purchaseGetUserCoinBalance() ret:" + ret);
    return ret;
  }

  /**
   * Blocks like the start methods, but the result code is not returned.
   */
  public void showTerms() {
    DebugLog.debug("purchaseShowTerms()");
    clearPurchaseParams();
    handler.sendEmptyMessage(HANDLER_MSG_GGEE_PURCHASE_SHOW_TERMS);
    waitActivityResult();
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }
  
  /**
   * Overwrites the payment id stored by setPaymentId with an empty string. The in-memory paymentId
   * is left as it is.
   */
  public void clearStoredKey() {
    StoredValues.store(context, "ZeuIEjwLQFlOorw9ACYrohOzEKI=", "", "XLCqJA01E9hFL3U2");
  }

/**
 * The no-argument Handler binds to the looper of the thread that constructs the controller, and
 * that is where startPurchaseActivity runs. Constructing on a thread without a looper throws.
 */
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      DebugLog.debug("mStartActivityHandler handleMessage()");
      // msg.what carries one of the HANDLER_MSG codes posted by the start methods.
      startPurchaseActivity(msg.what);
    }
  };
}
