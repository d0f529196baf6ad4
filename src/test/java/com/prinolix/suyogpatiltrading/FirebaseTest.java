/*
 * Checks the Firebase messaging service through its effects. A new token must reach the
 * Configuration table and the portal's GetFirebaseIdOfUser, be sent again on later launches, and
 * replace the stored row rather than add one. A push message body must be toasted and put into the
 * login screen's mobile-number field.
 */
package com.prinolix.suyogpatiltrading;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.prinolix.suyogpatiltrading.firebase.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class FirebaseTest extends AppTestBase {

    static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newTokenIsStoredAndSentAndLaterLaunchesSendItAgain() throws Exception {
        // The splash screen is set up before the token arrives, so it is running when the
        // registration broadcast goes out.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        service().onNewToken("token-1");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
        assertEquals("token-1", config("Firebase Id"));
        assertEquals(List.of("token-1"), portal.firebaseIds);

        launch(null);
        assertEquals(List.of("token-1", "token-1"), portal.firebaseIds);

        service().onNewToken("token-2");
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals("token-2", config("Firebase Id"));
        // Replacing the token keeps a single "Firebase Id" row rather than adding a second one.
        assertEquals(1, rows("Configuration", "CName = ?", "Firebase Id"));
    }

    @Test
    public void pushMessageIsToastedAndPutInTheMobileNumberField() throws Exception {
        launch(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "9876543210");
        service().onMessageReceived(new RemoteMessage(message));
        // Idling the main looper delivers the local broadcast to the login screen before the
        // checks run.
        shadowOf(getMainLooper()).idle();

        assertEquals("Push notification: 9876543210", ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", login.etxtMobileNo.getText().toString());
    }
}
