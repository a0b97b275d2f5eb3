// Stand-in for the platform's customer module.
package com.ai.bss.customer.service;

import com.ai.bss.customer.model.Customer;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class CustomerService {

    @PersistenceContext
    EntityManager entityManager;

    public Customer queryCustomerByCustomerId(Long customerId) {
        return entityManager.find(Customer.class, customerId);
    }
}
