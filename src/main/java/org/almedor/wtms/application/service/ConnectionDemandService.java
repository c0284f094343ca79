package org.almedor.wtms.application.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Raises the fee demands of applications and the bills handed to the collection system.
 */
@Service
@Transactional(readOnly = true)
public class ConnectionDemandService {
}
