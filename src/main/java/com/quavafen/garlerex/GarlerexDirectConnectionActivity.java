/*
 * Starts a direct data-source connection inside the inherited web view. The partner user ID and
 * data source number come from the launching intent, and a Connector is built for that user. Its
 * callback closes the activity once a result or an error arrives.
 */
package com.quavafen.garlerex;

import android.util.Log;
import android.widget.Toast;

import com.quavafen.R;
import com.garlerex.connector.Connector;
import com.garlerex.connector.ConnectorCallback;

public class GarlerexDirectConnectionActivity extends GarlerexWebViewActivity {

	@Override
	void loadWebView() {

		//direct connections require the data source and the partner user ID

		if (getIntent().hasExtra("DataSource") && getIntent().hasExtra("PartnerUserID")) {

			// Both extras were checked above. Without them nothing loads, and the activity is
			// never finished.
			String garlerexUser = getIntent().getStringExtra("PartnerUserID");

			// Cookie deletion stays off here, while the revoke activity turns it on.
			Connector connector = new Connector(this, "GARLEREX_APP_ID_PLACEHOLDER", garlerexUser);
			connector.enableCookieDeletion(false);

			boolean relogin = true;
			// GarlerexDirectRevokeActivity makes the same call with false.
			boolean forceBrowser = true;

			connector.handleDataSourceDirectConnection(forceBrowser, getIntent().getIntExtra("DataSource", 1), relogin, webView, new ConnectorCallback() {

				@Override
				public void onResult(String accessToken, int errorCode, boolean isPartnerUserCreated, String infoMessage) {
					// Finishes on any result, whatever errorCode holds.
					finish();
				}

				@Override
				public void onError(String errorMessage, int errorCode, String detailedErrorsJSON) {

					// The log and the toast use the same resource string, filled in the order
					// code, message, detailed JSON.
					Log.w(GarlerexDirectConnectionActivity.class.getSimpleName(), getString(R.string.direct_connection_error, errorCode, errorMessage, detailedErrorsJSON));
					Toast.makeText(GarlerexDirectConnectionActivity.this, getString(R.string.direct_connection_error, errorCode, errorMessage, detailedErrorsJSON), Toast.LENGTH_LONG).show();

					finish();
				}
			});
		}
	}
}
