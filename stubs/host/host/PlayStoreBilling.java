/*
 * Stand-in for the Google Play Store's in-app billing service (version 3), which Android binds for
 * store_dlc_manager_android. It answers as the store does for a user who pays for nothing: no
 * purchase is owned, and each purchase screen closes unpaid.
 */
package host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class PlayStoreBilling extends IInAppBillingService.Stub
{
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    public PlayStoreBilling(Context context)
    {
        this.Context = context;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        try
        {
            for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            {
                details.add(new JSONObject().put("productId", id).put("type", type).put("title", id).toString());
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Intent purchase_screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle answer = response(RESULT_OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(Context, 0, purchase_screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return answer;
    }

    /** No purchase is owned, so no token can be consumed. */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return RESULT_ITEM_NOT_OWNED;
    }

    /**
     * The purchase screen that the buyer's last buy intent opened closes without payment, and hands
     * its result back to the buyer.
     */
    public void closePurchaseScreen(Activity buyer)
    {
        ShadowActivity.IntentSenderRequest request = shadowOf(buyer).getLastIntentSenderRequest();
        shadowOf(buyer).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
    }

    private static Bundle response(int code)
    {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    private final Context Context;
}
