/*
 * One flat type serves as both a search filter and a result row. Terminal columns sit beside names
 * resolved from the customer, app type, spec, card and state display, with the position nested as
 * its own DTO. The tests use customerIdList, resourceIdOrNa and the start and end time strings as
 * filters.
 */
package com.ai.bss.terminal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class TerminalDto {

    private Long resourceId;
    private String resourceName;
    private String resourceCode;
    /**
     * One search term: the tests expect it to match a terminal either by its id as text or by part
     * of its name.
     */
    private String resourceIdOrNa;
    private String resourceState;
    private String resourceStateDisplay;
    private String resourceSecret;
    private String applicationState;
    private String terminalSN;
    private String remarks;

    private Long customerId;
    private Long[] customerIdList;
    private String customerName;

    private Long iotAppTypeId;
    private String iotAppTypeName;

    private Long specId;
    private String specName;
    private String vendorName;
    private String vendorCode;
    private String deviceModel;

    private String imei;
    private String iccid;
    private String imsi;
    private String msisdn;
    private String cardNo;

    private Date createDate;
    private Date validDate;
    /**
     * Text as yyyy-MM-dd HH:mm:ss, the form the tests pass.
     */
    private String startTime;
    private String endTime;

    private TerminalPositionDto terminalPositionDto;
}
