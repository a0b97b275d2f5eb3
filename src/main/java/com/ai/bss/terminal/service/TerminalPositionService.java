/*
 * Contract for creating a position for a terminal found by its serial, and for reading positions
 * by id.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.model.TerminalPosition;

public interface TerminalPositionService {

    void saveTerminalPosition(Long customerId, String terminalSN);

    TerminalPosition findByPositionId(Long positionId);
}
