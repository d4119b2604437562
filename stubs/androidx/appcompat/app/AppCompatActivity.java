/** Stand-in for AndroidX's AppCompatActivity: a plain FragmentActivity. */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
