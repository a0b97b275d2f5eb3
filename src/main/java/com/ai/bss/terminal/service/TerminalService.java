/*
 * Declares the terminal operations: saving, adding, updating and deleting, paged searches, device
 * registration and authentication, and binding SIM cards to terminals. The searches take a
 * PageInfo whose totalNumber the tests read back after the call. The tests expect refusals as
 * BaseException carrying a message.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;

import java.util.List;
import java.util.Map;

public interface TerminalService {

    Terminal saveTerminal(Terminal terminal);

    void saveTerminalAndPosition(Terminal terminal);

    Terminal addTerminal(Terminal terminal);

    void updateTerminal(Terminal terminal);

    void deleteTerminal(Long resourceId);

    void deleteTerminalByTerminalSN(String terminalSN);

    /**
     * The tests pass null for terminalCha and search by the probe terminal's IMEI alone.
     */
    List<Terminal> findTerminalByTerminalCha(Terminal terminal, TerminalCha terminalCha, PageInfo page);

    List<Terminal> findTerminal(TerminalDto terminalInfo, PageInfo page);

    List<TerminalDto> findTerminalDetails(TerminalDto terminalInfo, PageInfo page);

    TerminalDto findTerminalDtoByResoureId(Long resourceId);

    TerminalDto findTerminalDetailsByResoureId(Long resourceId);

    Terminal findTerminalByResoureId(Long resourceId);

    /**
     * Answers a status code as a string instead of throwing for an unknown device; the tests
     * expect "0" or "1".
     */
    String registeredTerminal(TerminalDto terminalInfo);

    Map authenticationTerminalForDemo(TerminalDto terminalInfo);

    Map authenticationTerminal(TerminalDto terminalInfo);

    /**
     * The ids arrive as one comma-separated string, not as a list.
     */
    void disabledTerminal(String resourceIds);

    Terminal findByTerminalSN(String terminalSN);

    List<Terminal> findByPositionId(Long positionId);

    void bindingCardAndTerminal(TerminalDto terminalInfo);

    void updateBindingCardAndTerminal(TerminalDto terminalInfo);

    void deleteBindingCardAndTerminal(Long resourceId);

    List<Terminal> findBindingCardByCustomerIdForPage(TerminalDto terminalDto, PageInfo pageInfo);
}
