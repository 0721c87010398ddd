/*
 * Shows one item's details and drives its coin purchase. onCreate validates the caller and the
 * intent extras, shows a wait layout and starts ItemInfoTask; showItemInfoView renders the item
 * with return, buy and terms controls. Buying runs a PurchaseTask, and results from
 * ChargeCoinActivity come back through onActivityResult, which shows the success view, redraws the
 * item view, finishes or opens a dialog depending on the result code. Item names are cached in a
 * static table shared by all instances. Each item ImageView is tracked so onDestroy can recycle
 * its bitmap, and a BalanceListener registered with PurchaseController keeps the balance text
 * current.
 */
package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.item.ItemDetail;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ImageDataLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

public class ItemInfoActivity extends PurchaseActivityBase implements
		View.OnClickListener {
	/**
	 * Set by showItemInfoView, so it is null until that view has been shown.
	 */
	private Button returnButton;
	private Button buyButton;
	/**
	 * Set only by showSuccess, and its presence changes how the back key is handled.
	 */
	private Button succeededButton;
	private TextView termsView;

	/**
	 * Taken from the itemCode extra; it locates the image file and is passed to setItemCode before
	 * buying.
	 */
	String itemCode;
	ItemDetail itemInfo;
	/**
	 * Balance as text, updated from ChargeCoinActivity results and from the balance listener, and
	 * passed on when opening ChargeCoinActivity.
	 */
	String coinBalance;
	/** Indicates coin charge was direct.*/
	boolean directCharge;
	/**
	 * Returned with a successful ChargeCoinActivity result and read only by showSuccess.
	 */
	private String settlementType;

	/**
	 * The latest purchase task; dispatchKeyEvent swallows back while it is running.
	 */
	PurchaseTask purchaseTask;

	/** Manage ImageView instances to make recycleable bitmap. */
	private LinkedList<ImageView> imageViews = new LinkedList<ImageView>();

	/**
	 * Bound to the activity's thread; used to re-enable controls after a delay and to apply
	 * balance updates.
	 */
	Handler handler = new Handler();

	/** Identification string resource cache table. */
	private static HashMap<String, String> stringTable = new HashMap<String, String>();

	/**
	 * Resolve a identification string of resource to a string.
	 * 
	 * @param key
	 *            - a identification string.
	 * @return Resolved string. If not acquire, return the original string.
	 */
	public static final String lookupString(String key) {
		// A key that was never cached is returned unchanged.
		String value = null;

		// Any failure while reading is logged and treated as a miss, so the lookup itself never
		// throws.
		try {
			if (stringTable != null) {
				value = stringTable.get(key);
			}
		} catch (Throwable t) {
			DebugLog.logException(t);
		}

		// Example: once showItemInfoView has cached code A01 with its name, lookupString("A01")
		// gives that name, and an unknown code comes back as given.
		return (value != null ? value : key);
	}

	/**
	 * Register a key and value pair to string table of cache.
	 * 
	 * @param key
	 *            - Key string.
	 * @param value
	 *            - Value to map to the key.
	 */
	private static final void cacheString(String key, String value) {
		try {
			if (stringTable != null) {
				// A later put for the same code replaces the earlier name; the table is static, so
				// entries outlive this activity.
				stringTable.put(key, value);
			}
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}

	/**
	 * Validate data extracted by Intent.
	 * 
	 * @param intent
	 *            Intent to read the extras from.
	 * @return False if either value does not exist.
	 */
	private boolean validateIntent(Intent intent) {
		// Checks stop at the first missing value and return false.
		boolean ret = false;

		if (intent != null) {
			// Only pending launches carry a token, an icon directory and a service id; a missing
			// serviceId reads as -1 and fails the check.
			if (isResultPending() == true) {
				// acquire parameter from IntentData
				setAccessToken(intent.getStringExtra("accessToken"));
				setFilePathBase(intent.getStringExtra("iconDir"));

				// service id
				setServiceId(intent.getIntExtra("serviceId", -1));

				// check null
				if (getAccessToken() == null || getAccessToken().length() == 0
						|| getFilePathBase() == null
						|| getFilePathBase().length() == 0
						|| -1 == getServiceId()) {
					DebugLog.warn("Some extracted data is empty.");

					return ret;
				}
			}

			// The item code and the app id are required in both modes.
			itemCode = intent.getStringExtra("itemCode");
			if (itemCode == null || itemCode.length() == 0) {
				DebugLog.warn("Extracted item code is empty.");

				return ret;
			}

			// The app id is set before the check, so it holds the raw extra even when validation
			// fails.
			setAppId(intent.getStringExtra("appId"));
			if (getAppId() == null || getAppId().length() == 0) {
				DebugLog.warn("Extracted app id is empty.");

				return ret;
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * Open the item info view shown while the purchase is in process.
	 */
	final void showUnderProcess() {
		// Layout follows orientation; the item image is then loaded the same way as in the other
		// two view builders.
		if (this.isPortrait()) {
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_info_under_process"));
		} else {
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_info_under_process_land"));
		}

		String localPath = findImageFile(itemCode);
		if (localPath == null || localPath.length() == 0) {
			findViewById(
					GgeeSession.getInstance().getResourceId("R.id.ggee_item_image")).setVisibility(View.GONE);
			findViewById(
							GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
					.setVisibility(View.VISIBLE);
		} else {

			// The view is tracked before any bitmap is decoded, so onDestroy also visits views
			// that ended up without one.
			imageViews.add(((ImageView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image"))));
			Bitmap bitmap = null;

			// Sources are tried in order: an asset path mapped from the local path, then bytes
			// from ImageDataLoader, then the file itself; the first bitmap decoded wins.
			String transPath = AssetPathResolver.resolve(localPath);
			if (transPath != null) {
				AssetManager am = getResources().getAssets();
				try {
					InputStream is = am.open(transPath);
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A null result from the asset step, including a failed open, moves on to
			// ImageDataLoader.
			if (bitmap == null) {
				byte[] data = ImageDataLoader.load(localPath);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}

			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(localPath);
			}
			// Without any bitmap the real image is hidden and the placeholder is shown instead.
			if (bitmap != null) {
				imageViews.getLast().setImageBitmap(bitmap);
				findViewById(
						GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
						.setVisibility(View.GONE);
			} else {
				imageViews.getLast().setVisibility(View.GONE);
				findViewById(
						GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
						.setVisibility(View.VISIBLE);
			}

		}

		((TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_name")))
				.setText(itemInfo.getName());
		// Caching the name here lets lookupString resolve this item code elsewhere.
		cacheString(itemInfo.getCode(), itemInfo.getName());

		((TextView) findViewById(
				GgeeSession.getInstance().getResourceId("R.id.ggee_item_coin_quantity")))
				.setText(String
						.format(getString(GgeeSession.getInstance()
								.getResourceId("R.string.ggee_item_price")), itemInfo
								.getCoinQuantity()));
	}

	/** Open item info purchase success view. */
	final void showSuccess() {
		if (this.isPortrait()) {
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_info_success"));
		} else {
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_info_success_land"));
		}


		String localPath = findImageFile(itemCode);
		if (localPath == null || localPath.length() == 0) {
			findViewById(
					GgeeSession.getInstance().getResourceId("R.id.ggee_item_image")).setVisibility(View.GONE);
			findViewById(
					(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy")))
					.setVisibility(View.VISIBLE);
		} else {
			imageViews.add(((ImageView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image"))));
			Bitmap bitmap = null;

			String transPath = AssetPathResolver.resolve(localPath);
			if (transPath != null) {
				AssetManager am = getResources().getAssets();
				try {
					InputStream is = am.open(transPath);
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap == null) {
				byte[] data = ImageDataLoader.load(localPath);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}				
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(localPath);
			}
			if (bitmap != null) {
				imageViews.getLast().setImageBitmap(bitmap);
				findViewById(
						GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
						.setVisibility(View.GONE);
			} else {
				imageViews.getLast().setVisibility(View.GONE);
				findViewById(
						GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
						.setVisibility(View.VISIBLE);
			}
		}

		((TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_name")))
				.setText(itemInfo.getName());

		// Once succeededButton is non-null, the back key finishes with RESULT_OK instead of taking
		// the default handling.
		succeededButton = (Button) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_succeeded"));
		succeededButton.setOnClickListener(this);

		TextView coinBalanceView = ((TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_balance")));
		// A missing or empty balance hides the balance line rather than formatting an empty value.
		if (coinBalance != null && coinBalance.length() != 0) {
			coinBalanceView.setText(String.format(
					getString(GgeeSession.getInstance().getResourceId("R.string.ggee_balance")), coinBalance));
		} else {
			coinBalanceView.setVisibility(View.GONE);
		}
		
		// Notice for Google In App Billing
		if ("8".equals(settlementType)) {
			findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_notice_in_app_billing")).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Operation to change clickable UI parts' state.
	 * 
	 * @param is_enabled
	 *            true if you make enabled.
	 */
	private void setClickableViewsEnabled(boolean is_enabled) {
		DebugLog.info("clickableViewsSetEnabled() enabled:" + is_enabled);

		// Each control is null until its own layout has been shown, so each is checked.
		if (returnButton != null) {
			returnButton.setEnabled(is_enabled);
		}
		if (buyButton != null) {
			buyButton.setEnabled(is_enabled);
		}
		if (succeededButton != null) {
			succeededButton.setEnabled(is_enabled);
		}
		if (termsView != null) {
			termsView.setEnabled(is_enabled);
		}
	}

	/**
	 * Open ChargeCoinActivity view.
	 */
	final void openChargeCoin() {
		// The root view fades out before ChargeCoinActivity opens; the request code is 0 and the
		// result comes back through onActivityResult.
		fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));

		Intent intent = new Intent(getApplicationContext(),
				ChargeCoinActivity.class);
		intent.putExtra("itemCode", itemInfo.getCode());
		intent.putExtra("itemName", itemInfo.getName());
		intent.putExtra("appId", getAppId());
		intent.putExtra("itemCoinQuantity", itemInfo.getCoinQuantity());
		intent.putExtra("isOrientationPortrait", isPortrait());
		intent.putExtra("itemId", itemInfo.getId());
		intent.putExtra("itemDetail", itemInfo.getDetail());
		intent.putExtra("coinBalance", coinBalance);

		startActivityForResult(intent, 0);
		// Zero for both animations turns off the transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public String getPagePath() {

		return "purchase/iteminfo";
	}

	// ********** UI **********
	protected void showItemInfoView() {
		if (this.isPortrait()) {
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_info"));
		} else {
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_item_info_land"));
		}

		((TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_name"))).setText(itemInfo.getName());
		cacheString(itemInfo.getCode(), itemInfo.getName());

		String localPath = findImageFile(itemCode);
		if (localPath == null || localPath.length() == 0) {
			findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_image"))
					.setVisibility(View.GONE);
			findViewById(
					GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
					.setVisibility(View.VISIBLE);
		} else {
			imageViews.add((ImageView) findViewById(GgeeSession.getInstance()
					.getResourceId("R.id.ggee_item_image")));
			Bitmap bitmap = null;

			String transPath = AssetPathResolver.resolve(localPath);
			if (transPath != null) {
				AssetManager am = getResources().getAssets();
				try {
					InputStream is = am.open(transPath);
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap == null) {
				byte[] data = ImageDataLoader.load(localPath);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(localPath);
			}

			if (bitmap != null) {
				imageViews.getLast().setImageBitmap(bitmap);
				findViewById(
						GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
						.setVisibility(View.GONE);
			} else {
				imageViews.getLast().setVisibility(View.GONE);
				findViewById(
								GgeeSession.getInstance().getResourceId("R.id.ggee_item_image_dummy"))
						.setVisibility(View.VISIBLE);
			}

		}

		((TextView) findViewById(
				GgeeSession.getInstance().getResourceId("R.id.ggee_item_coin_quantity")))
				.setText(String
						.format(getString(GgeeSession.getInstance()
								.getResourceId("R.string.ggee_item_price")), itemInfo
								.getCoinQuantity()));
		((TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_item_detail")))
				.setText(itemInfo.getDetail());
		((TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_balance")))
				.setText(String
						.format(getString(GgeeSession.getInstance()
								.getResourceId("R.string.ggee_balance")), coinBalance));

		// Buttons are bound after the texts are filled, and all of them share this activity as
		// click listener.
		returnButton = (Button) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_return"));
		returnButton.setOnClickListener(this);
		
		buyButton = (Button) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_button_buy"));
		buyButton.setOnClickListener(this);

		termsView = (TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_terms"));
		termsView.setOnClickListener(this);

		return;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean ret = true;

		switch (event.getAction()) {
		case KeyEvent.ACTION_UP:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				// While a purchase task runs, back is swallowed; on the success view back finishes
				// with RESULT_OK; otherwise, and for every other key or action, the event goes to
				// the default handling.
				if (purchaseTask != null
						&& AsyncTask.Status.RUNNING == purchaseTask.getStatus()) {
					return ret;
				} else if (succeededButton != null) {
					finishWithCode(RESULT_OK);
					return ret;
				}
				break;
			}

		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK: // purchase success
			// A successful result must carry data, since the settlement type and new balance are
			// read from it before the success view is built.
			settlementType = data.getStringExtra("settlementType");
			coinBalance = data.getStringExtra("coinBalance");
			showSuccess();
			break;
		case RESULT_CANCELED: // coin charge cancel
			try {
				// A charge started directly finishes this activity on cancel, and the flag is
				// cleared so this happens only once.
				if (directCharge) {
					directCharge = false;
					finish();
				}
			} catch (Exception e) {
				DebugLog.warn("mDirectCoinCharge error");
			}

			// A cancel carrying isLimit true stops here; any other cancel falls through to default
			// and the item view is rebuilt.
			if (data != null && data.getBooleanExtra("isLimit", false)) {
				break;
			}
		default:
			showItemInfoView();
			break;
		// Result code 1: a non-pending caller gets code 1 back, while a pending launch restores
		// the root view and just finishes.
		case 1: // error occurred
			if (!isResultPending()) {
				finishWithCode(1);
			} else {
				fadeIn(findViewById(GgeeSession.getInstance().getResourceId(
						"R.id.ggee_all")));
				finish();
			}
			break;
		case 2:
			showDialog(1206);
			break;
		}
	}

	@Override
	public void onClick(View target) {

		// Every control is disabled before the click is handled, whatever was clicked, and
		// re-enabled 1500 ms later.
		setClickableViewsEnabled(false);

		if (target == returnButton) { // return button
			finish();
		} else if (target == buyButton) { // buy button
			// The item code is stored before the PurchaseTask runs.
			setItemCode(itemCode);

			purchaseTask = new PurchaseTask(this);
			purchaseTask.executeTask(new Void[0]);

		} else if (target == succeededButton) { // success buy button
			finishWithCode(RESULT_OK);
		} else if (target == termsView) { // terms of service button
			fadeOut(findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_all")));

			openTermsActivity(false);
		}

		// The thread only schedules the re-enable on handler, so the views are changed on the
		// activity's thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Avoid double click.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setClickableViewsEnabled(true);
					}
				}, 1500);
			}
		});
		thread.start();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		DebugLog.info("onCreate()");

		// Cleared on every create; only a cancelled ChargeCoinActivity result reads it.
		directCharge = false;
		
		// When the item list is alive, a non-translucent dialog theme is applied.
		if(ItemListActivity.alive) {
			setTheme(GgeeSession.getInstance().getResourceId("R.style.ggee_DialogStyleNoTranslucent"));
		}
		
		if (isValidLaunch(bundle) == false) {
			DebugLog.info("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();

			return;
		}
		ComponentName callingActivity = getCallingActivity();
		DebugLog.info("onCreate() getCallingActivity():" + callingActivity);

		if (callingActivity == null) {
			DebugLog.info("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();

			return;
		}

		// A launch from ItemListActivity is not pending; any other caller makes it pending and
		// resets the shared error state.
		boolean isPending = true;
		// this activity is called from "ItemListActivity"
		if (ItemListActivity.class.getName().equals(
				callingActivity.getClassName())) {
			isPending = false;
		}

		setResultPending(isPending);
		DebugLog.info("onCreate() isDirectStarted():" + isResultPending());

		if (isResultPending()) {
			ErrorHandler.reset();
		}

		// Invalid extras: a non-pending caller gets an invalid-extra error and result code 2,
		// while a pending launch gets an argument error and the activity just finishes.
		if (validateIntent(getIntent()) == false) {
			if (!isResultPending()) {
				ErrorHandler.report(ErrorHandler
						.toPurchaseError(ErrorCode.EXTRA_INVALD));
				finishWithCode(2);
			} else {
				ErrorHandler.report(ErrorHandler
						.toPurchaseError(PurchaseError.ARGUMENT_ERROR));
				finish();
			}
		} else {
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_wait"));

			ItemInfoTask itemInfoTask = new ItemInfoTask(this);
			itemInfoTask.executeTask(new Void[0]);
		}

		// The listener is registered on every path that reaches here, including after failed
		// validation, and onDestroy clears it.
		PurchaseController.getInstance().setListener(balanceListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		PurchaseController.getInstance().setListener(null);
		
		
		// The bitmap of each tracked view is recycled and its drawable cleared, so these views
		// must not be drawn again afterwards.
		for (ImageView view : imageViews) {
			if (view != null) {
				Drawable d = view.getDrawable();
				if(d instanceof BitmapDrawable){
					Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				view.setImageDrawable(null);
			}
		}
		
	}
	/**
	 * Updates may arrive on any thread, so they are posted to handler; the text changes only when
	 * the current layout has a balance view.
	 */
	private BalanceListener balanceListener = new BalanceListener(){
		@Override
		public void onBalanceChanged(final String balance){
			handler.post(new Runnable() {
				@Override
				public void run() {
					coinBalance = balance;
					
					TextView coinBalanceView = ((TextView)findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_balance")));
					if (coinBalanceView != null && coinBalance != null) {
						coinBalanceView.setText(String.format(getString(GgeeSession.getInstance().getResourceId("R.string.ggee_balance")), coinBalance));
					}
				}
			});
		}
	};

	
		
}
