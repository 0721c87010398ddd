/*
 * Shows the purchasable items with a balance line, a cancel button and a terms link. onCreate
 * checks the launch and its caller, shows a wait layout, reads the access token, icon directory,
 * service id and app id from the intent, and then starts a task that either fetches the item list
 * or parses JSON passed in the intent. initViews swaps in the portrait or landscape list built
 * from the items and balance fields, so items must be set before it runs. Tapping an item opens
 * ItemInfoActivity for a result, and a BalanceListener registered with PurchaseController keeps
 * the balance text current until onDestroy removes it.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.api.PurchaseItem;
import com.norratro.utils.android.DebugLog;

import java.util.ArrayList;

public class ItemListActivity extends PurchaseActivityBase
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so it is shared by every instance; set true at the start of onCreate and false in
     * onDestroy.
     */
    static boolean alive = false;

    ArrayList<PurchaseItem> items;
    String balance;

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity;
     * background threads and the balance listener use it to touch views.
     */
    Handler handler = new Handler();


    /**
     * Both views stay null until initViews runs, so a click handled before then must not
     * dereference them.
     */
    private void setClickableViewsEnabled(boolean enabled) {
        DebugLog.debug("clickableViewsSetEnabled() enabled:" + enabled);

        if (cancelButton != null) {
            cancelButton.setEnabled(enabled);
        }
        if (termsView != null) {
            termsView.setEnabled(enabled);
        }
    }

    private Button cancelButton;
    private TextView termsView;

    /**
     * Fades the root view out before launching; the default branch of onActivityResult fades it
     * back in when the detail screen returns without a handled code.
     */
    private void openItemInfo(String itemCode) {

        fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));

        Intent intent = new Intent(getApplicationContext(), ItemInfoActivity.class);
        intent.putExtra("itemCode", itemCode);
        intent.putExtra("appId", getAppId());
        intent.putExtra("isOrientationPortrait", isPortrait());
        startActivityForResult(intent, 0);
    }

    protected void initViews() {

        // Both layouts must define the same view ids, because the lookups below do not depend on
        // orientation.
        if (isPortrait()) {
            setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_list"));
        }
        else {
            setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_list_land"));
        }

        // ファイルパスの用意
        ArrayList<String> filePathList = new ArrayList<String>();
        // Paths are added in item order, so index n of filePathList belongs to index n of items in
        // the adapter.
        for (PurchaseItem item : items) {
            filePathList.add(findImageFile(item.getItemCode()));
        }

        // リスト
        final ListView list = (ListView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_list_view"));
        PurchaseItemAdapter adapter = new PurchaseItemAdapter(this, items, filePathList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // 残高
        TextView tv = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_balance"));
        tv.setText(String.format(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_balance")), balance));

        // キャンセルボタン
        cancelButton = (Button)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_cancel_button"));
        cancelButton.setOnClickListener(this);

        // 規約
        termsView = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_terms"));
        termsView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches on resultCode and ignores requestCode: RESULT_OK (-1) and 1 both close this
        // screen, 2 shows dialog 1206, and anything else, including RESULT_CANCELED (0), restores
        // the faded view.
        switch (resultCode) {
        case Activity.RESULT_OK:
            finish();
            break;
        case 1:
            finish();
            break;
        case 2:
            showDialog(1206);
            break;
        default:
            //キャンセルの場合
            fadeIn(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
            break;
        }
    }
    
    @Override
    public void onClick(View v) {

        // 各ボタンのオプションメニューを無効化（画面遷移 OR 少し待つ）
        setClickableViewsEnabled(false);
        
        // A view that matches neither branch only gets the temporary disable and re-enable below.
        if (v == cancelButton) {
            // キャンセルボタン
            finish();
        }
        else if (v == termsView) {
            // 規約
            fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));
            openTermsActivity(false);
        }

        // 各ボタンのオプションメニューを少し待ち、無効化を解除
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupted sleep is ignored, so the re-enable is posted in every case,
                    // even after finish().
                    Thread.sleep(250);
                } catch(Exception e) {}
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setClickableViewsEnabled(true);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the validity checks, so a launch that finishes early still reads as alive
        // until onDestroy.
        alive = true;

        super.onCreate(savedInstanceState);

        // 例外処理 : フィールド読み込み
        if (! isValidLaunch(savedInstanceState)) {
            DebugLog.debug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }

        // 例外処理 : 呼び出し元のアクティビティの取得
        ComponentName caller = getCallingActivity();
        DebugLog.debug("onCreate() getCallingActivity():" + caller);
        // A null caller means the activity was not started with startActivityForResult, so there
        // is nowhere to return a result.
        if (caller == null) {
            DebugLog.debug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }

        // View
        setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_wait"));

        // エラーハンドリングの準備
        ErrorHandler.prepare();

        // There is no return after finish(), so the balance listener is still registered;
        // onDestroy clears it again.
        if (!loadFromIntent(getIntent())) {
            ErrorHandler.setError(ErrorHandler.createError(PurchaseError.ARGUMENT_ERROR));
            finish();
        }

        // BalanceListener を登録する
        PurchaseController.getInstance().setListener(balanceListener);
    }

    @Override
    public void onDestroy() {
        DebugLog.debug("onDestroy()");
        super.onDestroy();
        // BalanceListener を除去
        PurchaseController.getInstance().setListener(null);
        alive = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list is disabled along with the buttons, and both come back 250 ms later, which
        // keeps a double tap from opening two detail screens.
        final ListView listView = (ListView)parent;

        // 各ボタンのオプションメニューを無効化（画面遷移 OR 少し待つ）
        setClickableViewsEnabled(false);
        
        // リストのクリックを無効化
        listView.setEnabled(false);

        // ItemInfoActivity に遷移
        openItemInfo(((PurchaseItem)listView.getItemAtPosition(position)).getItemCode());

        // 各ボタンのオプションメニューを少し待ち、無効化を解除
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(250);
                } catch(Exception e) {}
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setClickableViewsEnabled(true);
                        listView.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * onBalanceChanged may be called off the main thread, so both the field and the text are
     * updated inside a posted Runnable.
     */
    private BalanceListener balanceListener = new BalanceListener() {
        @Override
        public void onBalanceChanged(final String ggeePoint) {
            handler.post(new Runnable() {                        
                public void run() {
                    balance = ggeePoint;
                    TextView tv = (TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_balance"));
                    tv.setText(String.format(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_balance")), balance));
                }
            });
        }
    };
    
    /**
     * Returns true only when the token, icon directory and app id are non-empty, serviceId is not
     * -1, and either no itemListJson extra exists (fetch) or it is non-empty (parse). For example,
     * a missing serviceId falls back to -1 and gives false.
     */
    private boolean loadFromIntent(Intent intent) {

        boolean ret;

        ret = false;

        if (intent == null) {
            DebugLog.warn("getIntent() is null");
            return ret;
        }

        // 読み込み
        setAccessToken(intent.getStringExtra("accessToken"));
        setFilePathBase(intent.getStringExtra("iconDir"));
        setServiceId(intent.getIntExtra("serviceId", -1));
        setAppId(intent.getStringExtra("appId"));

        // 例外処理 : 空チェック
        if ((getAccessToken() == null || getAccessToken().length() == 0 ||
             getFilePathBase() == null || getFilePathBase().length() == 0 ||
             getServiceId() == -1 ||
             getAppId() == null || getAppId().length() == 0)) {
            DebugLog.warn("Some extracted data is empty.");
            return ret;
        }

        // 例外処理 : getItemListの引数チェック
        if (! intent.hasExtra("itemListJson")) {
            new ItemListFetchTask(this).start();
        }
        else {
            String jsonStr = intent.getStringExtra("itemListJson");
            if (jsonStr == null || jsonStr.length() == 0) {
                DebugLog.warn("Extracted itemListJson is empty.");
                return ret;
            }
            new ItemListParseTask(this).start(jsonStr);
        }
        ret = true;

        return ret;
    }

    @Override
    public String getPagePath() {
        // Fixed path string that names this screen.
        return "purchase/itemlist";
    }
}
