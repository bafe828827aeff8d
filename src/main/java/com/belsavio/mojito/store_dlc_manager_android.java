/*
 * Connects native code to the in-app billing service of the com.android.vending package through
 * its version 3 AIDL interface. Initialize must run first: it stores the activity, binds the
 * service, registers the activity-result listener and loads the RSA public key. Item queries,
 * consumption and purchase listing each make their remote call on an AsyncTask background thread
 * and hand a JSON string to a native setter on the UI thread. A purchase starts with
 * PurchaseProduct, and its outcome arrives later through onActivityResult, which checks the
 * signature and reports through setPurchaseProductResult. All state is static and shared by these
 * calls.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class store_dlc_manager_android {
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; Finalize
     * tests it to decide whether to unbind.
     */
    private static IInAppBillingService BillingService;
    private static Activity NativeActivity;
    private static ServiceConnection BillingServiceConnection;
    /**
     * Tags the buy flow's activity result; onActivityResult ignores every other request code.
     */
    private static int PurchaseRequestCode = 1001;
    /**
     * Built once from RsaKey by generatePublicKey and used by verifyPurchase.
     */
    private static PublicKey RsaPublicKey;
    /**
     * Base64 text of the key, read from the public_key property of the version.properties asset.
     */
    public static String RsaKey;
    public static String LogTag = "StoreDlcManager";
    public static String PackageName;
    
    static void Initialize( Object JavaActivityPointer ) {
    	// The activity must be a platform_application_android, because it is later cast to that
    	// type to register the result listener.
    	NativeActivity = (Activity)(JavaActivityPointer);
    	PackageName = NativeActivity.getPackageName();
    	
        BillingServiceConnection = new ServiceConnection() {
            
            @Override
            public void onServiceDisconnected( ComponentName name) {
                BillingService = null;
            }
            
            @Override
            public void onServiceConnected( ComponentName name, IBinder service ) {
                // Runs on the main thread once the bind completes; a response code of 0 means the
                // inapp item type is supported for this package.
                BillingService = IInAppBillingService.Stub.asInterface( service );
                
                try {
                    setItSupportsInAppPurchases( BillingService.isBillingSupported( Constants.IN_APP_BILLING_API_VERSION, PackageName, "inapp" ) == 0 );
                } catch( RemoteException e ) {
                    setItSupportsInAppPurchases( false );
                }
            }
        };
        
        Intent service_intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        service_intent.setPackage("com.android.vending");
        
        // Binding is asynchronous, so BillingService stays null until onServiceConnected fires,
        // and billing calls have to come after that.
        NativeActivity.bindService( service_intent , BillingServiceConnection, Context.BIND_AUTO_CREATE );
        
        ((platform_application_android)NativeActivity).addOnActivityResultListener( Listener );
        
        try {
			// Failures reading or parsing the key are rethrown by generatePublicKey as unchecked
			// exceptions and end here, reporting no purchase support; the connection callback
			// arrives separately and makes its own report.
			generatePublicKey();
		} catch (Exception e) {
			setItSupportsInAppPurchases( false );
		}
    }



    static void PerformGetItemsQuery( String item_list_string ) {

    	// Runs getSkuDetails off the UI thread and delivers to setGetItemsQueryResult either a
    	// JSON object with success true and an items array of detail objects, or the FAIL string.
    	class GetItemsQueryTask extends AsyncTask<String, Void, String> {

    		@Override
    		protected String doInBackground( String ... ARGS ) {
    	    	final String FAIL           = "{ 'success' : false, 'items' : '' }";
    	    	final String ITEM_ID_LIST   = "ITEM_ID_LIST";
    	    	final String ITEM_ID_SPLIT_PATTERN = "\\s*,\\s*";

    	    	Log.e( LogTag, "PerformGetItemsQuery::GetItemsQueryTask : " + ARGS[0] );
    	    	Bundle QueryBundle = new Bundle();
    	        // Splits on commas together with the whitespace around them, so "gold, silver
    	        // ,gems" gives three names; whitespace at the very start or end of the whole
    	        // string is kept, and an empty string yields one empty name.
    	        ArrayList<String> item_table = new ArrayList<String>( Arrays.asList( ARGS[0].split( ITEM_ID_SPLIT_PATTERN ) ) );

    	        Log.e( LogTag, "PerformGetItemsQuery::GetItemsQueryTask : item_table.size() = " + item_table.size() );

    	        for( String name : item_table ) {
    	        	Log.v( LogTag, "PerformGetItemsQuery::GetItemsQueryTask : ITEM NAME : '" + name + "'" );
    	        }

    	        QueryBundle.putStringArrayList( ITEM_ID_LIST, item_table );

    	        try {
    	        	Bundle remote_bundle = BillingService.getSkuDetails( Constants.IN_APP_BILLING_API_VERSION, PackageName, "inapp", QueryBundle );

    	        	Log.v( LogTag, "getSkuDetails : " + PackageName );

    	            // A reply without DETAILS_LIST is logged and falls through to FAIL; the
    	            // response code is read only when the list is present.
    	            if( !remote_bundle.containsKey( "DETAILS_LIST" ) ) {
    	            	Log.e( LogTag, "BAD_RESPONSE" );
    	            } else {
    	            	int  response  = remote_bundle.getInt( Constants.RESPONSE_CODE );

    	            	if( response == 0 ) {
    	            		JSONObject    result_object  = new JSONObject();
    	            		JSONArray     items          = new JSONArray();
    	                    ArrayList<String> remote_list    = remote_bundle.getStringArrayList( "DETAILS_LIST" );

    	                    result_object.put( "success", true );

    	                    // Each entry is parsed and added whole, so items keep every field the
    	                    // service returned; one unparsable entry discards the whole result in
    	                    // favour of FAIL.
    	                    for( String json : remote_list ) {
    	                    	JSONObject temp_object = new JSONObject(json);
    	                    	Log.v( LogTag, "PerformGetItemsQuery::GetItemsQueryTask : DETAILS_LIST Has item : " + temp_object.getString( "productId" ) );

    	                        items.put( temp_object );
    	                    }

    	                    result_object.put( "items", items );

    	                    return result_object.toString();
    	                }
    	            }
    	        } catch( RemoteException ex ) {
    	        } catch( JSONException ex ) {
    	        }

    	        // Reached on a missing list, a nonzero response code, a RemoteException or a
    	        // JSONException.
    	        return FAIL;
    		}

    	    @Override
    	    protected void onPostExecute( String RESULT ) {
    	        // onPostExecute runs on the UI thread, so the native setter is always called
    	        // there.
    	        setGetItemsQueryResult( RESULT );
    	    }
    	}

    	new GetItemsQueryTask().execute( item_list_string );
    }
    
    static native void setItSupportsInAppPurchases( Boolean value );
    static native void setGetItemsQueryResult( String query_result );
    static native void setPurchaseProductResult( String query_result );
    static native void setConsumeProductResult( String consume_result );
    
    /**
     * Unbinds only while connected; after a disconnect BillingService is null and no unbind is
     * attempted.
     */
    static void Finalize() {
        if( BillingService != null ) {
            
            NativeActivity.unbindService( BillingServiceConnection );
        }
    }

    /**
     * Runs synchronously on the caller's thread, and true only means the buy screen was launched;
     * the purchase result comes later through onActivityResult under PurchaseRequestCode. The
     * payload is sent as the developer payload and returns inside the purchase data.
     */
    static boolean PurchaseProduct( String product_id, String payload ) {   	
    	try {
    		Bundle bundle = BillingService.getBuyIntent( Constants.IN_APP_BILLING_API_VERSION, PackageName, product_id, "inapp", payload );
    		int response = bundle.getInt( Constants.RESPONSE_CODE );

    		// Any nonzero response code means no buy intent was returned.
    		if( response != 0 ) {
    			return false;
    		}

    		PendingIntent pendingIntent = bundle.getParcelable( Constants.RESPONSE_BUY_INTENT );

    		try {
    			// Started from the stored activity so that its result reaches
    			// platform_application_android, which forwards it to Listener; the empty fill-in
    			// Intent and zero flags leave the pending intent as it is.
    			NativeActivity.startIntentSenderForResult(
    					pendingIntent.getIntentSender(),
    					PurchaseRequestCode,
    					new Intent(),
    					0, 0, 0 );

    		} catch( IntentSender.SendIntentException ex ) {
    			return false;
    		}

    		return true;

    	} catch (RemoteException e) {
    		return false;
    	}
    }

    /**
     * Consumes a purchase by its token off the UI thread and reports product_id, purchase_token
     * and success through setConsumeProductResult; success is true only for response code 0 and
     * false on a remote failure.
     */
    public static void ConsumeProduct( String product_id, String purchase_token ) {
    	class ConsumeProductTask extends AsyncTask<String, Void, String> {

    		@Override
    		protected String doInBackground( String ... ARGS ) {
    			String     consumed_product_id  = ARGS[0];
    			String     consumed_token       = ARGS[1];
    			JSONObject result_object        = new JSONObject();

    			try {
    				result_object.put( "product_id", consumed_product_id );
    				result_object.put( "purchase_token", consumed_token );

    				try {
    					int response = BillingService.consumePurchase( Constants.IN_APP_BILLING_API_VERSION, PackageName, consumed_token );

    					result_object.put( "success", response == 0 );
    				} catch( RemoteException e ) {
    					result_object.put( "success", false );
    				}
    			} catch( JSONException e ) {
    				// This concatenated fallback echoes both values with success false and is used
    				// only when building the JSON object fails.
    				return "{ 'success' : false, 'product_id' : '" + consumed_product_id + "', 'purchase_token' : '" + consumed_token + "' }";
    			}

    			return result_object.toString();
    		}

    	    @Override
    	    protected void onPostExecute( String RESULT ) {
    	        setConsumeProductResult( RESULT );
    	    }
    	}

    	new ConsumeProductTask().execute( product_id, purchase_token );
    }

    /**
     * Lists owned inapp purchases off the UI thread and reports success plus a purchased_items
     * array of name, token and payload objects through setPurchasedItems.
     */
    static void GetPurchasedItems() {
    	class GetPurchasedItemsTask extends AsyncTask<Void, Void, String> {

    		@Override
    		protected String doInBackground(Void ... ARGS) {

    			final String FAIL  = "{ 'success' : false, 'purchased_items' : '' }";

    	        try {
    	            String   continuation_token    = null;
    	            JSONObject    result_object          = new JSONObject();
    	            JSONArray     purchased_items_array  = new JSONArray();

    	            while( true ) {
    	            	try {
    	            		Bundle    purchased_items_response   			  = BillingService.getPurchases( Constants.IN_APP_BILLING_API_VERSION, PackageName, "inapp", continuation_token );
    	            		// success is rewritten on each page, so it reflects the last response;
    	            		// a failed page stops the loop, but items gathered before it are still
    	            		// reported.
    	            		Boolean   success                     			  = ( purchased_items_response.getInt( Constants.RESPONSE_CODE ) == 0 );

    	            		result_object.put( "success", success );

    	            		if( !success ) {
    	            			break;
    	            		}

    	            		ArrayList<String> item_list        = purchased_items_response.getStringArrayList( Constants.INAPP_PURCHASE_ITEM_LIST );
    	            		ArrayList<String> purchase_data    = purchased_items_response.getStringArrayList( Constants.INAPP_PURCHASE_DATA_LIST );

    	            		// The two lists are parallel: entry i of the item list names the
    	            		// product whose purchase JSON is entry i of the data list; optString
    	            		// yields an empty string for a missing token or payload.
    	            		for( int i = 0; i < item_list.size(); ++i ) {
    	            			JSONObject    product_object       = new JSONObject();
    	            			JSONObject    purchase_data_object = new JSONObject( purchase_data.get( i ) );

    	            			product_object.put( "name", item_list.get( i ) );
    	            			product_object.put( "token", purchase_data_object.optString( Constants.INAPP_PURCHASE_DATA_TOKEN_FIELD ) );
    	            			product_object.put( "payload", purchase_data_object.optString( Constants.INAPP_PURCHASE_DATA_PAYLOAD_FIELD ) );

    	            			purchased_items_array.put( product_object );
    	            		}
    	            	} catch( RemoteException e1 ) {
    	            		// A RemoteException stops the loop; if it happens on the first call,
    	            		// the result has no success key at all, only an empty purchased_items
    	            		// array.
    	            		break;
    	            	}

    	                if( TextUtils.isEmpty( continuation_token ) ) {
    	                    break;
    	                }
    	            }

    	            result_object.put( "purchased_items", purchased_items_array );

    	            return result_object.toString();

    	        } catch( JSONException e1 ) {
    	        }
    	        
    	        // Returned only when a JSONException escapes, for example from malformed purchase
    	        // data.
    	        return FAIL;
    	        
    		}

    	    @Override
    	    protected void onPostExecute(String RESULT) {
    	        setPurchasedItems( RESULT );
    	    }
    	}

    	new GetPurchasedItemsTask().execute();


    }
    
    static native void setPurchasedItems( String purchased_items_query_result );

    /**
     * Loads the public_key property from the version.properties asset, Base64-decodes it and
     * builds an X.509-encoded RSA public key; every failure is rethrown as an unchecked exception,
     * so Initialize's catch reports purchases as unsupported.
     */
    private static void generatePublicKey() {
		Properties p = new Properties();
        InputStream in;
        try {
            in = NativeActivity.getAssets().open("version.properties");
            p.load(in);
            in.close();
        } catch (IOException e) {
            Log.e(NativeActivity.getPackageName(), "Error reading property file");
            throw new RuntimeException(e);
        }
        
        RsaKey = p.getProperty("public_key");
        
        try
        {
	        byte[] decodedKey = Base64.decode(RsaKey);
	        KeyFactory keyFactory = KeyFactory.getInstance( "RSA" );
	        RsaPublicKey = keyFactory.generatePublic( new X509EncodedKeySpec( decodedKey ) );
        }
        catch ( NoSuchAlgorithmException e )
        {
			throw new RuntimeException(e);
		}
        catch (InvalidKeySpecException e)
        {
			Log.e(LogTag, "Invalid key specification.");
            throw new IllegalArgumentException(e);
		}
        
        catch (Base64DecoderException e)
        {
			Log.e(LogTag, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
		}
	}

    /**
     * Adapter registered with platform_application_android so that each activity result reaches
     * the static onActivityResult below.
     */
    static class OnActivityResultListener implements IOnActivityResultListener {
        @Override
        public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
            store_dlc_manager_android.onActivityResult( requestCode, resultCode, intent );
        }
    };
   
    static private OnActivityResultListener Listener = new OnActivityResultListener();

	/**
	 * Handles only the buy flow's result and then calls setPurchaseProductResult. The success
	 * field encodes the outcome: 1 when resultCode is not RESULT_OK, as for a cancel; RESULT_OK
	 * itself, which is -1, for a verified purchase; and 2 when the signature check fails. For
	 * example, a cancelled flow reports {"success":1}.
	 */
	static public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if( requestCode != PurchaseRequestCode ) {
			return;
		}

		int    response   = data.getIntExtra( "RESPONSE_CODE", 0 );
		String purchase_data  = data.getStringExtra( "INAPP_PURCHASE_DATA" );
		String data_signature   = data.getStringExtra( "INAPP_DATA_SIGNATURE" );

		Log.v( LogTag, "onActivityResult - purchase_data : " + purchase_data );
		Log.v( LogTag, "onActivityResult - data_signature : " + data_signature );
		
		String res = "{ \"success\" : 1 }";
		
		if (resultCode == Activity.RESULT_OK)
		{
			JSONObject result_object = new JSONObject();
			try
			{
				// A parse failure of the purchase data leaves res at its default of success 1.
				JSONObject purchase_data_object = new JSONObject( purchase_data );

				result_object.put( "success",    resultCode );
				result_object.put( "product_id", purchase_data_object.optString( Constants.INAPP_PURCHASE_DATA_PRODUCT_ID_FIELD ) );
				result_object.put( "payload",    purchase_data_object.optString( Constants.INAPP_PURCHASE_DATA_PAYLOAD_FIELD   ) );
				result_object.put( "token",      purchase_data_object.optString( Constants.INAPP_PURCHASE_DATA_TOKEN_FIELD     ) );

				if( resultCode == Activity.RESULT_OK ) {
					// The signature is checked after the fields are copied, so an unverified
					// purchase still reports its product_id, payload and token.
					boolean verified = verifyPurchase(purchase_data, data_signature);
					
					if(!verified)
					{
						result_object.put( "success", 2 );
					}
				}
				
				res = result_object.toString();
			}
			catch ( JSONException e )
			{

			}
		}

		setPurchaseProductResult(res);
	}
	
	/**
	 * Checks a SHA1withRSA signature over the purchase JSON with RsaPublicKey; an empty or null
	 * input, or any algorithm, key, signature or decoding exception, gives false.
	 */
	private static boolean verifyPurchase(String signedData, String signature)
    {
        boolean result;

        if(TextUtils.isEmpty(signedData) || TextUtils.isEmpty(RsaKey) || TextUtils.isEmpty(signature))
        {
        	Log.e(LogTag, "Empty string given to verifyPurchase");
            result = false;
        }
        else
        {
            try
            {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(RsaPublicKey);
                // getBytes uses the platform default charset, so these bytes must match the bytes
                // that were signed.
                sig.update(signedData.getBytes());
                
                byte[] decodedSignature = Base64.decode(signature);
                if (!sig.verify(decodedSignature))
                {
                    Log.e(LogTag, "Signature verification failed.");
                    result = false;
                }
                else
                {
                    result = true;
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                Log.e(LogTag, "NoSuchAlgorithmException.");
                result = false;
            }
            catch (InvalidKeyException e)
            {
                Log.e(LogTag, "Invalid key specification.");
                result = false;
            }
            catch (SignatureException e)
            {
                Log.e(LogTag, "Signature exception.");
                result = false;
            }
            catch (Base64DecoderException e)
            {
                Log.e(LogTag, "Base64 decoding failed.");
                result = false;
            }
        }
        
        return result;
    }

    /**
     * Bundle keys and purchase JSON field names of the version 3 billing API, plus the API version
     * sent with every call; the private constructor prevents instantiation.
     */
    static private final class Constants {

        private Constants() {
        }

        // Common tags
        static public final String RESPONSE_CODE                             = "RESPONSE_CODE";
        static public final String RESPONSE_BUY_INTENT                       = "BUY_INTENT";

        // Billing API version
        static public final int IN_APP_BILLING_API_VERSION                   = 3;

        // get_purchases response keys
        static public final String INAPP_PURCHASE_ITEM_LIST                   = "INAPP_PURCHASE_ITEM_LIST";
        static public final String INAPP_PURCHASE_DATA_LIST                   = "INAPP_PURCHASE_DATA_LIST";

        // purchase_data fields
        static public final String INAPP_PURCHASE_DATA_PRODUCT_ID_FIELD    = "productId";
        static public final String INAPP_PURCHASE_DATA_PAYLOAD_FIELD     = "developerPayload";
        static public final String INAPP_PURCHASE_DATA_TOKEN_FIELD         = "purchaseToken";
    }
}
