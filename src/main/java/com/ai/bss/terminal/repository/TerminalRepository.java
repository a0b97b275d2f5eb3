/*
 * Spring Data turns each finder name here into a query of plain equality matches, and
 * JpaSpecificationExecutor adds criteria searches with paging. A single-result finder gives null
 * when nothing matches and throws when several rows match.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.Terminal;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface TerminalRepository extends JpaRepository<Terminal, Long>, JpaSpecificationExecutor<Terminal> {

    Terminal findByTerminalSN(String terminalSN);

    Terminal findByResourceId(Long resourceId);

    Terminal findByTerminalSNAndIotAppTypeId(String terminalSN, Long iotAppTypeId);

    Terminal findByTerminalSNAndIotAppTypeIdAndIccid(String terminalSN, Long iotAppTypeId, String iccid);

    List<Terminal> findByPositionId(Long positionId);
}
