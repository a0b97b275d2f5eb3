/*
 * Spring Data CRUD access to TerminalPosition rows keyed by positionId.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalPosition;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TerminalPositionRepository extends JpaRepository<TerminalPosition, Long> {
}
