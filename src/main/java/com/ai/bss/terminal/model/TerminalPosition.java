/*
 * Position row with a generated id that points by plain ids at its terminal and customer.
 * Terminal.positionId points back, and TerminalPositionServiceImpl sets both.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class TerminalPosition {

    @Id
    @GeneratedValue
    private Long positionId;

    private String positionName;
    private String height;
    private String latitude;
    private Long resourceId;
    private Long customerId;
}
