// Stand-in for the card platform adapter's DTOs.
package com.ai.bss.business.dto.adapter.card.response;

import lombok.Data;

@Data
public class QuerySubscriberStatusRespDto {

    private String iccid;
}
