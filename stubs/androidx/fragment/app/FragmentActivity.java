/** Stand-in for AndroidX's FragmentActivity: a plain Activity that hosts Fragment stand-ins. */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
