// Stand-in for AndroidX's Fragment (androidx.fragment.app.Fragment), which Maven serves only as an AAR.
// It hands on to the platform's android.app.Fragment, which does the work; activities host it with getFragmentManager().
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
