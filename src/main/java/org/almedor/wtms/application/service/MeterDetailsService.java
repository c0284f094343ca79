/*
 * Saves meter details through MeterDetailsRepository; create overrides the class's read-only
 * default with a writing transaction.
 */
package org.almedor.wtms.application.service;

import org.almedor.wtms.application.repository.MeterDetailsRepository;
import org.almedor.wtms.masters.entity.MeterDetails;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class MeterDetailsService {

    @Autowired
    private MeterDetailsRepository meterDetailsRepository;

    @Transactional
    public MeterDetails create(final MeterDetails meterDetails) {
        return meterDetailsRepository.save(meterDetails);
    }
}
