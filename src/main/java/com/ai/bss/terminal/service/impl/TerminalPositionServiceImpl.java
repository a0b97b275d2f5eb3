/*
 * Creates a TerminalPosition for the terminal with a given serial and stores the new position's id
 * back on that terminal. The transaction makes both saves commit or roll back together. Reading a
 * position by id goes straight to the repository.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.repository.TerminalPositionRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalPositionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TerminalPositionServiceImpl implements TerminalPositionService {

    @Autowired
    TerminalPositionRepository terminalPositionRepository;

    @Autowired
    TerminalRepository terminalRepository;

    @Override
    @Transactional
    public void saveTerminalPosition(Long customerId, String terminalSN) {
        // The serial must belong to an existing terminal: with none, the repository returns null
        // and getResourceId below throws NullPointerException.
        Terminal terminal = terminalRepository.findByTerminalSN(terminalSN);
        TerminalPosition terminalPosition = new TerminalPosition();
        terminalPosition.setCustomerId(customerId);
        terminalPosition.setResourceId(terminal.getResourceId());
        // The position is saved before the terminal is touched because its generated positionId
        // exists only once it is persisted.
        terminalPosition = terminalPositionRepository.save(terminalPosition);
        terminal.setPositionId(terminalPosition.getPositionId());
        // Writes the back link, so the position and the terminal now reference each other by id.
        terminalRepository.save(terminal);
    }

    @Override
    public TerminalPosition findByPositionId(Long positionId) {
        // Spring Data's findOne gives null when no position has this id.
        return terminalPositionRepository.findOne(positionId);
    }
}
