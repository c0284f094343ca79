package org.almedor.eis.service;

import java.util.Date;
import java.util.List;

import org.almedor.eis.entity.Assignment;
import org.almedor.eis.repository.AssignmentRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class AssignmentService {

    @Autowired
    private AssignmentRepository assignmentRepository;

    /** The assignment in force today of the position, or null. */
    public Assignment getPrimaryAssignmentForPosition(final Long positionId) {
        final List<Assignment> assignments = getAssignmentsForPosition(positionId, new Date());
        return assignments.isEmpty() ? null : assignments.get(0);
    }

    /** The employee's assignment in force at some time between the dates, or null. */
    public Assignment getPrimaryAssignmentForGivenRange(final Long userId, final Date fromDate, final Date toDate) {
        final List<Assignment> assignments = assignmentRepository.findByEmployeeWithin(userId, fromDate, toDate);
        return assignments.isEmpty() ? null : assignments.get(0);
    }

    public List<Assignment> getAssignmentsForPosition(final Long positionId, final Date date) {
        return assignmentRepository.findByPositionOn(positionId, date);
    }

    /** The assignments in force today of the designation. */
    public List<Assignment> getAssignmentsForDesignation(final String designationName) {
        return assignmentRepository.findByDesignationOn(designationName, new Date());
    }
}
