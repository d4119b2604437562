/** Stand-in for AndroidX's Fragment: a view factory hosted by a FragmentActivity. */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private FragmentActivity host;

    /** Attaches this fragment to its host and adds the view it creates to container. */
    public View attachTo(FragmentActivity activity, ViewGroup container) {
        host = activity;
        View view = onCreateView(LayoutInflater.from(activity), container, null);
        if (view != null) {
            container.addView(view);
        }
        return view;
    }

    /** Creates the fragment's view. */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The context, null while not attached. */
    public Context getContext() {
        return host;
    }

    /** The context; throws while not attached. */
    public final Context requireContext() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return host;
    }

    /** The host activity. */
    public final FragmentActivity getActivity() {
        return host;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return requireContext().getString(resId);
    }

    /** Starts an activity through the host. */
    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    /** Lifecycle hook; nothing by default. */
    public void G() {
    }
}
