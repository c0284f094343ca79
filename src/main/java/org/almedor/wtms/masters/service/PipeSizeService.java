/*
 * Hands out the active pipe sizes in ascending id order inside a read-only transaction. With no
 * active rows, the list is empty rather than null.
 */
package org.almedor.wtms.masters.service;

import java.util.List;

import org.almedor.wtms.masters.entity.PipeSize;
import org.almedor.wtms.masters.repository.PipeSizeRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class PipeSizeService {

    @Autowired
    private PipeSizeRepository pipeSizeRepository;

    public List<PipeSize> getAllActivePipeSize() {
        return pipeSizeRepository.findByActiveTrueOrderByIdAsc();
    }
}
