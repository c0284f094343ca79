/*
 * Stores and looks up the conversion records of water connections through one repository. Reads
 * run in the class's read-only transaction, and only the save opens a writable one.
 */
package org.almedor.wtms.application.service;

import java.util.List;

import org.almedor.wtms.application.entity.WaterConversionConnectionType;
import org.almedor.wtms.application.repository.WaterConversionConnectionTypeRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterConversionConnectionTypeService {

    @Autowired
    private WaterConversionConnectionTypeRepository waterConversionConnectionTypeRepository;

    /**
     * This overrides the class-level read-only setting so the save can write. A new write method
     * added without this annotation would run read-only.
     */
    @Transactional
    public WaterConversionConnectionType saveDetail(final WaterConversionConnectionType conversion) {
        return waterConversionConnectionTypeRepository.save(conversion);
    }

    /** The latest conversion of the consumer code or application number, or null. */
    public WaterConversionConnectionType getWaterConnectionDetailsFee(final String code) {
        final List<WaterConversionConnectionType> list = waterConversionConnectionTypeRepository
                .findByApplicationNumberOrConsumerCode(code);
        // When several rows match, only the first is returned, in whatever order the repository
        // query gives.
        return list.isEmpty() ? null : list.get(0);
    }
}
