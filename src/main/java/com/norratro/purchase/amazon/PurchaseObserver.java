package com.norratro.purchase.amazon;

import android.app.Activity;
import android.content.Context;

import com.norratro.purchase.AmazonPurchaseActivity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

public class PurchaseObserver extends BasePurchasingObserver {

    public static ChargeRequest lastCharge = null;

    private Context context;
    private AmazonInAppControl owner;
	
    // インアップ用ユーザ情報取得要求状態
    static final int NOT_REQUESTED                     = 0;
    static final int REQUESTED_APP_USER                = 1;

    // GetUserIdの要求状態を保持
    private int userIdState = NOT_REQUESTED;

    // Amazon IAPのユーザID
    String userId = null;

    private String requestId = null;

    /**
     *  オブザーバを生成し、PurchasingManagerに登録します。
     * @param purchasingActivity 購入画面アクティビティ
     * @param owner 呼び出し元のコントロール
     */
    public PurchaseObserver( Activity purchasingActivity, AmazonInAppControl owner ){
        super( purchasingActivity );
        this.context = purchasingActivity;
        this.owner = owner;

        PurchasingManager.registerObserver(this);
    }

    /**
     * ユーザIDをAmazon IAPに要求します。
     */
    public void requestUserId() {
        if( userId == null && userIdState != REQUESTED_APP_USER ) {
            // Request for current user's Amazon user id.
            PurchasingManager.initiateGetUserIdRequest();
            userIdState = REQUESTED_APP_USER;
        }
    }

	public void setRequestId( String requestId ) {
        this.requestId = requestId;
	}

    /**
     * With the user's id the purchase of the owner's coin is requested; without it the purchase
     * can't start.
     */
    @Override
    public void onGetUserIdResponse( GetUserIdResponse response ) {
        userIdState = NOT_REQUESTED;
        if( response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL ) {
            userId = response.getUserId();
            owner.track("start");
            setRequestId( PurchasingManager.initiatePurchaseRequest( owner.sku ));
        } else {
            owner.sendFailure( ResultCode.RESULT_SERVICE_UNAVAILABLE );
        }
    }

    /**
     * A successful purchase of the pending request is charged to the server; a failed one goes
     * back to the screen.
     */
    @Override
    public void onPurchaseResponse( PurchaseResponse response ) {
        if( !response.getRequestId().equals( requestId )) {
            return;
        }
        switch( response.getPurchaseRequestStatus() ) {
        case SUCCESSFUL:
            lastCharge = owner.createChargeRequest( response );
            AmazonPurchaseActivity.pendingPurchase = true;
            owner.runChargeCoin( lastCharge, true );
            break;
        case INVALID_SKU:
            owner.sendFailure( ResultCode.RESULT_ITEM_UNAVAILABLE );
            break;
        default:
            owner.sendFailure( ResultCode.RESULT_ERROR );
            break;
        }
    }
 }
