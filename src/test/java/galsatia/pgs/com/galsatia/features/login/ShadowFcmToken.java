package galsatia.pgs.com.galsatia.features.login;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side: on a device Google Play services hand FirebaseMessaging its push token; the JVM has no Play services,
 * so the token request fails. This gives the token a device would have.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFcmToken {
    public static final String TOKEN = "fcm-token-of-this-device";

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
