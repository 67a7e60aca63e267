/*
 * Calls six no-argument methods on the given client, in fixed order, when constructed.
 */
package app.net;

import com.android.billingclient.api.s;

public class BillingHelper {
    public BillingHelper(s client) {
        client.e();
        client.f();
        client.a();
        client.b();
        client.d();
        client.c();
    }
}
