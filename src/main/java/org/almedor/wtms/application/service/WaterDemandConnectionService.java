package org.almedor.wtms.application.service;

import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.almedor.wtms.application.repository.WaterDemandConnectionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterDemandConnectionService {

    @Autowired
    private WaterDemandConnectionRepository waterDemandConnectionRepository;

    @Transactional
    public WaterDemandConnection createWaterDemandConnection(final WaterDemandConnection waterDemandConnection) {
        return waterDemandConnectionRepository.save(waterDemandConnection);
    }
}
