// Stand-in for the platform's software module: the IoT application types.
package com.ai.bss.software.model;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class IotApplicationType {

    @Id
    private Long id;

    private String name;
}
