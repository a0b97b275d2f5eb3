/*
 * Position fields carried inside TerminalDto when detail rows are returned.
 */
package com.ai.bss.terminal.dto;

import lombok.Data;

@Data
public class TerminalPositionDto {

    private String height;
    private String latitude;
    private Long positionId;
    private String positionName;
    private Long resourceId;
}
