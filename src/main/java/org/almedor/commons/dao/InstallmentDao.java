/*
 * Lookups of billing periods for one module, narrowed by a date, a description or an installment
 * type. The JPA implementation returns null, not an exception, when a single lookup finds nothing.
 */
package org.almedor.commons.dao;

import java.util.Date;
import java.util.List;

import org.almedor.commons.Installment;
import org.almedor.infra.admin.master.entity.Module;

public interface InstallmentDao {

    List<Installment> fetchInstallmentsuptocurrentDateInDescendingOrderByModuleAndDate(Module module, Date date,
            int noOfInstallments);

    Installment getInstallmentByModuleAndDescription(Module module, String description);

    Installment getInstallmentByModuleForGivenDate(Module module, Date date);

    Installment getInstallmentByModuleForGivenDateAndInstallmentType(Module module, Date date, String installmentType);
}
