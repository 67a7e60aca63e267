/*
 * Stand-in for the billing library's client class com.android.billingclient.api.s. Billing is not
 * rebuilt: these are plain methods that do nothing. BillingHelper's caller hands the client in.
 */
package com.android.billingclient.api;

public class s {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
