/*
 * Stand-in for the SMS and e-mail gateway, which this program does not have: it logs the mobile
 * number or e-mail address and the text of each message it is given.
 */
package org.almedor.stubs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MessagingGateway {

    private static final Logger LOG = LoggerFactory.getLogger(MessagingGateway.class);

    public void send(final String numberOrAddress, final String text) {
        if (numberOrAddress != null)
            LOG.info("Message to {}: {}", numberOrAddress, text);
    }
}
