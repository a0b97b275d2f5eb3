// Stand-in for the platform's customer module.
package com.ai.bss.customer.model;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Customer {

    @Id
    private Long customerId;

    private String customerName;
}
