package org.almedor.wtms.application.service;

import org.springframework.stereotype.Service;

/**
 * The demand, collection and balance of a water connection.
 */
@Service
public class CurrentDcbService {
}
