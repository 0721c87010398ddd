package com.norratro.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.norratro.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MyCardService;
import standin.StandInServer;

/**
 * The purchase screens of other versions, started for a coin as the coin screen starts a purchase
 * screen: Amazon's in-app purchasing (version 2) and MyCard, against their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherPurchaseTest {
    final PurchaseTest user = new PurchaseTest();

    @Before
    public void signIn() throws Exception {
        user.signIn();
    }

    <T extends Activity> T open(Class<T> screen, int coinId, String settlementType) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        game.startActivityForResult(new Intent(game, screen).putExtra("coinId", coinId).putExtra("appId", "1001")
                .putExtra("settlementType", settlementType).putExtra("accessToken", user.token)
                .putExtra("isChaegeCoinOnly", true), 0);
        return user.open(game, screen);
    }

    long coins() throws Exception {
        return StandInServer.start().byToken(user.token).coins;
    }

    /** Amazon answers unpaid: its error shows, and OK cancels. */
    @Test
    public void amazonV2PurchaseEndsUnpaid() throws Exception {
        AmazonIAPV2Activity amazon = open(AmazonIAPV2Activity.class, 21, "D");
        PurchaseTest.await(() -> shadowOf(amazon).getLastShownDialogId() != null);
        assertEquals(1206, (int) shadowOf(amazon).getLastShownDialogId());
        assertEquals(0x7FA00003, ErrorHandler.getErrorCode());
        shadowOf(amazon).getDialogById(1206).findViewById(R.id.ggee_ok_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(amazon).getResultCode());
        assertEquals(1000, coins());
    }

    /** A paid Amazon purchase is credited; the screen returns the balance. */
    @Test
    public void paidAmazonV2PurchaseIsCredited() throws Exception {
        PurchasingService.pay();
        AmazonIAPV2Activity amazon = open(AmazonIAPV2Activity.class, 22, "D");
        PurchaseTest.await(amazon::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(amazon).getResultCode());
        assertEquals("1500", shadowOf(amazon).getResultIntent().getStringExtra("coinBalance"));
        assertEquals(1500, coins());
    }

    /** Without a coin to buy nothing starts: the bad request's error shows. */
    @Test
    public void amazonV2WithoutCoinShowsError() {
        AmazonIAPV2Activity amazon = open(AmazonIAPV2Activity.class, -1, "D");
        assertEquals(1006, (int) shadowOf(amazon).getLastShownDialogId());
        assertEquals(ErrorCode.EXTRA_INVALD.code, ErrorHandler.getErrorCode());
    }

    /** MyCard answers unpaid: the screen cancels. */
    @Test
    public void myCardPurchaseEndsUnpaid() throws Exception {
        MyCardPurchaseActivity myCard = open(MyCardPurchaseActivity.class, 31, "M");
        PurchaseTest.await(myCard::isFinishing);
        assertNotNull(myCard.purchaseFlow);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(myCard).getResultCode());
        assertEquals(1000, coins());
    }

    /** A paid MyCard trade of a coin the store doesn't sell is refused: its error shows. */
    @Test
    public void refusedMyCardChargeShowsError() throws Exception {
        MyCardService.pay();
        MyCardPurchaseActivity myCard = open(MyCardPurchaseActivity.class, 31, "M");
        PurchaseTest.await(() -> shadowOf(myCard).getLastShownDialogId() != null);
        assertEquals(1206, (int) shadowOf(myCard).getLastShownDialogId());
        assertEquals(ErrorHandler.jsonError(com.norratro.api.WebApiRequestType.COIN_CHARGE, "P65"), ErrorHandler.getErrorCode());
        assertEquals(1000, coins());
    }
}
