/*
 * Checks that ExtendsWebComponent hands each token update once to each registered listener, even
 * one registered twice, and stops calling a listener once it is unregistered.
 */
package com.dorvitec.webcomponent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenListenersTest {
    @Test
    public void tokenReachesEveryRegisteredListenerOnly() {
        List<String> heard = new ArrayList<>();
        ExtendsWebComponent.OnTokenUpdatedListener first = token -> heard.add("first:" + token);
        ExtendsWebComponent.OnTokenUpdatedListener second = token -> heard.add("second:" + token);
        ExtendsWebComponent component = ExtendsWebComponent.getInst();
        component.registOnTokenUpdateListeners(first);
        component.registOnTokenUpdateListeners(second);
        // Registering first a second time must not add a copy: t1 is expected only once for first.
        component.registOnTokenUpdateListeners(first);

        component.onTokenUpdated("t1");
        // After first is removed, only second hears t2.
        component.unRegistOnTokenUpdateListeners(first);
        component.onTokenUpdated("t2");
        // second is removed too, so the shared singleton keeps neither listener after the test.
        component.unRegistOnTokenUpdateListeners(second);

        assertEquals(Arrays.asList("first:t1", "second:t1", "second:t2"), heard);
    }
}
