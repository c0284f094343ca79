package org.almedor.dcb.service;

import org.springframework.stereotype.Service;

/**
 * The demand, collection and balance of a consumer.
 */
@Service
public class DCBService {
}
