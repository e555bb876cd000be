/*
 * Runs in-app purchases through the Play Billing library and reports each outcome to the game as a
 * string code. init builds a BillingClient with this object as its purchase listener and connects.
 * mIsReady, set by the connection callbacks, gates payForGoods and quaryPurchase, which reconnect
 * and return while it is false. A purchase flows through a product details query, the billing
 * flow, onPurchasesUpdated and handlePurchase. handlePurchase checks the RSA signature with the
 * key in AppConstants, consumes the purchase, and sends its fields before the PayCallback code.
 */
package com.alsalin.androidsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class GooglePay implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePay";

    private UnityCallBackFunc mCallFunc;
    private Activity mActivity;

    /**
     * True only between a successful setup and the next disconnect. The two payment entry points
     * read it to decide whether to reconnect instead of using the client.
     */
    private boolean mIsReady = false;
    /**
     * Sent as the PayCallback code when the product query returns a null or empty details list.
     */
    private static final String SKU_IS_EMPTY = "9"; //定义内部错误码，用于商品ID未查询到

    // Other
    private String devPayload = "";
    /**
     * Created in init and set to null in onDestroy.
     */
    private BillingClient billingClient;

    public void init(Activity activity, UnityCallBackFunc callBackFunc) {
        Log.d(TAG, "################ init");
        mActivity = activity;
        mCallFunc = callBackFunc;

        // enablePendingPurchases lets purchases that are not yet paid be reported, and
        // setListener(this) routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // The connection completes asynchronously, so mIsReady is still false when init returns. A
        // payForGoods made right away only reconnects.
        ClientConnect();
    }

    public void setDevPayload(String payload) {
        Log.d(TAG, "################ setDevPayload" + payload);
        this.devPayload = payload;
    }

    private void ClientConnect() {
        Log.d(TAG, "################ ClientConnect");
        // Each call registers a new listener. A disconnect calls this method again, so
        // reconnecting keeps going for as long as disconnects keep coming.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "################ onBillingSetupFinished: IN");
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    mIsReady = true;
                } else {
                    Log.d(TAG, "################ onBillingSetupFinished: ResponseCode is " + responseCode);
                    // A setup failure is reported as a PayCallback carrying the raw response code
                    // even though no payment was requested, and mIsReady stays false.
                    onPayCallBack(Integer.toString(responseCode));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "################ onBillingServiceDisconnected");
                // Clearing the flag before reconnecting makes payment calls start a new connection
                // rather than use the lost one.
                mIsReady = false;
                // Try to restart the connection right away by calling
                // the startConnection() method again.
                ClientConnect();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        //解决支付结果
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated code = " + responseCode + " , msg = " + debugMessage);

        //回调支付结果
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with a null list sends nothing. Each listed purchase is handled on its
            // own, so one update can produce several PayCallback messages.
            if (purchases != null) {
                //循环购买列表，确保订单完成
                for (Purchase purchase : purchases) {
                    //购买成功处理
                    Log.d(TAG, "onPurchasesUpdated: PurchaseJson is " + purchase.getOriginalJson());
                    handlePurchase(purchase);
                }
            }
        } else {
            // Every non-OK code, user cancellation included, goes to the game as the raw billing
            // response code, with no purchase fields.
            onPayCallBack(Integer.toString(responseCode));
        }
    }

    /**
     * 查询商品id
     */
    //发起支付时，根据商品id申请GooglePay支付
    public void payForGoods(@NonNull final String goodsID) {
        Log.d(TAG, "################ payForGoods: IN");
        // When not ready, a fresh connection is started and nothing is sent to the game, so the
        // caller has to retry after setup succeeds.
        if (!mIsReady) {
            Log.d(TAG, "################ client is not ready, reconnect");
            ClientConnect();
            return;
        }

        //通过商品ID设置查询进去
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(goodsID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        // Only one product of type INAPP is queried, so the response holds at most the details for
        // goodsID.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();

        //请求查询
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
                int responseCode = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                Log.d(TAG, "onSkuDetailsResponse code = " + responseCode + " , msg = " + msg + " , productDetailsList = " + list);
                // With an OK code and a non-empty list, only the entry whose id equals goodsID
                // launches the flow. If none matches, nothing is sent to the game.
                if (responseCode == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    for (ProductDetails productDetails : list) {
                        String sku = productDetails.getProductId();
                        Log.d(TAG, "################ payForGoods: productId is " + sku);
                        if (goodsID.equals(sku)) {//通过商品ID确定调起哪个SKU
                            // 调起支付 回调响应
                            lanuchBillingFlow(productDetails);
                            break;
                        }
                    }
                } else {
                    // A null or empty list maps to SKU_IS_EMPTY even when the code is an error.
                    // The raw code is sent only when entries came back but the code is not OK.
                    if (list == null || list.isEmpty()) {//如果查询列表为空，则说明商品查询失败
                        onPayCallBack(SKU_IS_EMPTY);
                    } else {
                        onPayCallBack(Integer.toString(responseCode));
                    }
                }
            }
        });

    }

    //通过商品详情，定义支付参数并调用支付方法
    private void lanuchBillingFlow(@NonNull ProductDetails productDetails) {
        //定义支付参数
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(devPayload)
                .build();

        //调起支付回调
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
        int code = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        Log.d(TAG, "lanuchBillingFlow code = " + code + " , msg = " + msg);

        // An OK code only means the purchase screen opened, and the real result arrives later in
        // onPurchasesUpdated. So only launch failures are reported here.
        if (code != BillingClient.BillingResponseCode.OK) {
            onPayCallBack(Integer.toString(code));
        }
    }

    // 定义支付结果回调响应监听
    private void handlePurchase(Purchase purchase) {
        // The listener captures purchase, so the success branch can forward its fields once the
        // asynchronous consume finishes.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                int code = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                Log.d(TAG, "onConsumeResponse code = " + code + " , msg = " + msg + " , purchaseToken = " + purchaseToken);
                // On a successful consume the purchase fields are sent before PayCallback, so the
                // game already holds them when it sees the OK code. SetIdentifier carries only the
                // first product id.
                if (code == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "PurchaseJson is " + purchase.getOriginalJson());
                    Log.d(TAG, "Signature is " + purchase.getSignature());
                    Log.d(TAG, "Token is " + purchase.getPurchaseToken());
                    Log.d(TAG, "Identifier is " + purchase.getProducts().get(0));
                    Log.d(TAG, "BillingNum is "+purchase.getAccountIdentifiers().getObfuscatedAccountId());

                    mCallFunc.sendMessage("SetPurchase", purchase.getOriginalJson());//控制消息发送到Unity
                    mCallFunc.sendMessage("SetSignature", purchase.getSignature());//控制消息发送到Unity
                    mCallFunc.sendMessage("SetOrderID", purchase.getOrderId());//控制消息发送到Unity
                    mCallFunc.sendMessage("SetIdentifier", purchase.getProducts().get(0));//控制消息发送到Unity
                    mCallFunc.sendMessage("setBillingNum",purchase.getAccountIdentifiers().getObfuscatedAccountId());//控制消息发送到Unity
                }
                // PayCallback carries the consume response code on every consume result, success
                // or failure.
                onPayCallBack(Integer.toString(code));
            }
        };
        // Pending and already acknowledged purchases are skipped without any callback. Only
        // purchased, unacknowledged ones are verified and consumed.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // A failed check reports ERROR and skips consuming, so the purchase stays owned
                // and can come back from quaryPurchase.
                if (!verifyPurchase(purchase)) {
                    onPayCallBack(Integer.toString(BillingClient.BillingResponseCode.ERROR));
                    return;
                }
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.consumeAsync(consumeParams, consumeResponseListener);
            }
        }
    }

    //校验购买签名
    private boolean verifyPurchase(Purchase purchase) {
        // Decodes the Base64 key into an X.509 RSA public key, then checks the Base64-decoded
        // signature over the UTF-8 bytes of the original purchase JSON with SHA1withRSA. Each
        // caught exception, including malformed Base64 reported as IllegalArgumentException, ends
        // in false.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyByte = Base64.decode(AppConstants.googlePay_base64Key, Base64.DEFAULT);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyByte));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(publicKey);
            signature.update(purchase.getOriginalJson().getBytes("utf-8"));
            boolean checkSign = signature.verify(Base64.decode(purchase.getSignature().getBytes(), Base64.DEFAULT));
            Log.d(TAG, "checkSign is " + checkSign);
            return checkSign;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    //回调支付结果
    private void onPayCallBack(String code) {
        // Every payment result funnels through here. The text is either a billing response code or
        // SKU_IS_EMPTY.
        mCallFunc.sendMessage("PayCallback", code);
    }

    //查询接口
    //GooglePay中未处理的购买记录
    public void quaryPurchase() {
        // Same readiness rule as payForGoods: reconnect and return with no callback.
        if (!mIsReady) {
            Log.d(TAG, "################ client is not ready, reconnect");
            ClientConnect();
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                int code = billingResult.getResponseCode();
                Log.d(TAG, "queryPurchase code = " + code + " getPurchasesList = " + purchaseList);
                // Each returned purchase goes through handlePurchase, so unacknowledged ones are
                // verified and consumed as if just bought. An error code or an empty list sends
                // nothing to the game.
                if (code == BillingClient.BillingResponseCode.OK && !purchaseList.isEmpty()) {
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }
                }
            }
        };
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * These hooks do no work; the billing connection is only ended in onDestroy.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Ends the connection and drops the client, so init has to run again to build a new one.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
