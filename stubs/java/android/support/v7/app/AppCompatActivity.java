/* Stand-in for appcompat-v7's AppCompatActivity (not served by any registry): support-v4's FragmentActivity. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * No support action bar.
 */
public class AppCompatActivity extends FragmentActivity {
}
