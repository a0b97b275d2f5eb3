// Stand-in for the platform's characteristic spec module: the display value of a code.
package com.ai.bss.characteristic.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class CharacteristicSpecValue {

    @Id
    private String code;

    private String displayValue;
}
