// Stand-in for the platform's characteristic spec module.
package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecValueService {

    @PersistenceContext
    EntityManager entityManager;

    public CharacteristicSpecValue acquireCharacteristicSpecValue(String value) {
        return value == null ? null : entityManager.find(CharacteristicSpecValue.class, value);
    }
}
