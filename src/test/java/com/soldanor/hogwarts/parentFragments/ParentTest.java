package com.soldanor.hogwarts.parentFragments;

import com.razorpay.PaymentData;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import java.lang.reflect.Constructor;

/** Signs in as the parent and opens dashboard pages; can take a checkout's paid path. */
abstract class ParentTest extends AppTest {

    ParentDashboardActivity parent() {
        return (ParentDashboardActivity) signIn(PARENT);
    }

    /** Opens a page the way its tile or tab does. */
    static void open(ParentDashboardActivity a, String page, String title) {
        a.onFragmentInteraction(page, title);
        waitUntil(() -> true);
    }

    /** Answers the checkout of this order as paid, the one way a test may. */
    static void pay(ParentDashboardActivity a, String orderId) {
        try {
            Constructor<PaymentData> c = PaymentData.class.getDeclaredConstructor(String.class, String.class, String.class);
            c.setAccessible(true);
            a.onPaymentSuccess("pay_test", c.newInstance(orderId, "pay_test", "sig_test"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The order id of the latest order the server made. */
    String lastOrder() {
        com.google.gson.JsonArray orders = server.data().getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject().get("order_id").getAsString();
    }
}
