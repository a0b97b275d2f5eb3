// Stand-in for the card platform adapter's DTOs.
package com.ai.bss.business.dto.adapter.card.request;

import java.util.List;

import lombok.Data;

@Data
public class CustomerIdAndCardIdReqDto {

    /** ICCID, IMSI or MSISDN */
    private String cardNo;
    private List<Long> customerIdList;
}
