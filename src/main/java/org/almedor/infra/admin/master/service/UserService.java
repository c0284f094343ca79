/*
 * Reads users by id or login name in read-only transactions, and saves them in a writable one.
 */
package org.almedor.infra.admin.master.service;

import org.almedor.infra.admin.master.entity.User;
import org.almedor.infra.admin.master.repository.UserRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class UserService {

    @Autowired
    private UserRepository userRepository;

    public User getUserById(final Long id) {
        // findById yields an Optional, and an absent user becomes null here.
        return userRepository.findById(id).orElse(null);
    }

    public User getUserByUsername(final String username) {
        return userRepository.findByUsername(username);
    }

    /**
     * This overrides the class-level read-only setting so the save can write. save inserts a new
     * user or merges an existing one by id.
     */
    @Transactional
    public User updateUser(final User user) {
        return userRepository.save(user);
    }
}
