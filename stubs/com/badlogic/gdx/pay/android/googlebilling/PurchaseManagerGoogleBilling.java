// Billing stand-in for gdx-pay's Google Play backend, which is not served: there is no store
// behind it, so nothing is paid for. A purchase of an item that is not owned is cancelled, and a
// restore reports the owned items, which are none unless a test's own call adds one.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    private final List<String> owned = new ArrayList<>();
    private PurchaseObserver observer;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    /** For tests only: the store reports this item as bought from now on. */
    public void addOwnedForTest(String identifier) {
        owned.add(identifier);
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (owned.contains(identifier)) {
            observer.handlePurchase(transaction(identifier));
        } else {
            observer.handlePurchaseCanceled();
        }
    }

    @Override
    public void purchaseRestore() {
        Transaction[] transactions = new Transaction[owned.size()];
        for (int i = 0; i < transactions.length; i++) {
            transactions[i] = transaction(owned.get(i));
        }
        observer.handleRestore(transactions);
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }

    private Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setPurchaseTime(new java.util.Date());
        return transaction;
    }
}
