// Stand-in for the platform's subscriber module: the operator's cards.
package com.ai.bss.subscriber.model;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Subscriber {

    @Id
    private Long subscriberId;

    private Long customerId;
    /** MSISDN */
    private String accessNumber;
    private String imsi;
    private String lastICCID;
}
