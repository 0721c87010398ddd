/*
 * Web view callbacks for the purchase page. They track loading through the activity's pageLoaded
 * flag and swap the progress area for the page once a load finishes without error. Otherwise they
 * show a network error dialog. URLs with non-web schemes are sent to other apps.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.norratro.GgeeSession;
import com.norratro.utils.SslErrorWebViewClient;
import com.norratro.utils.android.DebugLog;

class PurchaseWebViewClient extends SslErrorWebViewClient
{
    final WebPurchaseActivity activity;
    /**
     * Starts true and is set false by onReceivedError; onPageFinished reads it to choose between
     * showing the page and showing the error dialog.
     */
    boolean loadSucceeded = true;
    
    PurchaseWebViewClient(WebPurchaseActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onPageFinished(WebView view, String url)
    {
        DebugLog.debug("MyWebViewClient:onPageFinished():url=" + url);
        if (loadSucceeded)
        {
            // While a purchase task is pending, the progress area stays up and the web view stays
            // hidden, as PurchasePostProcessTask.onPreExecute set them.
            if (activity.pendingTask == null)
            {
                View progressArea = 
                  activity.findViewById(GgeeSession.getInstance().getResourceId(
                    "R.id.ggee_progressbar_area"));
                progressArea.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                view.requestFocus(View.FOCUS_DOWN);
            }
        }
        else
        {
            ErrorHandler.setCurrentError(ErrorHandler.fromErrorCode(ErrorCode.NETWORK_COMMUNICATION));
            activity.showDialog(1000);
        }
        // pageLoaded is set in both branches, so it marks the end of a load, not its success.
        activity.pageLoaded = true;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        activity.pageLoaded = false;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        this.loadSucceeded = false;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        boolean overridden;
        DebugLog.debug("shouldOverrideUrlLoading:" + url);
        
        if ( url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") )
        {
            // Web and file URLs keep the base class's decision.
            overridden = super.shouldOverrideUrlLoading(webView, url);
        }
        else
        {
            // Other schemes are handed to whatever app can view them
            try
            {
                activity.startActivity( new Intent( "android.intent.action.VIEW", Uri.parse(url) ) );
            }
            catch (Exception e)
            {
                // A failure to start, such as no app for the scheme, is ignored. The URL is still
                // reported as handled, so the web view never loads it.
                ;
            }
            
            overridden = true;
        }
        
        return overridden;
    }
}
