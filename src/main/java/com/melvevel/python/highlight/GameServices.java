/*
 * Registers one entitlement offer with the shared purchase manager. As that manager's observer, it
 * turns each successful purchase or restore of the offer into a call to
 * game.menuScreen.markReviewPassed(). The constructor does the installing, so
 * MainGame.purchaseManager must be set before this object is built. Install, restore and purchase
 * errors are only printed to standard output, and a successful install or a cancellation does
 * nothing.
 */
package com.melvevel.python.highlight;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.melvevel.python.MainGame;

/**
 * Installs the purchase manager with the "plc_no_ads" offer. A bought or restored "plc_no_ads"
 * marks the player ad-free; cancelled purchases and errors change nothing.
 */
public class GameServices implements PurchaseObserver {
    private static final String NO_ADS = "plc_no_ads";
    private final MainGame game;

    public GameServices(MainGame game) {
        this.game = game;
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        // An entitlement is a one-time purchase that the store keeps as owned, which is what lets
        // a later restore hand it back.
        config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(NO_ADS));
        MainGame.purchaseManager.install(this, config, true);
    }

    private void grant(Transaction transaction) {
        // Both checks are needed: a restore may return transactions for other identifiers, and a
        // transaction that is not in purchased state must not grant anything.
        if (NO_ADS.equals(transaction.getIdentifier()) && transaction.isPurchased()) {
            game.menuScreen.markReviewPassed();
        }
    }

    @Override
    public void handleInstall() {
    }

    @Override
    public void handleInstallError(Throwable e) {
        System.out.println("purchase manager not installed: " + e);
    }

    @Override
    public void handleRestore(Transaction[] transactions) {
        // Restored transactions pass the same check as a fresh purchase. An empty array changes
        // nothing, and a repeated transaction only marks the flag again.
        for (Transaction transaction : transactions) {
            grant(transaction);
        }
    }

    @Override
    public void handleRestoreError(Throwable e) {
        System.out.println("restore failed: " + e);
    }

    @Override
    public void handlePurchase(Transaction transaction) {
        grant(transaction);
    }

    @Override
    public void handlePurchaseError(Throwable e) {
        System.out.println("purchase failed: " + e);
    }

    @Override
    public void handlePurchaseCanceled() {
    }
}
