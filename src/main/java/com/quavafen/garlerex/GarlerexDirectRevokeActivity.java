/*
 * Runs the same direct data-source flow as the connection activity, but with cookie deletion on
 * and without forcing the browser. Intent extras pick the partner user and the data source. The
 * connector callback closes the activity after a result or an error.
 */
package com.quavafen.garlerex;

import android.util.Log;
import android.widget.Toast;

import com.quavafen.R;
import com.garlerex.connector.Connector;
import com.garlerex.connector.ConnectorCallback;

public class GarlerexDirectRevokeActivity extends GarlerexWebViewActivity {

	@Override
	void loadWebView() {

		//direct connections require the data source and the partner user ID

		if (getIntent().hasExtra("DataSource") && getIntent().hasExtra("PartnerUserID")) {

			String garlerexUser = getIntent().getStringExtra("PartnerUserID");

			Connector connector = new Connector(this, "GARLEREX_APP_ID_PLACEHOLDER", garlerexUser);
			// Turned on here, while the connection activity passes false.
			connector.enableCookieDeletion(true);

			boolean relogin = true;
			// This is the same call GarlerexDirectConnectionActivity makes with true.
			boolean forceBrowser = false;

			// getIntExtra falls back to 1 only when the DataSource extra holds no int, since its
			// presence was checked above.
			connector.handleDataSourceDirectConnection(forceBrowser, getIntent().getIntExtra("DataSource", 1), relogin, webView, new ConnectorCallback() {

				@Override
				public void onResult(String accessToken, int errorCode, boolean isPartnerUserCreated, String infoMessage) {
					finish();
				}

				@Override
				public void onError(String errorMessage, int errorCode, String detailedErrorsJSON) {

					// The revoke error string gets code, message and detailed JSON in that order,
					// for both the log and the toast.
					Log.w(GarlerexDirectRevokeActivity.class.getSimpleName(), getString(R.string.direct_revoke_error, errorCode, errorMessage, detailedErrorsJSON));
					Toast.makeText(GarlerexDirectRevokeActivity.this, getString(R.string.direct_revoke_error, errorCode, errorMessage, detailedErrorsJSON), Toast.LENGTH_LONG).show();

					finish();
				}
			});
		}
	}
}
