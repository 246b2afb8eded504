/*
 * Shows the three subscription tiers with their Play Billing prices, lets the user buy one, and
 * restores which tiers are active. onStart connects or reuses a BillingClient, then runs two async
 * queries side by side: product details give the prices and the ProductDetails used by the card
 * taps, and owned subscriptions give the active states plus the tier stored in
 * PlantelActivity.subPremium. Billing callbacks only write fields and post an empty message to a
 * Handler, which copies those fields into the TextViews and dismisses the shared progress dialog.
 * Purchases made here come back through onPurchasesUpdated, which acknowledges them and marks the
 * bought tier active.
 */
package com.eltevik.trainingfeel.pantallas;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.eltevik.trainingfeel.R;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Registered as the BillingClient's PurchasesUpdatedListener, so the result of every
 * launchBillingFlow lands in onPurchasesUpdated.
 */
public class SuscripcionesActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    SuscripcionesActivity instancia;
    /**
     * Built in onCreate and rebuilt in iniciarCliente whenever it is not ready, so the instance
     * can change between onStart calls.
     */
    private BillingClient billingClient;
    /**
     * Progress dialog opened by iniciarCliente; the price path, the status path and the error
     * paths each dismiss it, so it closes when the first of them finishes.
     */
    ProgressDialog cargando;
    /**
     * Formatted prices, empty until the product details query answers; manejadorPrecios shows them
     * as they are at that moment.
     */
    String precioBasic = "", precioPlus = "", precioGold = "";
    /**
     * Stay null until the details query returns that product id; a card tap before then does
     * nothing because initiatePurchase returns on null.
     */
    ProductDetails prodBasic, prodPlus, prodGold;
    /**
     * Each holds the localized "active" string or is empty; processPurchases clears all three
     * before refilling them.
     */
    String estadoBasic = "", estadoPlus = "", estadoGold = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_suscripciones);
        // enablePendingPurchases and the listener are set here; the builder in iniciarCliente
        // repeats both so a rebuilt client behaves the same.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        Window ventana=getWindow();
        // setStatusBarColor only shows when the window draws the system bar backgrounds and is not
        // translucent, hence the two flag changes before the API-gated call.
        ventana.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ventana.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ventana.setStatusBarColor(ContextCompat.getColor(this, R.color.fondo_splash));
        ((CardView)findViewById(R.id.basic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so the tap uses whatever details the latest query
                // stored.
                initiatePurchase(prodBasic);
            }
        });
        ((CardView)findViewById(R.id.plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePurchase(prodPlus);
            }
        });
        ((CardView)findViewById(R.id.gold)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePurchase(prodGold);
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen shows the dialog again and reloads
        // prices and owned subscriptions.
        iniciarCliente();
    }

    /**
     * Created during construction, so it is bound to the main thread's looper; billing callbacks
     * post here so the views are only touched on that thread.
     */
    Handler manejadorPrecios = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            System.out.println("---precios;");
            ((TextView)findViewById(R.id.price_basic)).setText(precioBasic);
            ((TextView)findViewById(R.id.price_plus)).setText(precioPlus);
            ((TextView)findViewById(R.id.price_gold)).setText(precioGold);
            cargando.dismiss();
            // Returning false lets Handler.handleMessage run as well; for a plain Handler that
            // does nothing.
            return false;
        }
    });
    /**
     * Same main-thread hand-off as the price handler, for the three status labels.
     */
    Handler manejadorEstados = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            System.out.println("---estados: "+estadoBasic+" - "+estadoPlus+" - "+estadoGold);
            ((TextView)findViewById(R.id.estado_basic)).setText(estadoBasic);
            ((TextView)findViewById(R.id.estado_plus)).setText(estadoPlus);
            ((TextView)findViewById(R.id.estado_gold)).setText(estadoGold);
            cargando.dismiss();
            return false;
        }
    });
    /**
     * Ready client: both queries run at once. Otherwise a fresh client connects first and runs
     * them from onBillingSetupFinished. Either way the dialog is shown first so each result path
     * can dismiss it.
     */
    public void iniciarCliente() {
        // Indeterminate dialog with an empty title; it stays up until a handler or an error path
        // dismisses it.
        cargando = ProgressDialog.show(this,  "", getString(R.string.cargando), true);
        if(billingClient.isReady()){
            System.out.println("---ready");
            cargarPreciosSubs();
            restaurarCompras();
        }
        else {
                // Replaces the previous client, including the one from onCreate, before the
                // connection is started.
                billingClient = BillingClient.newBuilder(this)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        System.out.println("---onBillingSetupFinished: "+billingResult.getDebugMessage());
                        // Only a successful setup runs the queries; any other code closes the
                        // dialog and shows the debug message.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            cargarPreciosSubs();
                            restaurarCompras();
                        }
                        else{
                            cargando.dismiss();
                            Toast.makeText(getApplicationContext(), "Error "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        // A later disconnect only closes the dialog and informs the user; no
                        // reconnect is tried here, so the next onStart connects again.
                        cargando.dismiss();
                        System.out.println("---onBillingServiceDisconnected");
                        Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }
    /**
     * Queries subscriptions only; in-app products are not part of this query.
     */
    private void restaurarCompras(){
        System.out.println("---restaurarCompras");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            // On success the list goes to processPurchases, which also dismisses
                            // the dialog; on failure the dialog is closed here.
                            processPurchases(list);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Error "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            cargando.dismiss();
                        }
                    }
                });
    }
    /**
     * Rebuilds the tier and the three status strings from the owned list. Only PURCHASED entries
     * count, and unacknowledged ones are acknowledged on the way.
     */
    private void processPurchases (List<Purchase> list) {
        System.out.println("---processPurchases: "+list.size());
        if(list==null){
            cargando.dismiss();
            return;
        }
        // Reset first, so a subscription that is no longer in the list no longer counts. 0 means
        // none, 1 basic, 2 plus, 3 gold.
        PlantelActivity.subPremium=0;
        estadoBasic = "";
        estadoPlus = "";
        estadoGold = "";
        // Order matters for the labels. With basic then plus, the tier goes 1 then 2 and both
        // labels say active. With plus then basic, the tier is already 2, so basic stays empty.
        for (Purchase p : list) {
            System.out.println("---STATUS:"+p.getPurchaseState());
            if (p.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                System.out.println("--- isAcknowledged: "+p.isAcknowledged());
                // Acknowledges any purchase still pending acknowledgement each time purchases are
                // restored, not only right after buying.
                if (!p.isAcknowledged())
                    acknowledgePurchase(p.getPurchaseToken());
                for (String sku : p.getProducts()) {
                    System.out.println("---sku:" + sku);
                    // A higher tier is never downgraded by a lower one
                    switch (sku) {
                        case "trainingfeel.basic":
                            if (PlantelActivity.subPremium==0){
                                PlantelActivity.subPremium = 1;
                                estadoBasic = getString(R.string.active);
                                System.out.println("--- subPremium = 1");
                            }
                            break;
                        case "trainingfeel.plus":
                            if (PlantelActivity.subPremium < 2) {
                                PlantelActivity.subPremium = 2;
                                estadoPlus = getString(R.string.active);
                                System.out.println("--- subPremium = 2");
                            }
                            break;
                        case "trainingfeel.gold":
                            // Gold sets the tier to 3 without a check, because no other id in the
                            // switch can raise it further.
                            PlantelActivity.subPremium = 3;
                            estadoGold = getString(R.string.active);
                            System.out.println("--- subPremium = 3");
                            break;
                    }
                }
            }
        }
        System.out.println("---finRestaurar: "+ PlantelActivity.subPremium);
        // The strings are written above on the billing thread; the handler copies them to the
        // views.
        manejadorEstados.sendEmptyMessage(0);
        cargando.dismiss();
    }
    /**
     * Fire-and-forget: a failed result is neither logged nor retried here, so the purchase is
     * acknowledged again on the next restore.
     */
    private void acknowledgePurchase(String purchaseToken) {
        System.out.println("---acknowledgePurchase: "+purchaseToken);
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        // The callback only logs success and changes no state.
        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                System.out.println("---acknowledgePurchase: La compra ha sido reconocida correctamente!!!");
            }
        });
    }
    /**
     * Asks for the details of the three subscription ids in one call; the answer holds only the
     * products the store returns.
     */
    private void cargarPreciosSubs() {
        System.out.println("---cargarSubs");
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("trainingfeel.basic")
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build(),
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("trainingfeel.plus")
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build(),
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("trainingfeel.gold")
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build()))
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        System.out.println("---onProductDetailsResponse: "+list.size());
                        // Matches each result by product id, so the order of the returned list
                        // does not matter, and a missing product keeps its empty price and null
                        // details.
                        for (int i=0;i<list.size();i++){
                            ProductDetails sub = list.get(i);
                            // Uses the first pricing phase of the first offer; that phase's
                            // formatted price becomes the shown price.
                            ProductDetails.PricingPhases fase = sub.getSubscriptionOfferDetails().get(0).getPricingPhases();
                            System.out.println("---sub:"+sub.getName()+" - "+sub.getProductId()+ " : "+fase.getPricingPhaseList().get(0).getFormattedPrice());
                            if(sub.getProductId().equals("trainingfeel.basic")){
                                precioBasic = fase.getPricingPhaseList().get(0).getFormattedPrice();
                                prodBasic=sub;
                            }
                            else if(sub.getProductId().equals("trainingfeel.plus")){
                                precioPlus = fase.getPricingPhaseList().get(0).getFormattedPrice();
                                prodPlus=sub;
                            }
                            else if(sub.getProductId().equals("trainingfeel.gold")){
                                precioGold = fase.getPricingPhaseList().get(0).getFormattedPrice();
                                prodGold=sub;
                            }
                        }
                        // Posted even if no product matched, so the dialog still closes and the
                        // prices stay empty.
                        manejadorPrecios.sendEmptyMessage(0);
                    }
                }
        );
    }
    /**
     * Starts the store purchase sheet for the chosen tier, using the same first offer whose price
     * is shown.
     */
    private void initiatePurchase(ProductDetails sub) {
        // Product details not loaded yet
        if (sub == null)
            return;
        // The offer token picks which offer is bought; it comes from the same first entry as the
        // shown price.
        String offerToken = sub.getSubscriptionOfferDetails().get(0).getOfferToken();
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(sub)
                                // offerToken of the first SubscriptionOfferDetails
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // The outcome comes back asynchronously in onPurchasesUpdated, not as this call's result.
        billingClient.launchBillingFlow(this, billingFlowParams);
    }
    /**
     * Only the first purchase and its first product id are checked. The matching label becomes
     * active, but PlantelActivity.subPremium is not changed here; processPurchases sets it on the
     * next restore.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            System.out.println("---onPurchasesUpdated");
            // For a single-subscription purchase the list holds one Purchase with one product id,
            // which is the tier just bought.
            System.out.println("purchase:"+list.get(0).getProducts().get(0));
            if (!list.get(0).isAcknowledged())
                acknowledgePurchase(list.get(0).getPurchaseToken());
            if(list.get(0).getProducts().get(0).equals("trainingfeel.basic"))
                estadoBasic = getString(R.string.active);
            if(list.get(0).getProducts().get(0).equals("trainingfeel.plus"))
                estadoPlus = getString(R.string.active);
            if(list.get(0).getProducts().get(0).equals("trainingfeel.gold"))
                estadoGold = getString(R.string.active);
            // Only the label of the bought tier is set here; the others keep the values from the
            // last restore.
            manejadorEstados.sendEmptyMessage(0);
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Already-owned is only logged; the state shown stays as the last restore left it.
            System.out.println("---onPurchasesUpdated OWNED");
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
            System.out.println("---onPurchasesUpdated CANCELADA");
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        }
        else {
            System.out.println("---onPurchasesUpdated ERROR:"+billingResult.getDebugMessage());
            Toast.makeText(getApplicationContext(), "Error "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
