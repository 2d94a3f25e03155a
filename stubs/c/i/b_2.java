// Stand-in for an unidentified third-party singleton (obfuscated c.i.b_2, also d.g.b_2): c() returns the instance, a(Activity) is told that a picture is about to open; it logs the call.
package c.i;

import android.app.Activity;
import android.util.Log;

public class b_2 {
    private static b_2 instance;

    public static synchronized b_2 c() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(Activity activity) {
        Log.d("b_2", "picture opened from " + activity.getClass().getSimpleName());
    }
}
