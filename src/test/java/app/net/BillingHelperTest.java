/*
 * Records each client method as one letter, showing that constructing a BillingHelper by itself
 * calls the client's six methods once each, in the order e, f, a, b, d, c.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.s;

import org.junit.Test;

public class BillingHelperTest {
    @Test
    public void callsClientInWrittenOrder() {
        StringBuilder calls = new StringBuilder();
        new BillingHelper(new s() {
            @Override public void a() { calls.append('a'); }
            @Override public void b() { calls.append('b'); }
            @Override public void c() { calls.append('c'); }
            @Override public void d() { calls.append('d'); }
            @Override public void e() { calls.append('e'); }
            @Override public void f() { calls.append('f'); }
        });
        assertEquals("efabdc", calls.toString());
    }
}
