/*
 * Persistent terminal row whose resourceId is generated and whose createDate Hibernate fills on
 * insert. Customer, spec, app type and position are held as plain id columns, not associations, so
 * none of them load with a terminal. Only the characteristic rows are mapped, through a
 * resource_id column in their table.
 */
package com.ai.bss.terminal.model;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.CreationTimestamp;

@Entity
@Getter
@Setter
public class Terminal {

    @Id
    @GeneratedValue
    private Long resourceId;

    private String resourceName;
    private String resourceCode;
    private String resourceState;
    private String resourceSecret;
    private String applicationState;
    /**
     * The tests expect "1" for a live row and "0" once it is deleted.
     */
    private String dataStatus;
    private String terminalSN;
    private String imei;
    private String iccid;
    private String remarks;
    private String specName;

    private Long customerId;
    private Long specId;
    private Long iotAppTypeId;
    private Long positionId;

    @CreationTimestamp
    private Date createDate;
    private Date validDate;

    @OneToMany
    @JoinColumn(name = "resource_id")
    private List<TerminalCha> terminalChaList;
}
