/*
 * Dialog that sells one in-app product for removing ads. Creating the view shows a spinner, builds
 * a billing client with this fragment as its purchase listener, connects, and then queries the
 * product details, which fill the price texts and tag the buy button. A buy click launches the
 * store flow, and results return through onPurchasesUpdated, where valid purchases are
 * acknowledged if needed, saved as purchased, reported to MainActivity, and the dialog is
 * dismissed. The shared billingReady flag decides whether each billing call first needs a new
 * connection, and any error replaces the content with an error text.
 */
package app.brarovio;

import model.AppConstants;

import util.PurchaseHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.briderio.videoandimageeditor.VideoEditorApplication;
import com.briderio.videoandimageeditor.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

public class RemoveAdsFragment extends DialogFragment implements PurchasesUpdatedListener {

	private BillingClient billingClient;
	/**
	 * Set true only by a successful setup and false on disconnect; runWhenBillingReady reads it to
	 * choose between a direct call and a reconnect.
	 */
	private boolean billingReady;
	private View progressView, contentView;
	private TextView errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds.removeAdsFragment, container, false);
		rootView.findViewById(ViewIds.closeButton).setOnClickListener(this::onCloseClicked);
		errorView = rootView.findViewById(ViewIds.errorText);
		contentView = rootView.findViewById(ViewIds.content);
		progressView = rootView.findViewById(ViewIds.progress);
		// Must come after the view lookups, because startBillingConnection immediately calls
		// showLoading, which posts through progressView.
		startBillingConnection(rootView.getContext());
		return rootView;
	}

	private void onCloseClicked(View v) {
		dismiss();
	}

	/**
	 * The done callback runs only when setup returns OK. On any other code it is dropped, and an
	 * error is posted to the main thread unless the activity is gone or finishing.
	 */
	private void connectBilling(Runnable done) {
		billingClient.startConnection(new BillingClientStateListener() {

			private void showSetupError() {
				showError(getString(StringIds.purchaseError));
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					billingReady = true;
					if (done != null) done.run();
				} else if (getActivity() != null && !getActivity().isFinishing()) VideoEditorApplication.runOnMainThread(this::showSetupError);
			}

			@Override
			public void onBillingServiceDisconnected() {
				// After this, the next runWhenBillingReady starts a fresh connection instead of
				// calling the client.
				billingReady = false;
			}
		});
	}

	private void querySkuDetails() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			List<String> skuList = new ArrayList<>();
			skuList.add("video_and_image_editor_remove_ads");
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(skuList).setType("inapp");
			// The answer arrives in onSkuDetailsResponse, which fills the dialog or shows the
			// error.
			billingClient.querySkuDetailsAsync(params.build(), this::onSkuDetailsResponse);
		}
	}

	private void onPurchaseAcknowledged(BillingResult billingResult) {
		// These are the same finishing steps that handlePurchase uses for a purchase that is
		// already acknowledged.
		PurchaseHelper.savePurchaseStatus(AppConstants.PurchaseStatus.PURCHASED);
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).onPurchaseCompleted();
		}
		dismiss();
	}

	private void acknowledgePurchase(String purchaseToken) {
		AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
		billingClient.acknowledgePurchase(acknowledgePurchaseParams, this::onPurchaseAcknowledged);
	}

	private void queryInAppPurchases() {
		billingClient.e(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
	}

	// Starts the billing flow of a particular item
	private void launchBillingFlow(SkuDetails sku, Activity activity) {
		BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
		billingClient.launchBillingFlow(activity, flowParams);
	}

	// Called when the buy button is clicked
	private void onBuyClicked(View v) {
		Activity activity = getActivity();
		if (activity != null) {
			// The tag is the SkuDetails stored by bindSkuDetails, so the button only works after a
			// successful detail query.
			final SkuDetails skuDetail = (SkuDetails)v.getTag();
			// The activity is captured now, and the flow goes through runWhenBillingReady so a
			// dropped connection is rebuilt first.
			runWhenBillingReady(() -> launchBillingFlow(skuDetail, activity));
		}
	}

	private void bindSkuDetails(List<SkuDetails> list, View view) {
		// Only the first entry is shown; onSkuDetailsResponse calls this only with a non-empty
		// list.
		final SkuDetails skuDetail = list.get(0);
		((TextView)view.findViewById(ViewIds.skuPrimaryText)).setText(skuDetail.c());
		((TextView)view.findViewById(ViewIds.skuSecondaryText)).setText(skuDetail.a());
		((TextView)view.findViewById(ViewIds.scrollableText)).setMovementMethod(new ScrollingMovementMethod());
		view.findViewById(ViewIds.buyButton).setTag(skuDetail);
		view.findViewById(ViewIds.buyButton).setOnClickListener(this::onBuyClicked);
	}

	private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
		// A detached fragment ignores the answer, since getString and the views need an attached
		// activity.
		if (getActivity() == null) {
			return;
		} else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			showError(getString(StringIds.purchaseError));
		} else if (list != null && list.size() > 0) {
			final View rootView = getView();
			// Binding is posted onto the view's queue rather than touching the views inside the
			// billing callback.
			if (rootView != null) rootView.post(() -> bindSkuDetails(list, rootView));
			showLoading(false);
		}
	}

	private void setLoading(boolean show) {
		// Loading keeps the spinner's space with INVISIBLE and removes the content with GONE; the
		// false case reverses both.
		progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		contentView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void showLoading(boolean show) {
		progressView.post(() -> setLoading(show));
	}

	private void handlePurchase(Purchase purchase) {
		// Purchases in any other state are ignored, so nothing is saved until the store reports
		// PURCHASED.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				String purchaseToken = purchase.getPurchaseToken();
				// The status is saved only later, in onPurchaseAcknowledged, once the store
				// answers the acknowledgement.
				runWhenBillingReady(() -> acknowledgePurchase(purchaseToken));
			} else {
				PurchaseHelper.savePurchaseStatus(AppConstants.PurchaseStatus.PURCHASED);
				if (getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).onPurchaseCompleted();
				}
				dismiss();
			}
		}
	}

	private void showError(String message) {
		// Posting through progressView moves the view changes onto its thread; a finishing
		// activity only gets a log line.
		if (getActivity() != null && !getActivity().isFinishing()) progressView.post(() -> showErrorMessage(message));
		else Log.i("AcquireFragment", "No need to show an error - activity is finishing already");
	}

	private void runWhenBillingReady(Runnable runnable) {
		// When not ready, the runnable becomes the done callback of a new connection, so it runs
		// only if that setup succeeds.
		if (!billingReady) connectBilling(runnable);
		else runnable.run();
	}

	private void startBillingConnection(Context context) {
		showLoading(true);
		billingClient = BillingClient.newBuilder(context)
				.setListener(this)
				.b().build();
		// The first task after connecting is the detail query that replaces the spinner with the
		// offer.
		connectBilling(this::querySkuDetails);
	}

	private void showErrorMessage(String message) {
		progressView.setVisibility(View.INVISIBLE);
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(message);
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List list) {
		// Each purchase must pass PurchaseHelper.isValidPurchase; others are skipped without any
		// message.
		if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && list != null) {
			for (Purchase purchase : (List<Purchase>) list) {
				if (PurchaseHelper.isValidPurchase(purchase)) {
					handlePurchase(purchase);
				}
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			// queryInAppPurchases passes this same method as its callback, so its result comes
			// back through the branches here.
			runWhenBillingReady(this::queryInAppPurchases);
		} else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) showError(getString(StringIds.purchaseError));
			else showError(getString(StringIds.purchaseError));
		}
	}
}
