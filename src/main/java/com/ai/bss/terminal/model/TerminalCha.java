/*
 * Entity holding only a generated id; Terminal links its rows through their resource_id column.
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
public class TerminalCha {

    @Id
    @GeneratedValue
    private Long id;
}
