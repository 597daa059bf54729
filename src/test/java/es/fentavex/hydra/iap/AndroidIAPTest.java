package es.fentavex.hydra.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.PlayStore;

import es.fentavex.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidIAPTest {
    private static final String[] SKUS = {"gems10", "gems50", "unknown"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
    private PlayStore store;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // AndroidIAP.instance is static and shared by every test. A completed setup makes later
        // calls answer synchronously, as the repeat test shows, so this reset keeps each test on
        // the first-setup path.
        AndroidIAP.instance.mSetupDone = false;
        activity = Engine.start().get();
        store = new PlayStore(app);
        // 990000 micros is $0.99. The setup test expects it reported as 99, which is micros
        // divided by 10,000; 4990000 likewise gives 499.
        store.addProduct("gems10", "10 gems", "$0.99", 990000);
        store.addProduct("gems50", "50 gems", "$4.99", 4990000);
    }

    /** What installing the store does: the billing intent resolves to its service. */
    private void installStore() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = billing.getPackageName();
        info.serviceInfo.name = billing.getClassName();
        // The bind intent must resolve through the package manager, or setup sees no billing
        // service, as in the first half of the failure test.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Binding the component hands the store itself over as the binder, so the stub's
        // asInterface finds it through queryLocalInterface.
        shadowOf(app).setComponentNameAndServiceForBindService(billing, store);
    }

    /**
     * Buys sku behind the app's back, so a purchase is already owned when setup runs. getBuyIntent
     * (API version 3) sets the pending sku that purchaseResult needs.
     */
    private void ownPaid(String sku) throws Exception {
        store.setPaid(sku);
        store.getBuyIntent(3, app.getPackageName(), sku, "inapp", "");
        store.purchaseResult();
    }

    @Test
    public void setupListsTheStoresItemsThenRepeatsSynchronously() throws Exception {
        installStore();
        AndroidIAP.instance.startSetup("https://shop.example", SKUS, 7);
        Engine.awaitCall("onGetItemsSuccess");
        assertEquals(Arrays.asList("onUpdateID gems10 10 gems $0.99 99 7", "onUpdateID gems50 50 gems $4.99 499 7",
                "onGetItemsSuccess 7"), Engine.calls);

        Engine.calls.clear();
        // No await follows: the second setup must have made all three calls by the time startSetup
        // returns.
        AndroidIAP.instance.startSetup("https://shop.example", SKUS, 8);
        assertEquals(3, Engine.calls.size());
        assertEquals("onGetItemsSuccess 8", Engine.calls.get(2));
    }

    @Test
    public void setupConsumesPurchasesStillOwned() throws Exception {
        installStore();
        ownPaid("gems50");
        AndroidIAP.instance.startSetup("", SKUS, 7);
        Engine.awaitCall("onConsume");
        assertTrue(Engine.calls.contains("onConsumeMultiItemsSuccess [gems50] 7"));
        // Once the owned purchase is consumed, the store's data list is empty.
        assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void setupFailsWithoutBillingOrWhenUnsupported() throws Exception {
        // No store is installed, so the failure is expected synchronously. With billing
        // unsupported, it arrives later and must be awaited.
        AndroidIAP.instance.startSetup("", SKUS, 7);
        assertEquals(Arrays.asList("onStartSetupFail 7"), Engine.calls);

        installStore();
        store.billingSupported = false;
        Engine.calls.clear();
        AndroidIAP.instance.startSetup("", SKUS, 7);
        Engine.awaitCall("onStartSetupFail");
    }

    @Test
    public void aFailingRepeatQueryFailsSetupAndTheNextCallSetsUpAgain() throws Exception {
        installStore();
        AndroidIAP.instance.startSetup("", SKUS, 7);
        Engine.awaitCall("onGetItemsSuccess");
        // Disconnecting every bound connection simulates the billing service dying after a good
        // setup.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceDisconnected(billing);
        }
        Engine.calls.clear();
        AndroidIAP.instance.startSetup("", SKUS, 7);
        assertEquals(Arrays.asList("onStartSetupFail 7"), Engine.calls);

        Engine.calls.clear();
        AndroidIAP.instance.startSetup("", SKUS, 7);
        // An empty list shows that this setup starts over asynchronously instead of failing again.
        assertTrue(Engine.calls.isEmpty());
        Engine.awaitCall("onGetItemsSuccess");
    }

    private void buy(String sku) throws Exception {
        Object before = shadowOf(activity).getLastIntentSenderRequest();
        AndroidIAP.instance.startPurchase(sku, 9);
        // The new request is detected by identity against the one recorded before startPurchase.
        Engine.await(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
        Instrumentation.ActivityResult result = store.purchaseResult();
        // The request code is taken from the activity's own request, so the app recognises the
        // result as its purchase.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                result.getResultCode(), result.getResultData());
    }

    @Test
    public void anUnpaidPurchaseFailsAndAPaidOneIsConsumed() throws Exception {
        installStore();
        AndroidIAP.instance.startSetup("", SKUS, 7);
        Engine.awaitCall("onGetItemsSuccess");
        Engine.calls.clear();
        buy("gems10");
        // No setPaid was made, so the store answers cancelled and only the purchase failure is
        // reported.
        assertEquals(Arrays.asList("onPurchaseItemsFail 9"), Engine.calls);

        store.setPaid("gems10");
        buy("gems10");
        Engine.awaitCall("onConsume");
        // The consume success is expected as the second call after the purchase, with the
        // purchase's 9.
        assertEquals("onConsumeMultiItemsSuccess [gems10] 9", Engine.calls.get(1));
    }
}
