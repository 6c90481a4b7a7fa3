// Stand-in for AndroidX appcompat's AppCompatActivity, which Maven serves only as an AAR: an android.app.Activity
// that is a LifecycleOwner. Its Lifecycle follows the activity's callbacks and tells its observers.
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppCompatActivity extends Activity implements LifecycleOwner {
    private final ActivityLifecycle lifecycle = new ActivityLifecycle();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handle(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handle(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handle(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handle(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handle(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handle(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    private final class ActivityLifecycle extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private State state = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver adapter = Lifecycling.lifecycleEventObserver(observer);
            // Adding the same observer twice replaces its adapter and replays its events, where
            // AndroidX's LifecycleRegistry ignores an observer it already has.
            observers.put(observer, adapter);
            // a late observer is brought up to the current state, as the AndroidX registry does
            State reached = State.INITIALIZED;
            while (state != State.DESTROYED && reached.compareTo(state) < 0) {
                Event event = Event.upFrom(reached);
                adapter.onStateChanged(AppCompatActivity.this, event);
                reached = event.getTargetState();
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void handle(Event event) {
            state = event.getTargetState();
            // Events go out in the order observers were added, where AndroidX sends ON_PAUSE,
            // ON_STOP and ON_DESTROY newest observer first.
            for (LifecycleEventObserver adapter : new ArrayList<>(observers.values())) {
                adapter.onStateChanged(AppCompatActivity.this, event);
            }
        }
    }
}
