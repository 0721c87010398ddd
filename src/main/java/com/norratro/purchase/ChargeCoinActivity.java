/*
 * Runs the coin purchase screen. It checks the launch intent, then shows either the item being
 * bought or a coin-only layout, and lets the user pick a settlement method and a coin quantity
 * through dialogs. Pressing buy hands the choice to one of three purchase activities and relays
 * their result back to the caller. The selection lives in shared fields: settlementType and
 * optionIndex pick the method, and coinId and coinQuantity pick the coin option. initViews calls
 * setupOptions before setupCoinOptions so the coin list starts from the first method.
 * chargeOptions and coinOptions must be filled and non-empty before initViews runs.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.config.ServiceManager;
import com.norratro.model.CoinOption;
import com.norratro.model.SettlementOption;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ImageDataLoader;
import com.norratro.utils.service.PurchaseTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * コイン購入アクティビティ
 */
public class ChargeCoinActivity extends PurchaseActivityBase implements View.OnClickListener {
    /** 決済方法リスト */
    ArrayList<SettlementOption> chargeOptions;
    /** コイン選択肢 */
    ArrayList<ArrayList<CoinOption>> coinOptions;
    /** 決済方法選択ボタン */
    Button optionsButton;
    /** コイン数選択ボタン */
    Button coinQuantityButton;
    /** 戻るボタン */
    private Button returnButton;
    /** 購入ボタン */
    private Button buyButton;
    /** 約款表示リンク */
    private TextView termsView;
    /** チャージ説明メッセージ */
    private TextView chargeMessageView;
    /** アイテムコード */
    String itemCode;
    /** アイテム名 */
    private String itemName;
    /** アイテム詳細 */
    private String itemDetail;
    /** コイン所持数 */
    String coinBalance;
    /** コインID */
    int coinId;
    /** 決済方式ID */
    String settlementType;
    /** 選択された決済方法のインデックス */
    int optionIndex;
    /** 決済方法アダプタ */
    ArrayAdapter<String> optionAdapter;
    /** コイン数変更アダプタ */
    private ArrayAdapter<String> quantityAdapter;
    /** アイテムのコイン価格 */
    private String itemCoinQuantity;
    /** 選択したオプションのコイン数 */
    String coinQuantity;
    /** アイテムID */
    private int itemId;
    /** アイテム画像 */
    private LinkedList<ImageView> itemImages = new LinkedList<ImageView>();
    /** ハンドラー */
    android.os.Handler handler = new android.os.Handler();
    /** コイン購入のみ */
    private boolean chargeCoinOnly = false;

    /**
     * intentから引数復元を行う。
     * {@link #onCreate(Bundle)}中に呼ばれる。
     */
    private boolean extractData(final Intent intent) {
        // Returns false at the first missing required value, since success only becomes true at
        // the end. itemCode and appId are always required. When the result is pending, the access
        // token and service ID are required too. When the activity was opened from
        // ItemInfoActivity, itemName is required. itemDetail, coinBalance, the coin-only flag,
        // itemCoinQuantity and itemId are optional.
        boolean success = false;

        /*
         * アプリ外からの起動の場合
         * アクセストークン
         * サービスID
         */
        if (isResultPending()) {
            // Both are required here, and a missing service ID reads as -1.
            setAccessToken(intent.getStringExtra("accessToken")); // アクセストークン
            setServiceId(intent.getIntExtra("serviceId", -1)); // サービスID
            // Fails on a null or empty token, or on a service ID of -1, which is the default used
            // when the extra is missing.
            if (null == getAccessToken() || 0 == getAccessToken().length() || -1 == getServiceId()) {
                DebugLog.warn("Some extracted data is empty.");
                return success;
            }
        }

        /* * アイテムコード */
        itemCode = intent.getStringExtra("itemCode");
        if (null == itemCode || 0 == itemCode.length()) {
            DebugLog.debug("extractData() itemCode is empty.");
            return success;
        }

        /*
         * ggeeアプリからの起動の場合
         * アイテム名
         * アイテム詳細
         * コイン所持数
         */
        itemName = intent.getStringExtra("itemName");
        // The item name is needed only when the result is not pending, which onCreate sets when
        // the caller is ItemInfoActivity, because only then is the item frame filled.
        if (!isResultPending()) {
            if (null == itemName || 0 == itemName.length()) {
                DebugLog.debug("extractData() itemName is empty.");
                return success;
            }
        }
        setAppId(intent.getStringExtra("appId")); // アプリID
        if (null == getAppId() || 0 == getAppId().length()) {
            DebugLog.warn("Extracted app id is empty.");
            return success;
        }
        itemDetail = intent.getStringExtra("itemDetail");
        coinBalance = intent.getStringExtra("coinBalance");

        // This key is read here and written into every purchase intent with the same spelling, so
        // callers must use it exactly as spelled.
        chargeCoinOnly = intent.getBooleanExtra("isChaegeCoinOnly", false);
        DebugLog.debug("extractData() mIsChargeCoinOnly:" + chargeCoinOnly);

        // アイテムコスト
        itemCoinQuantity = intent.getStringExtra("itemCoinQuantity");
        DebugLog.debug("extractData() mItemCoinQuantity:" + itemCoinQuantity);
        // アイテムID
        itemId = intent.getIntExtra("itemId", -1);
        DebugLog.debug("extractData() mItemId:" + itemId);

        success = true;

        return success;
    }

    /**
     * アイテムアイコン取得
     */
    private void loadItemImage() {
        // With no image path, the real image view is hidden and the placeholder is shown.
        // Otherwise three sources are tried in order: an asset resolved from the path, then bytes
        // from ImageDataLoader, then a plain file decode. The first bitmap that decodes wins.
        String imageFilePath = findImageFile(itemCode);

        /* リソースからアイテムアイコン取得 */
        if (imageFilePath == null || imageFilePath.length() == 0) {
            findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image")).
            setVisibility(View.GONE);
            findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy")).
            setVisibility(View.VISIBLE);
        } else {

            // The view is recorded before any decoding so that onDestroy can later recycle
            // whatever bitmap it ends up holding.
            itemImages.add((ImageView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image")));

            Bitmap bitmap = null;

            String assetPath = AssetPathResolver.resolve(imageFilePath);
            if (null != assetPath) {
                AssetManager assetManager = getResources().getAssets();
                try {
                    // An IOException is only printed, and the null bitmap then lets the next
                    // source be tried.
                    InputStream is = assetManager.open(assetPath);
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Fallback: byte data loaded for the same path, used only when the asset route
            // produced nothing.
            if (null == bitmap) {
                final byte[] imageData = ImageDataLoader.load(imageFilePath);
                if (null != imageData) {
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                }
            }

            // Last fallback: the path is treated as a file on the device.
            if (null == bitmap) {
                bitmap = BitmapFactory.decodeFile(imageFilePath);
            }

            // The placeholder and the real image are mutually exclusive; exactly one of them stays
            // visible.
            if (null != bitmap) {
                itemImages.getLast().setImageBitmap(bitmap);
                findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy")).
                setVisibility(View.GONE);
            } else {
                itemImages.getLast().setVisibility(View.GONE);
                findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy")).
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 決済方法選択肢セットアップ
     */
    private void setupOptions() {
        // Adapter entries are added in chargeOptions order, so an adapter position equals a
        // chargeOptions index, which the method dialog's listener relies on. At least one option
        // is required, because getItem(0) and get(0) run unguarded.
        optionAdapter = new ArrayAdapter<String>(this, GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_charge_list_item"));
        for (SettlementOption option : chargeOptions) {
            optionAdapter.add(option.getName());
        }
        optionsButton = (Button)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_purchase_options"));
        String btnName = optionAdapter.getItem(0);
        optionsButton.setText(btnName);
        optionsButton.setOnClickListener(this);

        // The default is the first method. optionIndex is reset to 0 so that the setupCoinOptions
        // call that follows in initViews reads the first method's coin list.
        settlementType = chargeOptions.get(0).getSettlementType();
        optionIndex = 0;
        // The method chooser layout is made visible only when there are two or more methods; with
        // a single one it keeps its layout default.
        if (optionAdapter.getCount() > 1) {
            LinearLayout optionsLayout = (LinearLayout)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_purchase_options_layout"));
            optionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * View要素有効・無効化
     * @param enabled true 利用可能/false 利用不可
     */
    private void setClickableViewsEnabled(final boolean enabled) {
        // The null checks let this run before initViews has bound every view.
        DebugLog.debug("clickableViewsSetEnabled() enabled:" + enabled);
        if (null != optionsButton) {
            optionsButton.setEnabled(enabled);
        }
        if (null != coinQuantityButton) {
            coinQuantityButton.setEnabled(enabled);
        }
        if (null != returnButton) {
            returnButton.setEnabled(enabled);
        }
        if (null != buyButton) {
            buyButton.setEnabled(enabled);
        }
        if (null != termsView) {
            termsView.setEnabled(enabled);
        }
    }

    /**
     * コイン数選択肢セットアップ
     */
    final void setupCoinOptions() {
        // Replacing the adapter makes any cached coin dialog stale, so the method dialog's
        // listener removes dialog 1 after calling this. That way the next showDialog(1) rebuilds
        // the dialog with the new list.
        quantityAdapter = new ArrayAdapter<String>(this, GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_charge_list_item"));
        // This requires the chosen method's coin list to hold at least one entry. The coin ID and
        // quantity are reset to its first option every time this runs.
        for (CoinOption option : coinOptions.get(optionIndex)) {
            quantityAdapter.add(option.getQuantityText());
        }
        coinQuantityButton = (Button)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_coin_quantity"));
        // The button shows the first option's quantity text, matching the coinId and coinQuantity
        // reset below.
        String btnName = coinOptions.get(optionIndex).get(0).getQuantityText();
        coinQuantityButton.setText(btnName);
        coinQuantityButton.setOnClickListener(this);

        coinId = coinOptions.get(optionIndex).get(0).getCoinId();
        coinQuantity = coinOptions.get(optionIndex).get(0).getQuantityText();
    }

    /**
     * IABv3購入用アクティビティ起動
     */
    private void startInAppBillingActivity() {

        DebugLog.debug("startInAppBillingActivity()");

        // Carries the current selection (coinId, settlementType, coinQuantity) plus credentials
        // and item data to the in-app billing screen.
        Intent intent = new Intent(getApplicationContext(), InAppBillingV3Activity.class);
        intent.putExtra("coinId", coinId);//選択されたコインID
        intent.putExtra("accessToken", getAccessToken());//アクセストークン
        intent.putExtra("serviceId", getServiceId());//サービスID
        intent.putExtra("itemCode", itemCode);
        intent.putExtra("settlementType", settlementType);//決済種類ID
        intent.putExtra("isChaegeCoinOnly", chargeCoinOnly);
        intent.putExtra("itemCoinQuantity", itemCoinQuantity);
        intent.putExtra("coinQuantity", coinQuantity);//選択したコイン数
        intent.putExtra("isOrientationPortrait", isPortrait());//画面表示向き
        intent.putExtra("itemId", itemId);

        // The main layout is faded out while the child runs. onActivityResult fades it back in on
        // cancel or error. All three launchers use request code 0, and results are told apart only
        // by result code.
        fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
        startActivityForResult(intent, 0);
    }

    /**
     * Amazon購入用アクティビティ起動
     */
    private void startAmazonPurchaseActivity() {

        DebugLog.debug("startAmazonPurchaseActivity()");

        Intent intent = new Intent();
        // The target is named by a string, so this class needs no compile-time reference to it.
        // This is the only launcher that also passes appId.
        intent.setClassName(getApplicationContext(), "com.norratro.purchase.AmazonPurchaseActivity");

        intent.putExtra("coinId", coinId); //選択されたコインID
        intent.putExtra("accessToken", getAccessToken());//アクセストークン
        intent.putExtra("serviceId", getServiceId());//サービスID
        intent.putExtra("appId", getAppId());//アプリID
        intent.putExtra("itemCode", itemCode);
        intent.putExtra("settlementType", settlementType);//決済種類ID
        intent.putExtra("isChaegeCoinOnly", chargeCoinOnly);
        intent.putExtra("itemCoinQuantity", itemCoinQuantity);
        intent.putExtra("coinQuantity", coinQuantity);//選択したコイン数
        intent.putExtra("isOrientationPortrait", isPortrait());//画面表示向き
        intent.putExtra("itemId", itemId);

        fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
        startActivityForResult(intent, 0);
    }

    /**
     * Web購入用アクティビティ起動
     */
    private void startWebPurchaseActivity() {

        DebugLog.debug("startWebPurchaseActivity()");

        // Used for every settlement type other than "8" and "D", including a null type.
        Intent intent = new Intent(getApplicationContext(), WebPurchaseActivity.class);

        intent.putExtra("coinId", coinId); //選択されたコインID
        intent.putExtra("accessToken", getAccessToken());//アクセストークン
        intent.putExtra("settlementType", settlementType);//決済種類ID
        intent.putExtra("serviceId", getServiceId());//サービスID
        intent.putExtra("itemCode", itemCode);
        intent.putExtra("isChaegeCoinOnly", chargeCoinOnly);
        intent.putExtra("itemCoinQuantity", itemCoinQuantity);
        intent.putExtra("coinQuantity", coinQuantity); //選択したコイン数
        intent.putExtra("isOrientationPortrait", isPortrait());//画面表示向き
        intent.putExtra("itemId", itemId);

        fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
        startActivityForResult(intent, 0);
    }

    @Override
    public String getPagePath() {
        // The fixed page path this screen reports for itself.
        return "purchase/chargecoin";
    }

    @SuppressWarnings("deprecation")
    protected void initViews() {
        // The layout resource is chosen by orientation. Both layouts must contain the same view
        // IDs, because everything below looks them up by name.
        if (isPortrait()) {
            setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_purchase_options"));
        } else {
            setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_purchase_options_land"));
        }

        try {
            // Coin-only mode hides the item frame and shows the top and bottom coin-only panels.
            // Any exception while filling the item views is logged and swallowed, so the
            // settlement controls below are still set up.
            if (chargeCoinOnly) {
                LinearLayout itemFrame = (LinearLayout)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_frame"));
                itemFrame.setVisibility(View.GONE);
                findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_charge_coin_only_top")).setVisibility(View.VISIBLE);
                findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_charge_coin_only_bottom")).setVisibility(View.VISIBLE);
            } else {
                loadItemImage();
                TextView itemNameView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_name"));
                itemNameView.setText(itemName);
                TextView itemDetailView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_detail"));
                itemDetailView.setText(itemDetail);
                TextView itemCoinQuantityView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_coin_quantity"));
                // The price and balance strings are format resources filled with the raw strings
                // from the intent, so a missing extra is formatted as "null".
                itemCoinQuantityView.setText(String.format(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_item_price")), itemCoinQuantity));
                TextView userCoins = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_balance"));
                userCoins.setText(String.format(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_balance")), coinBalance));
            }
        } catch (Exception ex) {
            DebugLog.error("add item data error", ex);
        }

        // The order is required: setupOptions sets optionIndex to 0 before setupCoinOptions
        // indexes coinOptions with it.
        setupOptions();
        setupCoinOptions();

        TextView termsTopMessageView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_charge_message_04"));

        // The terms heading only applies to item purchases, so it is hidden in coin-only mode.
        if(chargeCoinOnly){
            termsTopMessageView.setVisibility(View.GONE);
        }

        returnButton = (Button)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_return"));
        returnButton.setOnClickListener(this);

        buyButton = (Button)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_buy"));
        buyButton.setOnClickListener(this);

        chargeMessageView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_charge_message_05"));
        chargeMessageView.setOnClickListener(this);

        //Google Play で、日本語で選択された場合
        if(ServiceManager.getInstance().getMarketName().equals("Google Play")){
            buyButton.setText(GgeeSession.getInstance().getResourceId("R.string.ggee_purchase_go_googleplay"));
            if(getServiceId() != 1 || !this.getResources().getConfiguration().locale.getLanguage().equals("ja")){
                chargeMessageView.setVisibility(View.GONE);
            }
        }else{
            chargeMessageView.setVisibility(View.GONE);
        }

        termsView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_terms"));
        termsView.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome is chosen by result code. On RESULT_OK, the settlement type and the child's
        // new balance are returned to this screen's caller. On cancel, the screen is restored.
        // Code 1 is passed straight through, and any other code shows dialog 1206.
        DebugLog.debug("onActivityResult() resultCode:" + resultCode);
        Intent returnIntent = null;
        switch (resultCode) {
            case Activity.RESULT_OK:
            /* 購入完了 */
            String balanceAfterPurchase = data.getStringExtra("coinBalance");
            returnIntent = new Intent();
            returnIntent.putExtra("settlementType", settlementType);
            returnIntent.putExtra("coinBalance", balanceAfterPurchase);

            finishWithCodeAndData(Activity.RESULT_OK, returnIntent);
            break;

        case Activity.RESULT_CANCELED:
            /* キャンセル */
            fadeIn(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
            PurchaseTracker.track("purchase_cancel");
            PurchaseController.getInstance().setListener(balanceListener);
            break;

        case 1:
            /* バックグラウンド */
            finishWithCode(1);
            break;

        default:
            /* エラー発生 */
            fadeIn(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
            // Dialog 1206 falls to the default branch of onCreateDialog, so it comes from the base
            // class's super.onCreateDialog.
            showDialog(1206);
            break;
        }
    }

    /**
     * BalanceListener
     */
    private BalanceListener balanceListener = new BalanceListener() {
        /**
         * 残高更新
         */
        @Override
        public void onBalanceChanged(final String balance) {
            // The callback may arrive on any thread, so the update is posted to handler. The
            // handler was created with the activity, which binds it to the main thread's looper.
            // The balance text is touched only if that view exists in the current layout, since
            // the wait layout may lack it, and the balance is non-null.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    coinBalance = balance;
                    TextView userpointsView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_balance"));
                    if (null != userpointsView && coinBalance != null) {
                        userpointsView.setText(String.format(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_balance")), coinBalance));
                    }
                }
            });
        }
    };

    /**
     * クリック処理
     * @param v ボタン要素
     */
    @Override
    public void onClick(final View v) {

        // Every clickable view is disabled first so that a second tap cannot start another action
        // while this one dispatches. The views are matched by identity against the bound fields.
        setClickableViewsEnabled(false);

        if (returnButton == v) {
            /* 戻るボタン */
            finish();
        } else if (buyButton == v) {

            /* 購入ボタン */
            PurchaseTracker.track("purchase_start");

            // Settlement type "8" goes to in-app billing and "D" to the Amazon screen; anything
            // else, such as "3" or null, goes to the web flow. The constant comes first, so a null
            // type does not throw.
            if ("8".equals(settlementType)) {
                startInAppBillingActivity();
            } else if("D".equals(settlementType)){
                startAmazonPurchaseActivity();
            } else {
                startWebPurchaseActivity();
            }
        } else if (termsView == v) {
            /* 約款表示リンク */
            fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
            openTermsActivity(false);
        } else if (chargeMessageView == v) {
            //説明ダイアログ表示
            showDialog(2);
        } else if (optionsButton == v) {
            // Dialog IDs 0, 1 and 2 map to the method, quantity and explanation cases in
            // onCreateDialog.
            showDialog(0);
        } else if (coinQuantityButton == v) {
            /* コイン数変更ボタン */
            showDialog(1);
        }

        // UIスレッドでクリック可能な要素を再度有効化する
        new Thread(new Runnable() {
            // The posted task runs as a later message on the UI thread, after the current click
            // handling and any launch or dialog it started have returned. For the return button it
            // still runs after finish() is called.
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setClickableViewsEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * 生成処理
     * @param savedInstanceState 保存インスタンス
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The screen is rejected when isValidLaunch fails, or when there is no calling activity.
        // getCallingActivity is non-null only when the screen was started for a result, and
        // results are delivered through finishWithCode.
        super.onCreate(savedInstanceState);

        if (ItemListActivity.alive) {
            setTheme(GgeeSession.getInstance().getResourceId("R.style.ggee_DialogStyleNoTranslucent"));
        }

        if (!isValidLaunch(savedInstanceState)) {
            DebugLog.debug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }
        
        ComponentName comp = getCallingActivity();
        DebugLog.debug("onCreate() getCallingActivity():" + comp);
        if (null == comp) {
            DebugLog.debug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }       
        
        // The result is pending for every caller except ItemInfoActivity. In that case the last
        // error is cleared, and extractData also demands the token and service ID.
        setResultPending(!ItemInfoActivity.class.getName().equals(comp.getClassName()));
        DebugLog.debug("onCreate() isDirectStarted():" + isResultPending());

        if (isResultPending()) {
            ErrorHandler.clear();
        }

        // The wait layout is shown first; initViews later replaces it with the options layout.
        setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_wait"));

        if (!extractData(getIntent())) {
            // Bad extras record the EXTRA_INVALD error and return result code 2 to the caller.
            ErrorHandler.setLastError(ErrorHandler.getErrorInfo(ErrorCode.EXTRA_INVALD));
            finishWithCode(2);
            return;
        }

        // The listener is registered before loading starts, so balance changes during loading are
        // captured; onDestroy clears it again.
        PurchaseController.getInstance().setListener(balanceListener);

        new ItemLoadTask(this).execute();
    }

    /**
     * ダイアログ生成
     * @param id ダイアログID
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        // When isActivityFinished returns true, null is returned and no dialog is built.
        if (isActivityFinished()) {
            dialog = null;
        } else {
            dialog = super.onCreateDialog(id);
            switch (id) {
            /* 購入先選択肢ダイアログ */
            case 0:
                // The method dialog always opens with the first row checked. Picking row 1, for
                // example, takes its settlement type from chargeOptions[1] and rebuilds the coin
                // choices from coinOptions[1], resetting coinId to that list's first entry. The
                // cached coin dialog is then removed so that it is rebuilt with the new adapter.
                AlertDialog.Builder purchaseDialogBuilder = new AlertDialog.Builder(this);
                purchaseDialogBuilder.setSingleChoiceItems(optionAdapter, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                settlementType = chargeOptions.get(which).getSettlementType();
                                optionIndex = which;
                                String btnName = optionAdapter.getItem(which);
                                optionsButton.setText(btnName);
                                setupCoinOptions();
                                dialog.dismiss();
                                try {
                                    removeDialog(1);
                                } catch (Exception ex) {
                                    DebugLog.error("removeDialog error", ex);
                                }
                            }
                        });
                purchaseDialogBuilder.setOnKeyListener(mKeyListener);
                dialog = purchaseDialogBuilder.create();
                break;

            /* コイン数選択肢ダイアログ */
            case 1:
                AlertDialog.Builder coinDialogBuilder = new AlertDialog.Builder(this);
                coinDialogBuilder.setSingleChoiceItems(quantityAdapter, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                // which indexes the current method's coin list, whose order
                                // matches quantityAdapter as built in setupCoinOptions.
                                coinId = coinOptions.get(optionIndex).get(which).getCoinId();
                                String btnName = coinOptions.get(optionIndex).get(which).getQuantityText();
                                coinQuantityButton.setText(btnName);
                                coinId = coinOptions.get(optionIndex).get(which).getCoinId();
                                coinQuantity = coinOptions.get(optionIndex).get(which).getQuantityText();
                                dialog.dismiss();
                            }
                        });
                coinDialogBuilder.setOnKeyListener(mKeyListener);
                dialog = coinDialogBuilder.create();
                break;

            /* 説明ダイアログ */
            case 2:
                // The explanation reuses the error dialog layout with charge message 06. Its OK
                // button dismisses the dialog without removing it, so later taps reuse the same
                // instance.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                View viewInDialog = inflater.inflate(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_error_dialog"),
                                                     (ViewGroup)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_purchase_error_dialog_root")));
                TextView tv = (TextView)viewInDialog.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_error_message"));
                tv.setText(GgeeSession.getInstance().getResourceId("R.string.ggee_charge_message_06"));
                Button okButton = (Button)viewInDialog.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_ok_button"));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissDialog(2);
                    }
                });
                builder.setView(viewInDialog);
                dialog = builder.create();
                break;

            // For any other ID the base class's dialog, possibly null, is returned unchanged.
            default:
                break;
            }
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the controller's listener stops balance callbacks from reaching this destroyed
        // activity.
        PurchaseController.getInstance().setListener(null);

        try {
            // Each recorded image view has its bitmap recycled and its drawable cleared. A view
            // whose drawable is not a BitmapDrawable, or is null, throws here; the catch logs that
            // and ends the loop.
            for (final ImageView imageView : itemImages) {
                if (null != imageView) {
                    final Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                    imageView.setImageDrawable(null);
                }
            }
        } catch (Exception ex) {
            DebugLog.error("onDestroy error", ex);
        }
    }

}
