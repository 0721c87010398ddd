/*
 * Runs the server side of a web purchase off the UI thread and reports the outcome on it.
 * onPreExecute shows the progress area and hides the activity's web view. The background step
 * creates an order, saves it on the activity, buys the item, records tracking and then fetches the
 * coin balance, stopping with null if the activity is aborted between requests.
 * handlePurchaseResult then either finishes the purchase with the balance and order id, or stores
 * an error in ErrorHandler and shows the dialog that matches the result code. orderId and
 * coinBalance are written in the background step and read afterwards.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.view.View;

import com.norratro.GgeeSession;
import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.ItemResponse;
import com.norratro.utils.android.AsyncTaskBase;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.PurchaseTracker;

import org.json.JSONException;

class PurchasePostProcessTask extends AsyncTaskBase
{
    String orderId;
    String coinBalance;
    
    final WebPurchaseActivity activity;
    
    PurchasePostProcessTask( WebPurchaseActivity activity )
    {
        this.activity = activity;
    }
    
    /**
     * Returns null when aborted and otherwise the result of the last request made. A non-OK
     * create, purchase or balance result stops the chain and is returned as it stands, so a failed
     * balance fetch is reported even after purchaseItem succeeded.
     */
    private ApiResult executePurchase()
    {
        ApiResult result = PurchaseRequests.createOrder( activity.getApplicationContext(),
                                                         PurchaseActivityBase.getAccessToken(),
                                                         activity.itemCode );
    
        if ( ApiResultCodes.RESULT_OK == result.getResultCode() )
        {
            if ( activity.isAborted() )
            {
                result = null;
            }
            else
            {
                orderId = ((ItemResponse) result.getBody()).getOrderId();
                
                // The order id is set and saved before purchaseItem is sent, so the saved state
                // already names the order that the charge belongs to.
                activity.setOrderId(orderId);
                activity.saveOrderState();
                
                result =
                    PurchaseRequests.purchaseItem( activity.getApplicationContext(),
                                                   PurchaseActivityBase.getAccessToken(),
                                                   activity.itemCode,
                                                   orderId );
                
                if ( ApiResultCodes.RESULT_OK == result.getResultCode() )
                {
                    int coinQuantity = PurchaseNotifier.parseCoinValue(activity.itemCoinQuantity);
                    
                    DebugLog.debug("coinQuantity() itemCoinQuantity:" + coinQuantity);
                    
                    // -1 means parseCoinValue found no amount, so tracking gets 0 instead.
                    if (-1 == coinQuantity)
                    {
                        coinQuantity = 0;
                    }
                    
                    // Tracking runs after purchaseItem succeeds and before the abort check, so it
                    // is recorded even if the balance fetch is then skipped.
                    PurchaseTracker.trackItemPurchase( ItemInfoActivity.lookupString( activity.itemCode ),
                                                       activity.itemCode,
                                                       coinQuantity,
                                                       activity.itemId,
                                                       orderId );
                    
                    if ( activity.isAborted() )
                    {
                        result = null;
                    }
                    else
                    {
                        result =
                            PurchaseRequests.fetchCoinBalance( activity.getApplicationContext(),
                                                             PurchaseActivityBase.getAccessToken() );
                        
                        if ( ApiResultCodes.RESULT_OK == result.getResultCode() )
                        {
                            CoinBalanceResponse coinBalanceResponse = (CoinBalanceResponse) result.getBody();
                            // coinBalance stays null when the balance fetch fails, and the non-OK
                            // result is what gets returned.
                            coinBalance = coinBalanceResponse.getCoinBalance();
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    protected ApiResult runPurchase( Void... params )
    {
        return executePurchase();
    }
    
    /**
     * An abort at this point suppresses everything, including finishPurchase after a successful
     * charge. Dialog ids are 1000 for HTTP errors, 1206 for null or JSON result errors, 1006 for
     * parameter, token, other JSON or unlisted codes, and 1001 when the network is not connected.
     */
    protected void handlePurchaseResult( ApiResult result )
    {
        if ( activity.isAborted() )
        {
            ;
        }
        else if ( null == result )
        {
            // In the shown code, a null result comes from an abort seen inside executePurchase.
            ErrorHandler.setCurrentError( ErrorHandler.fromErrorCode(ErrorCode.UNKNOWN_ERROR) );
            activity.showDialog(1206);
        }
        else
        {
            DebugLog.info("PurchasePostProcessTask onPostExecute() result.getResultCode():" + result.getResultCode());
            
            if (ApiResultCodes.RESULT_OK == result.getResultCode())
            {
                // This reads activity.coinQuantity, not the itemCoinQuantity that the background
                // step used for item tracking.
                int coinQuantity = PurchaseNotifier.parseCoinValue(activity.coinQuantity);
                DebugLog.debug("PurchasePostProcessTask onPostExecute() coinQuantity:" + coinQuantity);
                
                if (-1 == coinQuantity)
                {
                    coinQuantity = 0;
                }
                
                PurchaseTracker.trackCoinPurchase( "WebPurchase", coinQuantity, orderId );

                Intent intent = new Intent();
                intent.putExtra("coinBalance", coinBalance);
                
                activity.finishPurchase(intent,orderId);
            }
            else if ( (ApiResultCodes.HTTP_CLIENT_ERROR == result.getResultCode() ) || (ApiResultCodes.HTTP_SERVER_ERROR == result.getResultCode()) || (ApiResultCodes.HTTP_OTHER_RESPONSE_CODE == result.getResultCode()) )
            {
                // HTTP failures carry the status code and the server's message into the error.
                ErrorHandler.setCurrentError( ErrorHandler.fromResponse(result.getHttpStatusCode(), result.getErrorMessage()) );
                activity.showDialog(1000);
            }
            else if (ApiResultCodes.JSON_RESULT_ERROR == result.getResultCode())
            {
                try
                {
                    // getCode may throw JSONException. The fallback shows the same dialog
                    // with a generic API error.
                    ErrorHandler.setCurrentError( ErrorHandler.fromResponse(result.getHttpStatusCode(), result.getBody().getCode()) );
                    activity.showDialog(1206);
                }
                
                catch (JSONException e)
                {
                    ErrorHandler.setCurrentError( ErrorHandler.fromApiError( ApiErrorKind.GGEE_WEB_API_OTHER_ERROR ) );
                    activity.showDialog(1206);
                }
            }
            else if ( (ApiResultCodes.PARAMETER_ERROR == result.getResultCode()) || (ApiResultCodes.ACCESS_TOKEN_ERROR == result.getResultCode())||(ApiResultCodes.JSON_ERROR_OTHERS == result.getResultCode()) )
            {
                ErrorHandler.setCurrentError( ErrorHandler.fromApiError( ApiErrorKind.GGEE_WEB_API_OTHER_ERROR ) );
                activity.showDialog(1006);
            }
            else if (ApiResultCodes.NETWORK_NOT_CONNECTED == result.getResultCode())
            {
                ErrorHandler.setCurrentError( ErrorHandler.fromApiError( ApiErrorKind.NETWORK_CONNECTION ) );
                activity.showDialog(1001);
            }
            else
            {
                ErrorHandler.setCurrentError( ErrorHandler.fromApiError( ApiErrorKind.UNKNOWN_ERROR ) );
                activity.showDialog(1006);
            }
        }
    }
    
    @Override
    protected Object doInBackground( Object[] arrayOfParams )
    {
        // The parameters are not used; runPurchase only forwards to executePurchase.
        return runPurchase( (Void[]) arrayOfParams );
    }
    
    @Override
    protected void onPostExecute( Object result )
    {
        handlePurchaseResult( (ApiResult) result );
    }
    
    @Override
    protected void onPreExecute()
    {
        // Hiding the web view here pairs with PurchaseWebViewClient, which keeps it hidden while
        // the activity's pendingTask is set.
        View progressArea = 
            activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar_area"));
        progressArea.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
    }
}
