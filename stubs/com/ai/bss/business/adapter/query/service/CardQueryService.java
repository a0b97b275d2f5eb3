// Stand-in for the card platform adapter: looks the card up among the subscribers' rows.
package com.ai.bss.business.adapter.query.service;

import com.ai.bss.business.dto.adapter.card.request.CustomerIdAndCardIdReqDto;
import com.ai.bss.business.dto.adapter.card.response.QuerySubscriberStatusRespDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Service;

@Service
public class CardQueryService {

    @PersistenceContext
    EntityManager entityManager;

    /** The ICCID of the card whose ICCID, IMSI or MSISDN is cardNo, among the given customers' cards; null when none. */
    public QuerySubscriberStatusRespDto findSubscriberStatus(CustomerIdAndCardIdReqDto reqDto) {
        List<Long> customerIds = new ArrayList<>();
        if (reqDto.getCustomerIdList() != null) {
            customerIds.addAll(reqDto.getCustomerIdList());
            customerIds.removeIf(Objects::isNull);
        }
        String jpql = "select s.lastICCID from Subscriber s"
                + " where (s.lastICCID = :cardNo or s.imsi = :cardNo or s.accessNumber = :cardNo)"
                + (customerIds.isEmpty() ? "" : " and s.customerId in :customerIds");
        TypedQuery<String> query = entityManager.createQuery(jpql, String.class).setParameter("cardNo", reqDto.getCardNo());
        if (!customerIds.isEmpty()) {
            query.setParameter("customerIds", customerIds);
        }
        List<String> iccids = query.getResultList();
        if (iccids.isEmpty()) {
            return null;
        }
        QuerySubscriberStatusRespDto respDto = new QuerySubscriberStatusRespDto();
        respDto.setIccid(iccids.get(0));
        return respDto;
    }
}
