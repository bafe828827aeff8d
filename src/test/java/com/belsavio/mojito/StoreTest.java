/*
 * Checks store_dlc_manager_android against the host's play store. After Initialize the engine
 * hears that in-app purchases are supported, and queries return one item per id. A purchase screen
 * closed without paying reports success 1, while a paid answer whose signature cannot be verified
 * reports 2 with its token. Consuming an unowned token fails, no items are owned, and Finalize
 * unbinds the billing service. Results reach the engine as JSON strings, which lastResult reads
 * back from Engine.Calls.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belsavio.islander.Loader;

import engine.Engine;
import host.AndroidHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
    private Application Application;
    private AndroidHost Host;
    private Loader Activity;

    @Before
    public void initialize()
    {
        Application = RuntimeEnvironment.getApplication();
        // The host is kept because one test closes its play store's purchase screen.
        Host = new AndroidHost(Application);
        Activity = Robolectric.buildActivity(Loader.class).get();
        // Each task's background work runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Cleared before Initialize so that the calls it makes are the first ones recorded.
        Engine.Calls.clear();
        store_dlc_manager_android.Initialize(Activity);
        ShadowLooper.idleMainLooper();
    }

    /** The JSON that the engine's last call received. */
    private static JSONObject lastResult(String call) throws Exception
    {
        ShadowLooper.idleMainLooper();
        String last = Engine.Calls.get(Engine.Calls.size() - 1);
        assertTrue(last, last.startsWith(call + "("));
        // The last call reads name(json): the name and its opening parenthesis are cut from the
        // front, and the closing one from the end. For setGetItemsQueryResult the JSON starts at
        // index 23, the 22-letter name plus one.
        return new JSONObject(last.substring(call.length() + 1, last.length() - 1));
    }

    @Test
    public void initializeSupportsPurchasesAndQueryGivesOneItemPerId() throws Exception
    {
        assertEquals("setItSupportsInAppPurchases(true)", Engine.Calls.get(Engine.Calls.size() - 1));

        // Ids are separated by a comma and a space, and the items must come back in the order
        // asked.
        store_dlc_manager_android.PerformGetItemsQuery("a, b");
        JSONObject result = lastResult("setGetItemsQueryResult");
        assertTrue(result.getBoolean("success"));
        JSONArray items = result.getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals("a", items.getJSONObject(0).getString("productId"));
        assertEquals("b", items.getJSONObject(1).getString("productId"));
    }

    @Test
    public void unpaidPurchaseGivesOneAndUnverifiablePaidOneGivesTwo() throws Exception
    {
        assertTrue(store_dlc_manager_android.PurchaseProduct("a", "payload"));
        Host.PlayStore.closePurchaseScreen(Activity);
        assertEquals(1, lastResult("setPurchaseProductResult").getInt("success"));

        // A paid answer, as only test code gives it: no key is had, so it cannot be verified.
        String purchase = new JSONObject().put("productId", "a").put("developerPayload", "payload")
                .put("purchaseToken", "token-a").toString();
        // The paid answer goes back under the request code of the purchase's intent-sender
        // request, as an activity result that Loader hands on to the store.
        shadowOf(Activity).callOnActivityResult(shadowOf(Activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase)
                        .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        JSONObject paid = lastResult("setPurchaseProductResult");
        assertEquals(2, paid.getInt("success"));
        assertEquals("token-a", paid.getString("token"));
    }

    @Test
    public void consumeOfUnownedTokenFailsAndNothingIsPurchased() throws Exception
    {
        store_dlc_manager_android.ConsumeProduct("a", "token-a");
        assertFalse(lastResult("setConsumeProductResult").getBoolean("success"));

        store_dlc_manager_android.GetPurchasedItems();
        JSONObject purchased = lastResult("setPurchasedItems");
        assertTrue(purchased.getBoolean("success"));
        // The owned list is empty, which matches the earlier consume finding nothing to consume.
        assertEquals(0, purchased.getJSONArray("purchased_items").length());
    }

    @Test
    public void finalizeUnbindsTheBillingService()
    {
        store_dlc_manager_android.Finalize();
        assertEquals(1, shadowOf(Application).getUnboundServiceConnections().size());
    }
}
