/*
 * Tests TrackingParameterSet over a LocalParameterSet filled through addValues. One test checks
 * that ids fetched by either lookup method, and deprecated ones, are left out of
 * getUnrequestedIds. The other checks that addListenerAndFireEvent hands the listener the current
 * value at once.
 */
package com.zalsalin.cinemasetup.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdValue;
import com.zalsalin.parameter.LocalParameterSet;
import com.zalsalin.parameter.ValueFactory;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TrackingParameterSetTest {

    @Test
    void unrequestedIdsLeaveOutRequestedAndDeprecated() throws Exception {
        LocalParameterSet set = new LocalParameterSet();
        String[] ids = {"Dev.X.y", "Dev.deprecated.X.y", "Dev.X.single", "Dev.X.array", "Dev.X.left", "Dev"};
        for (String id : ids) {
            // addValues creates each id as a new parameter holding 1.
            set.addValues(new IdValue[] {new IdValue(new Id(id), ValueFactory.getValue(1))});
        }
        TrackingParameterSet tracking = new TrackingParameterSet(set);
        // A single lookup and an array lookup both count as requests.
        tracking.getSingleParameter(new Id("Dev.X.single"));
        tracking.getParameter(new Id[] {new Id("Dev.X.array")});

        // "Dev.deprecated.X.y" hides "Dev.X.y" and itself; a one-part id is never deprecated
        assertEquals(Set.of(new Id("Dev.X.left"), new Id("Dev")), tracking.getUnrequestedIds());
    }

    @Test
    void fireEventVariantSendsTheCurrentValue() throws Exception {
        LocalParameterSet set = new LocalParameterSet();
        set.addValues(new IdValue[] {new IdValue(new Id("Dev.X.y"), ValueFactory.getValue(7))});
        List<PropertyChangeEvent> events = new ArrayList<>();
        // No value is set after registration, so the only event is the one fired on registration,
        // carrying 7.
        new TrackingParameterSet(set).addListenerAndFireEvent(new Id[] {new Id("Dev.X.y")}, events::add);
        assertEquals(1, events.size());
        assertEquals(ValueFactory.getValue(7), events.get(0).getNewValue());
    }
}
