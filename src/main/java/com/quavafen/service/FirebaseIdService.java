package com.quavafen.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavafen.FirebaseHelper;

public class FirebaseIdService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String refreshedToken = s;
        Log.d("FirebaseIdService", "refreshed token " + refreshedToken);
        FirebaseHelper.setCurrentToken(refreshedToken);
    }
}
