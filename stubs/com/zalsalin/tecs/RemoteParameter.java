/* Replacement for the maker's TECS client library (com.zalsalin.tecs): written for CinemaSetup from its callers. */
package com.zalsalin.tecs;

import com.zalsalin.parameter.AbstractParameter;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.ParameterInfo;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.IdStatusException;

/**
 * A parameter of the device seen through a {@link TecsClient}: its value is
 * cached and kept current by the device's change notices; setValue asks the
 * device.
 */
public class RemoteParameter extends AbstractParameter {

    private final TecsClient client;

    RemoteParameter(TecsClient client, Id id, ParameterInfo info, Value value) {
        super(id, info, value);
        this.client = client;
    }

    /**
     * Sends the value to the device and waits for its answer; when it
     * returns, the cached value is the device's.
     *
     * @throws IdStatusException with the device's StatusCode when refused,
     *         PROTOCOL_DISCONNECTED once the link is gone, PROTOCOL_NOT_RESPONDING
     *         when the device does not answer in time
     */
    @Override
    public void setValue(Value value) throws IdStatusException {
        client.sendValue(getId(), value);
    }

    /** Applies a change notice of the device. */
    void changed(Value value) {
        updateValue(value);
    }
}
