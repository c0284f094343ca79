/*
 * Finds the user for the current request from the user id held in ApplicationThreadLocals, loaded
 * through UserService.
 */
package org.almedor.infra.security.utils;

import org.almedor.infra.admin.master.entity.User;
import org.almedor.infra.admin.master.service.UserService;
import org.almedor.infra.config.core.ApplicationThreadLocals;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SecurityUtils {

    @Autowired
    private UserService userService;

    /**
     * The user signed in on this thread, or the anonymous user when none is.
     */
    public User getCurrentUser() {
        final Long userId = ApplicationThreadLocals.getUserId();
        final User user = userId == null ? null : userService.getUserById(userId);
        // Falls back to the user named anonymous both when no id is set and when the id matches no
        // user.
        return user == null ? userService.getUserByUsername("anonymous") : user;
    }
}
