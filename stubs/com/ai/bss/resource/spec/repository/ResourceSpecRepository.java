// Stand-in for the platform's resource spec module.
package com.ai.bss.resource.spec.repository;

import com.ai.bss.resource.spec.model.ResourceSpec;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ResourceSpecRepository extends JpaRepository<ResourceSpec, Long> {

    ResourceSpec findByDeviceModelAndVendorCode(String deviceModel, String vendorCode);
}
