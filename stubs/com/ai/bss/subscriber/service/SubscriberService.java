// Stand-in for the platform's subscriber module.
package com.ai.bss.subscriber.service;

import com.ai.bss.subscriber.model.Subscriber;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class SubscriberService {

    @PersistenceContext
    EntityManager entityManager;

    public Subscriber findSubscriberByLastIccid(String iccid) {
        List<Subscriber> subscribers = entityManager
                .createQuery("select s from Subscriber s where s.lastICCID = :iccid", Subscriber.class)
                .setParameter("iccid", iccid).getResultList();
        return subscribers.isEmpty() ? null : subscribers.get(0);
    }
}
