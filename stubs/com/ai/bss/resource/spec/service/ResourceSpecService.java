// Stand-in for the platform's resource spec module.
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecService {

    @Autowired
    ResourceSpecRepository resourceSpecRepository;

    public ResourceSpec findResourceSpec(Long specId) {
        return resourceSpecRepository.findOne(specId);
    }
}
