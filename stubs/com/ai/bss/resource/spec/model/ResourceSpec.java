// Stand-in for the platform's resource spec module: the device models.
package com.ai.bss.resource.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class ResourceSpec {

    @Id
    private Long specId;

    private String specName;
    private String vendorName;
    private String vendorCode;
    private String deviceModel;
}
