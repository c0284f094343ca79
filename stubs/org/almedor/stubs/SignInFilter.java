/*
 * Stand-in for the sign-in service, which this program does not have: it signs in the user that
 * the request names in its "user" parameter, keeps that user in the HTTP session, and signs in
 * "anonymous" when none is named.
 */
package org.almedor.stubs;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.almedor.infra.admin.master.entity.User;
import org.almedor.infra.admin.master.service.UserService;
import org.almedor.infra.config.core.ApplicationThreadLocals;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class SignInFilter extends OncePerRequestFilter {

    private static final String USER = "user";

    @Autowired
    private UserService userService;

    @Override
    protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response,
            final FilterChain chain) throws ServletException, IOException {
        if (request.getParameter(USER) != null)
            request.getSession().setAttribute(USER, request.getParameter(USER));
        final Object username = request.getSession().getAttribute(USER);
        final User user = userService.getUserByUsername(username == null ? "anonymous" : username.toString());
        ApplicationThreadLocals.setUserId(user == null ? null : user.getId());
        try {
            chain.doFilter(request, response);
        } finally {
            ApplicationThreadLocals.clearValues();
        }
    }
}
