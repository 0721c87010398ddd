/*
 * Shared base for the purchase screens. It keeps purchase settings for the whole process, keeps
 * the screen awake and sets the orientation from the launching intent, swallows some hardware
 * keys, finds image files, and turns recorded error codes into error dialogs. An error takes this
 * path: handleApiError or handleWebApiError stores a code in ErrorHandler, then calls showDialog;
 * onCreateDialog sends ids 1000 and up to createErrorDialog. createErrorDialog logs the code,
 * picks a message and buttons from the dialog id, and wires the OK button to finish the screen. A
 * successful purchase ends in finishPurchase, which records the payment id before it returns
 * RESULT_OK.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.config.ServerConfig;
import com.norratro.config.ServiceManager;
import com.norratro.purchase.google.PurchaseGoogleUtil;
import com.norratro.utils.ActivityBase;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ImageDataLoader;
import com.norratro.utils.service.PurchaseTracker;
import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.WebApiRequestType;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Base for the purchase screens. Purchase state lives in static fields, so every screen in the
 * same process sees it: access token, file path base, app id, service id, orientation and payment
 * id. Error dialogs use dialog ids of 1000 and up. Camera and search keys are swallowed.
 */
public abstract class PurchaseActivityBase extends ActivityBase
{
    /**
     * These start as empty strings, -1 and false. Only the static setters and onCreate change
     * them, and the getters return them unchecked.
     */
    private static String mAccessToken = "";
    private static String mFilePathBase = "";
    private static String mAppId = "";
    private static int mServiceId = -1;
    private static boolean mOrientationPortrait = false;

    
    /**
     * Package-private so other purchase classes can read it. The contact button's click listener
     * reads it when clicked, so it mails whatever payment id was stored last.
     */
    static String mPaymentId = "";
    /**
     * -1 means no error dialog is showing. While this is positive, onCreateDialog refuses to build
     * another one. In this class it goes back to -1 only in the auto-cancel branch of
     * createErrorDialog.
     */
    protected int mCurrentDialogId = -1;
    /**
     * Per instance, unlike the statics above. Starts true and changes only through
     * setResultPending.
     */
    private boolean mResultPending = true;
    
    /**
     * Attached to every error dialog that createErrorDialog builds. Search and menu are consumed
     * on both down and up. All other keys return false and get the dialog's default handling, so
     * Back is not consumed here; setCancelable(false) on the dialogs keeps Back from closing them.
     */
    protected DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            
            // KEYCODE_SEARCH, KEYCODE_MENU
            if (KeyEvent.ACTION_UP == event.getAction() || event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_MENU:
                    return true;
                default:
                    return false;
                }
            } else {
                return false;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    
    }
    
    /**
     * Walks the tree depth first. Leaf views get the visibility directly, each nested group gets
     * it at the end of its own recursive call, and vg gets it last. createErrorDialog uses this to
     * hide the progress area.
     */
    private void setChildrenVisibility(ViewGroup vg, int visibility) {
        
        int cnt = vg.getChildCount();
       for (int i = 0; i < cnt; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenVisibility((ViewGroup) child, visibility);
            } else {
                child.setVisibility(visibility);
            }
        }
        vg.setVisibility(visibility);
    }
    
    /**
     * These values are static, so a value set by one screen stays for later screens until
     * overwritten. A new process starts them at their defaults again, and isValidLaunch lets
     * subclasses detect a restore into such a process.
     */
    protected static void setServiceId(int serviceId) {
        mServiceId = serviceId;
    }
    protected static void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
    protected static void setFilePathBase(String filePathBase) {
        mFilePathBase = filePathBase;
    }
    protected static String getAccessToken() {
        return mAccessToken;
    }
    protected static String getFilePathBase() {
        return mFilePathBase;
    }
    protected static int getServiceId() {
        return mServiceId;
    }

    protected static void setAppId(String appId) {
        mAppId = appId;
    }
    protected static String getAppId() {
        return mAppId;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // avoid sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
        // When ItemListActivity.alive is false, the window gets the shared purchase background,
        // which onDestroy hands back through recyclePurchaseBackground.
        if (!ItemListActivity.alive) {
            getWindow().setBackgroundDrawable(PurchaseController.getPurchaseBackground());
        }
    
        
        // receive screen orientation
        Intent intent = getIntent();
        // Without the extra, mOrientationPortrait keeps whatever an earlier screen in this process
        // set, because it is static, and no orientation is requested.
        if (intent.hasExtra("isOrientationPortrait") == true) {
            mOrientationPortrait = intent.getBooleanExtra("isOrientationPortrait", true);
            setScreenOrientation(mOrientationPortrait);
        }
    }
    
    /**
     * Camera and search key events are consumed on down and up before any view sees them. Other
     * keys and other actions go on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        // KEYCODE_CAMERA, KEYCODE_SEARCH
        if (KeyEvent.ACTION_UP == event.getAction() || event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            }
        }
        return super.dispatchKeyEvent(event);        
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        default:
            return super.onKeyLongPress(keyCode, event);
        }
    }
    
    /**
     * The process id is saved so that isValidLaunch can tell, on restore, whether the saved state
     * came from the same process.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
        
        int pid = android.os.Process.myPid();
        DebugLog.debug("onSaveInstanceState() pid:" + pid);
        outState.putInt("pid", pid);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.trace("onDestroy()");
        // The window's callback and background are cleared before the shared background is
        // recycled, so the window no longer refers to either.
        getWindow().setCallback(null);
        getWindow().setBackgroundDrawable(null);
        PurchaseController.recyclePurchaseBackground();
    }
    
    /**
     * A fresh launch (null bundle) is valid. A restore is valid only when the saved pid equals the
     * current one. For example, saved 4321 and current 5678 gives false. A bundle without the key
     * reads -1, which differs from any real pid.
     */
    protected boolean isValidLaunch(Bundle savedInstanceState) {
        
        boolean ret = true;
        
        if (savedInstanceState != null) {
            int savedPid = savedInstanceState.getInt("pid", -1);
            DebugLog.trace("isValidateLaunch() savedPid:" + savedPid);
            int currentPid = android.os.Process.myPid();
            DebugLog.trace("isValidateLaunch() currentPid:" + currentPid);
            
            if (savedPid != currentPid) {
                ret = false;
            }            
        }

        DebugLog.trace("isValidateLaunch() ret:" + ret);
        return ret;
    }
    
    /**
     * mCurrentDialogId is recorded before the dialog is built so that createErrorDialog can
     * remove that id again. Ids below 1000 go to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // While an error dialog id is recorded, every further request returns null, so only the
        // first error of a run shows a dialog.
        if (isFinishing() || mCurrentDialogId > 0) {
            // not create
            DebugLog.trace("onCreateDialog() return null");
            return null;
        }
        else if (1000 <= dialogId) {
            // mCurrentDialogId set
            mCurrentDialogId = dialogId;            
            DebugLog.trace("onCreateDialog() mCurrentDialogId:" + mCurrentDialogId);
            return createErrorDialog(dialogId);
        }
        else {
            DebugLog.trace("onCreateDialog() not error");
            return super.onCreateDialog(dialogId);
        }
    }
    
    protected void finishWithCode(int resultCode) {
        setResult(resultCode);
        finish();
    }
    
    protected void finishWithCodeAndData(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
    
    /**
     * setPaymentId also marks the purchase as succeeded in PurchaseController. ErrorHandler.purge
     * runs before the result is set and the screen finishes.
     */
    protected void finishPurchase(Intent data, String paymentId) {
        
        // store
        mPaymentId = paymentId;
        setPaymentId(paymentId);
        
        // purge
        ErrorHandler.purge();
        
        // return
        setResult(Activity.RESULT_OK, data);
        finish();
    }
        
    /**
     * The message is chosen in this order: a Google error code first, then the listed Amazon codes
     * (no dialog), then the dialog id. The button choice that follows depends only on the dialog
     * id and the flags set here.
     */
    protected Dialog createErrorDialog(int dialogId) {
        
        StringBuffer logText = null;
        
        // Read once to pick the branch. The log, the code line and the mail body call
        // ErrorHandler.getErrorCode again.
        int errorCode = ErrorHandler.getErrorCode();
        LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        int layoutId     = GgeeSession.getInstance().getResourceId(
        "R.layout.ggee_purchase_error_dialog");
        int rootId       = GgeeSession.getInstance().getResourceId(
        "R.id.ggee_purchase_error_dialog_root");
        int errorMsgId   = GgeeSession.getInstance().getResourceId(
        "R.id.ggee_error_message");
        
        View content = factory.inflate(layoutId, (ViewGroup)findViewById(rootId));
        TextView msgView = (TextView) content.findViewById(errorMsgId);
    
        // The log is sent before any branch, so auto-cancelled errors are logged too. Format is
        // "<serviceId>/<prefix><appId>/0x<code>", with prefix "stg_" for server type 2, "sb_"
        // for server type 1 and none otherwise. Example: service S, server type 1, app id Coins, code 255 gives
        // "S/sb_Coins/0xff". A negative code prints as eight hex digits, so -1 gives "ffffffff".
        logText = new StringBuffer();
        logText.append(ServiceManager.getInstance().getServiceId());
        
        int serverType = ServerConfig.getInstance().getServerType();
        logText.append("/");
        if (serverType == 2) {
            logText.append("stg_");
        }
        else if (serverType == 1) {
            logText.append("sb_");
        }
        logText.append(getAppId());
        
        logText.append("/");
        logText.append("0x");
        logText.append(Integer.toHexString(ErrorHandler.getErrorCode()));
        
        // send log..
        PurchaseTracker.sendLog("purchase:error", logText.toString());
    
        CharSequence msg = "";
        boolean isContact = true;  // default(mail button)
        boolean isTerms = false;
    
        // The Google message takes the payment error URL as a format argument and is rendered as
        // HTML. LinkMovementMethod makes its links clickable inside the dialog.
        if (PurchaseGoogleUtil.isGoogleError(errorCode)) {
            isTerms = false;
            int errorMsgFetchRetryId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_google");

            // This grey colour is overwritten with black later on the service id 3 and 11 path.
            msgView.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
            msgView.setMovementMethod(LinkMovementMethod.getInstance());

            String url = ServerConfig.getInstance().getPaymentErrorUrl();
            DebugLog.debug("createErrorDialog() PaymentErrorUrl:" + url);    
            
            Spanned urlMsg = Html.fromHtml(getString(errorMsgFetchRetryId, url));
            msg = urlMsg;
            
            isContact = true;
            
        }
        // Amazon purchase request failed: cancel without a dialog
        else if (2141192193 == errorCode ||
                2141192194 == errorCode ||
                2141192197 == errorCode ||
                2141192199 == errorCode ||
                2141192200 == errorCode ||
                2141192201 == errorCode) {
            
                // The screen finishes with result 1 (Activity.RESULT_FIRST_USER). The dialog id is
                // removed and mCurrentDialogId goes back to -1, so a later error can still show a
                // dialog. Returning null means no dialog is shown.
                DebugLog.debug("createErrorDialog() : Amazon PurchaseRequestStatus FAILED");
                finishWithCode(1);
                removeDialog(mCurrentDialogId);
                mCurrentDialogId = -1;
                return null;
        }
        else {
            // The last two digits pick the message, and the hundreds digit picks the OK behaviour
            // below. For example, 1102 and 1202 both show the login error, but only 1202 returns
            // the launching intent. An id of 1000 or more that is not listed leaves the message
            // empty and sets no OK listener.
            switch (dialogId) {
            case 1000:
            case 1100:
            case 1200:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_comm_error");
                msg = getString(messageId);
                isTerms = false;
                isContact = true;
                break;
            }
            case 1001:
            case 1101:
            case 1201:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_conn_error");
                msg = getString(messageId);
                isTerms = false;
                isContact = false;
                break;
            }
            case 1002:
            case 1102:
            case 1202:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_login_error");
                msg = getString(messageId, getString(GgeeSession.getInstance().getResourceId("R.string.ggee_service_name")));
                isTerms = false;
                isContact = true;
                break;
            }
            case 1003:
            case 1103:
            case 1203:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_in_app_billing_time_out");
                msg = getString(messageId);
                isTerms = false;
                isContact = true;
                break;
            }
            case 1004:
            case 1104:
            case 1204:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_purchase_limit_exceeded");
                msg = getString(messageId);
                isTerms = false;
                isContact = true;
                break;
            }
            case 1005:
            case 1105:
            case 1205:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_purchase_gcoin_limit_exceeded");
                msg = getString(messageId);
                isTerms = true;
                isContact = false;
                break;
            }
            case 1006:
            case 1106:
            case 1206:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_other_error");
                
                msg = getString(messageId, getString(GgeeSession.getInstance().getResourceId("R.string.ggee_service_name")));
                
                isTerms = false;
                isContact = true;
                break;
            }
            case 1207:
            {
                int messageId   = GgeeSession.getInstance().getResourceId("R.string.ggee_error_dialog_msg_coming_soon");
                msg = getString(messageId);
    
                isTerms = false;
                isContact = false;
                break;
            }
            default:
                break;
            }
        }
        
        // show error message
        TextView errorMsgView = (TextView) content.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_error_message"));
        errorMsgView.setText(msg);
        msgView.setText(msg);
    
        // show error code
        if ((1207 != dialogId) &&
            (2141192197 != errorCode)) {
            TextView errorCodeView = (TextView) content.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_error_code"));
            String errorCodeStr = String.format(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_error_code")),
                                                Integer.toHexString(ErrorHandler.getErrorCode()));
            errorCodeView.setText(errorCodeStr);
        }
        
        // click listener
        Button okBtn =  (Button) content.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_ok_button"));
        // Ids 10xx and 11xx finish with RESULT_CANCELED and no data. Ids 12xx finish with
        // RESULT_CANCELED and hand back the intent that started this screen.
        switch (dialogId) {
        case 1000:
        case 1001:
        case 1002:
        case 1003:
        case 1004:
        case 1005:
        case 1006:
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithCode(Activity.RESULT_CANCELED);
                }
            });
            break;
        case 1100:
        case 1101:
        case 1102:
        case 1103:
        case 1104:
        case 1105:
        case 1106:
            okBtn.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    finishWithCode(Activity.RESULT_CANCELED);
                }
            });
            break;
        case 1200:
        case 1201:
        case 1202:
        case 1203:
        case 1204:
        case 1205:
        case 1206:
        case 1207:
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithCodeAndData(Activity.RESULT_CANCELED, getIntent());
                }
            });
            break;
        default:
            break;
        }
        
        // The contact button wins over terms when both flags are set. The mail body is built at
        // click time, so it holds the payment id and error code that are current then.
        if (isContact == true) {
            
            Button mailBtn = (Button) content.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_contact_button"));
            mailBtn.setVisibility(View.VISIBLE);
            
            mailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
    
                    String body = "\n\n\n" + getString(GgeeSession.getInstance().getResourceId(
                    "R.string.ggee_support_mail_do_not_delete_this_section")) + "\n";
    
                    body += getString(GgeeSession.getInstance().getResourceId(
                    "R.string.ggee_support_mail_payment_id"), mPaymentId) + "\n";
    
                    int errorCode = ErrorHandler.getErrorCode();
                    body += getString(GgeeSession.getInstance().getResourceId(
                    "R.string.ggee_support_mail_error_code"), Integer.toHexString(errorCode));
                    
                    String emailStr = ServerConfig.getInstance().getSupportEmailAddress();
                    Uri uri = Uri.parse("mailto:" + emailStr);

                    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getAppId());
                    intent.putExtra(Intent.EXTRA_TEXT,    body);
                    // If no app can handle the mailto intent, the exception is swallowed and the
                    // dialog stays open.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
                    try {
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        /* nop */
                    }
                }
            });
        }
        else if (isTerms == true) {
            // The contact button is reused: it is relabelled and opens the terms screen with
            // isLimit set.
            Button termsBtn = (Button) content.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_contact_button"));
    
            termsBtn.setVisibility(View.VISIBLE);
            termsBtn.setText(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_button_terms")));
            termsBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openTermsActivity(true);
                }
            });
        }
        
        int serviceId = getServiceId();
        final int TYPE_AMAZON_V1 = 3;
        // Service ids 11 and 3 get a plain Dialog with a transparent window. The progress area
        // is hidden first, and the message and code text are forced to black.
        if (serviceId == 11 || serviceId == TYPE_AMAZON_V1) {
        
            // The progress area is looked up in the activity's own layout, not in the dialog
            // content. It is hidden only if it is visible now.
            ViewGroup progressBarView = (ViewGroup)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar_area"));
            if (progressBarView != null && progressBarView.getVisibility() == View.VISIBLE) {
                setChildrenVisibility(progressBarView, View.GONE);
                DebugLog.trace("createErrorDialog() : GONE Waiting ProgressBar");
            }
            
            msgView.setTextColor(getResources().getColor(android.R.color.black));
            TextView errorCodeView = (TextView) content.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_error_code"));
            errorCodeView.setTextColor(getResources().getColor(android.R.color.black));
            
            DebugLog.debug("create a transparent error dialog for amazon.");
    
            Dialog dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.setContentView(content);
            dialog.setOnKeyListener(mKeyListener);
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    
            return dialog;
        } else {
    
            DebugLog.debug("create a normal error dialog.");
            
            // Every other service id gets an AlertDialog that wraps the same content and has the
            // same cancel and key rules.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(content);
            builder.setCancelable(false);
            builder.setOnKeyListener(mKeyListener);
            return builder.create();
        }
    }

    /**
     * Returns true when open succeeds. A missing asset or any other failure throws and gives
     * false.
     */
    protected boolean assetExists(AssetManager assetManager, String path) {

        boolean ret = false;
        
        try {
            InputStream is = assetManager.open(path);
            
            if (is != null) {                
                ret = true;
            }
        }
        catch (Exception e) {
            ret = false;
        }
        
        return ret;
    }

    /**
     * The search runs assets, then files on disk, then ImageDataLoader, and the first match wins.
     * Within each stage the extensions are tried in the order png, PNG, jpg, JPG, jpeg, JPEG.
     * Assets are checked under the resolved path, but the unresolved path is returned. For
     * example, base "/img/" and name "coin" give "/img/coin.png" when that asset exists. If
     * nothing is found, the result is an empty string.
     */
    protected String findImageFile(String fileName) {

        String ret = "";

        String filePath = getFilePathBase() + fileName;
        DebugLog.debug("filePathBase:" + filePath);
        
        String normalizedFileName =  AssetPathResolver.resolve(filePath);

        // A null result from the resolver skips the asset stage entirely.
        if (normalizedFileName != null) {
            String tempFilePath =  AssetPathResolver.resolve(filePath);
            
            AssetManager mgr = getResources().getAssets();

            if (assetExists(mgr, tempFilePath + ".png") == true) {
                return filePath + ".png";
            }
            if (assetExists(mgr, tempFilePath + ".PNG") == true) {
                return filePath + ".PNG";
            }
            if (assetExists(mgr, tempFilePath + ".jpg") == true) {
                return filePath + ".jpg";
            }
            if (assetExists(mgr, tempFilePath + ".JPG") == true) {
                return filePath + ".JPG";
            }
            if (assetExists(mgr, tempFilePath + ".jpeg") == true) {
                return filePath + ".jpeg";
            }
            if (assetExists(mgr, tempFilePath + ".JPEG") == true) {
                return filePath + ".JPEG";
            }
        }
        
        if (new File(filePath + ".png").exists() == true) {
            ret = filePath + ".png";
        }
        else if (new File(filePath + ".PNG").exists() == true) {
            ret = filePath + ".PNG";
        }
        else if (new File(filePath + ".jpg").exists() == true) {
            ret = filePath + ".jpg";
        }
        else if (new File(filePath + ".JPG").exists() == true) {
            ret = filePath + ".JPG";
        }
        else if (new File(filePath + ".jpeg").exists() == true) {
            ret = filePath + ".jpeg";
        }
        else if (new File(filePath + ".JPEG").exists() == true) {
            ret = filePath + ".JPEG";
        }
        
        // ImageDataLoader is asked only when no file matched on disk.
        if (ret.length() == 0) {

            if (ImageDataLoader.hasImage(new File(filePath + ".png").getPath()) == true) {
                ret = filePath + ".png";
            }
            else if (ImageDataLoader.hasImage(new File(filePath + ".PNG").getPath()) == true) {
                ret = filePath + ".PNG";
            }
            else if (ImageDataLoader.hasImage(new File(filePath + ".jpg").getPath()) == true) {
                ret = filePath + ".jpg";
            }
            else if (ImageDataLoader.hasImage(new File(filePath + ".JPG").getPath()) == true) {
                ret = filePath + ".JPG";
            }
            else if (ImageDataLoader.hasImage(new File(filePath + ".jpeg").getPath()) == true) {
                ret = filePath + ".jpeg";
            }
            else if (ImageDataLoader.hasImage(new File(filePath + ".JPEG").getPath()) == true) {
                ret = filePath + ".JPEG";
            }
        }
        
        return ret;
    }
    
    protected void setResultPending(boolean isPending) {
        mResultPending = isPending;
    }

    protected boolean isResultPending() {
        return mResultPending;
    }

    /**
     * The requested orientation is applied only when the activity's declared orientation is
     * SCREEN_ORIENTATION_BEHIND. If the lookup throws, the orientation is still applied.
     */
    protected void setScreenOrientation(boolean isPortrait) {
        DebugLog.trace("setScreenOrientation() isPortrait:" + isPortrait);
        try {
            ActivityInfo actInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
            if (actInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
                DebugLog.trace("not SCREEN_ORIENTATION_BEHIND return");
                return;
            }
        } catch (Exception e) {/* nop */}

        if (isPortrait == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
        
    protected void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
        PurchaseController.markSucceeded(paymentId);
    }
    
    protected String getPaymentId() {
        return mPaymentId;
    }
    
    /**
     * Request code 0. The static orientation is passed on, so the terms screen matches this one.
     */
    protected void openTermsActivity(boolean isLimit) {
        Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
        intent.putExtra("isOrientationPortrait", isPortrait());
        if (isLimit == true) {
            intent.putExtra("isLimit", true);
        }
        startActivityForResult(intent, 0);
    }
    
    protected boolean isPortrait() {
        return mOrientationPortrait;
    }
    
    protected boolean isActivityFinished() {
        boolean isFinished = isFinishing();        
        DebugLog.debug(this.getClass().getSimpleName() + " isActivityFinished() isFinished:" + isFinished);
        return isFinished;
    }

    protected void fadeIn(View view) {
       if (view != null) {
           final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                                                     GgeeSession.getInstance().getResourceId("R.anim.ggee_fade_in"));
           view.startAnimation(fadeIn);
       }
    }

    protected void fadeOut(View view) {
        if (view != null) {
            final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
            GgeeSession.getInstance().getResourceId("R.anim.ggee_fade_out"));
            view.startAnimation(fadeOut);
        }
    }
    
    /**
     * resetPurchase marks the purchase canceled in PurchaseController, and releasePurchase marks
     * it unknown.
     */
    protected void resetPurchase() {
        PurchaseController.markCanceled();
    }

    protected void releasePurchase() {
        PurchaseController.markUnknown();
    }
    
    /**
     * The error code must be recorded before showDialog, because createErrorDialog reads it from
     * ErrorHandler. Mapping: access token error shows 1202, no network shows 1001 (no contact
     * button), and parameter, JSON and other errors show 1206. Any other result records the code
     * but shows nothing.
     */
    protected void handleWebApiError(WebApiRequestType requestType, ApiResultCodes resultCode) {
        
        DebugLog.trace("webApiCommonErrorHandling() requestType:" + requestType + " resultCode:" + resultCode);
        
        ErrorHandler.setErrorCode(ErrorHandler.toErrorCode(requestType, resultCode));

        switch (resultCode) {
        case ACCESS_TOKEN_ERROR:
            showDialog(1202);
            break;
        case NETWORK_NOT_CONNECTED:
            showDialog(1001);
            break;
        case PARAMETER_ERROR:
        case JSON_ERROR_OTHERS:
        case OTHER_ERROR:
            showDialog(1206);
            break;
        default:
            break;
        }
    }
    
    /**
     * Shows the error of a failed purchase API request: an error answer of the server shows 1202
     * for a refused access token (401), 1200 for other HTTP errors and 1206 for an "ng" answer;
     * other outcomes go to handleWebApiError.
     */
    void handleApiError(ApiResult result) {
        DebugLog.debug("handleApiError() " + result.getRequestType() + " " + result.getResultCode());
        switch (result.getResultCode()) {
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            ErrorHandler.setErrorCode(ErrorHandler.httpError(result.getRequestType(), result.getHttpStatusCode()));
            showDialog(result.getHttpStatusCode() == 401 ? 1202 : 1200);
            break;
        case JSON_RESULT_ERROR:
            // getErrorCode may yield null, and jsonError receives it as is.
            ErrorHandler.setErrorCode(ErrorHandler.jsonError(result.getRequestType(), getErrorCode(result)));
            showDialog(1206);
            break;
        default:
            handleWebApiError(result.getRequestType(), result.getResultCode());
            break;
        }
    }

    /**
     * The error code of an "ng" answer, or null without one.
     */
    static String getErrorCode(ApiResult result) {
        // A JSONException from getCode becomes null instead of propagating.
        try {
            return result.getCode();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Unlike setPaymentId, this does not mark the purchase as succeeded. It hands the id and the
     * application context to PurchaseController.
     */
    protected void setPaymentIdWithContext(String paymentId) {
        mPaymentId = paymentId;
        PurchaseController.setPaymentId(getApplicationContext(), paymentId);
    }
    
    protected void setItemCode(String itemCode) {
        PurchaseController.setItemCode(itemCode);
    }

}
