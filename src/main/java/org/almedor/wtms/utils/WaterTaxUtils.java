package org.almedor.wtms.utils;

import org.almedor.infra.admin.master.repository.AppConfigValueRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterTaxUtils {

    public static final String WATER_TAX_MODULE = "Water Tax Management";

    @Autowired
    private AppConfigValueRepository appConfigValueRepository;

    /**
     * The number of days within which an application has to be forwarded.
     */
    public int getAppconfigValueForApplicationsHasToForward() {
        return Integer.parseInt(appConfigValueRepository
                .findByModuleAndKeyName(WATER_TAX_MODULE, "APPLICATIONS_HAS_TO_FORWARD_IN_DAYS").getValue());
    }
}
