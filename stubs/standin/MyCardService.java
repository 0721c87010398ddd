package standin;

import android.app.Activity;

import java.util.UUID;

/**
 * STAND-IN: the MyCard payment service, which can't be had here: its payment page takes the
 * payment of a product and answers with the paid trade's number. It answers unpaid (no trade)
 * unless a test has called pay(); a paid trade's number is entered in PurchaseEndpoints.PAID for
 * the stand-in server's check.
 */
public final class MyCardService {
    private static boolean paid;

    private MyCardService() {
    }

    /** The next payment is paid. */
    public static void pay() {
        paid = true;
    }

    /**
     * Shows the payment page of productId over activity until the user leaves it.
     *
     * @return the paid trade's number, or null unpaid
     */
    public static synchronized String purchase(Activity activity, String productId) {
        if (!paid) {
            return null;
        }
        paid = false;
        String trade = productId + "." + UUID.randomUUID();
        PurchaseEndpoints.PAID.add(trade);
        return trade;
    }
}
