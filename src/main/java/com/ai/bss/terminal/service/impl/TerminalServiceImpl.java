/*
 * Stores and queries device terminals through TerminalRepository: it creates them with defaults,
 * soft-deletes them by setting dataStatus to "0", changes their resource state, binds SIM cards to
 * them, and runs paged searches. Each search builds an anonymous JPA Specification that collects
 * optional predicates in a list, ANDs them together and pages the result with a PageRequest.
 * Detail views pass each entity through getTerminalDetails, which copies its fields into a
 * TerminalDto and fills in names from the customer, application-type, characteristic, subscriber,
 * resource-spec and position services. The card-binding methods first resolve a card through
 * CardQueryService and then write the returned ICCID onto the stored terminal.
 */
package com.ai.bss.terminal.service.impl;

import com.ai.abc.core.annotations.EnableReplicating;
import com.ai.abc.exception.BaseException;
import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.business.adapter.query.service.CardQueryService;
import com.ai.bss.business.dto.adapter.card.request.CustomerIdAndCardIdReqDto;
import com.ai.bss.business.dto.adapter.card.response.QuerySubscriberStatusRespDto;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.customer.model.Customer;
import com.ai.bss.customer.service.CustomerService;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.repository.ResourceSpecRepository;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.subscriber.model.Subscriber;
import com.ai.bss.subscriber.service.SubscriberService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.dto.TerminalPositionDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.ai.bss.terminal.service.TerminalPositionService;
import com.ai.bss.terminal.service.TerminalService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class TerminalServiceImpl implements TerminalService {


    @Autowired
    TerminalRepository terminalRepository;
    /**
     * Looks up a resource spec by device model and vendor code in the registration check and the
     * authentication check.
     */
    @Autowired
    ResourceSpecRepository resourceSpecRepository;

    @Autowired
    ResourceSpecService resourceSpecService;

    /**
     * Creates a position for a newly saved terminal and loads position details for the DTO view.
     */
    @Autowired
    TerminalPositionService terminalPositionService;

    @Autowired
    IotApplicationTypeService iotApplicationTypeService;

    @Autowired
    CustomerService customerService;

    @Autowired
    SubscriberService subscriberService;

    /**
     * Resolves a card number, scoped to a list of customer ids, to a subscriber status whose ICCID
     * the binding methods copy onto the terminal.
     */
    @Autowired
    CardQueryService cardQueryService;

    /**
     * Turns a terminal's resourceState code into the display label shown in detail views.
     */
    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    /**
     * Saves the entity as given and returns the instance that repository.save returns, which
     * callers should use from then on.
     */
    @Override
    @Transactional
    public Terminal saveTerminal(Terminal terminal) {
        return terminalRepository.save(terminal);
    }

    /**
     * Both saves run in one transaction, so an unchecked exception from the position call also
     * rolls back the terminal save. The position is keyed by the customerId and terminalSN of the
     * saved instance.
     */
    @Override
    @Transactional
    public void saveTerminalAndPosition(Terminal terminal) {
        Terminal terminalReturn = terminalRepository.save(terminal);
        terminalPositionService.saveTerminalPosition(terminalReturn.getCustomerId(), terminalReturn.getTerminalSN());
    }

    /**
     * Registers a new terminal. Spring's StringUtils.isEmpty(Object) is true for a Long only when
     * the value is null, so each id check below fills in 1L only for ids that were not supplied.
     */
    @Override
    @Transactional
    public Terminal addTerminal(Terminal terminal) {
        if(StringUtils.isEmpty(terminal.getTerminalSN())){
            throw new BaseException("设备序列号不能为空！");
        }
        // Rejects a serial number that already has a row, so terminalSN stays unique across the
        // terminals that addTerminal creates.
        Terminal terminalTemp = terminalRepository.findByTerminalSN(terminal.getTerminalSN());
        if (!ObjectUtils.isEmpty(terminalTemp)){
            throw new BaseException("该设备已录入，不能重复录入！");
        }
        if(StringUtils.isEmpty(terminal.getCustomerId())){
            terminal.setCustomerId(1L);
        }
        if(StringUtils.isEmpty(terminal.getSpecId())){
            terminal.setSpecId(1L);
        }
        if(StringUtils.isEmpty(terminal.getIotAppTypeId())){
            terminal.setIotAppTypeId(1L);
        }

        // Each new terminal starts in the registered state with dataStatus "1". The soft-delete
        // methods flip dataStatus to "0", and the search methods filter on it.
        terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_REGISTERED);
        terminal.setDataStatus("1");
        return terminalRepository.save(terminal);
    }

    /**
     * Requires both the serial number and the resource id, so that save acts on an existing row.
     * The argument is saved as it stands, not merged onto the stored row field by field.
     */
    @Override
    @Transactional
    public void updateTerminal(Terminal terminal) {
        if(StringUtils.isEmpty(terminal.getTerminalSN()) || StringUtils.isEmpty(terminal.getResourceId())){
            throw new BaseException("设备序列号 或 设备ID不能为空！");
        }
        terminalRepository.save(terminal);
    }

    /**
     * Soft delete: the row stays in place with dataStatus "0". An id that matches no row is
     * silently ignored.
     */
    @Override
    @Transactional
    public void deleteTerminal(Long resourceId) {
        if(StringUtils.isEmpty(resourceId)){
            throw new BaseException("参数为空！");
        }
        Terminal terminal = terminalRepository.findByResourceId(resourceId);
        if(terminal !=null && terminal.getResourceId() != null ){
            terminal.setDataStatus("0");
            terminalRepository.save(terminal);
        }
    }

    /**
     * Same soft delete as deleteTerminal, but the row is found by serial number.
     */
    @Override
    @Transactional
    public void deleteTerminalByTerminalSN(String terminalSN) {
        if(StringUtils.isEmpty(terminalSN)){
            throw new BaseException("参数为空！");
        }
        Terminal terminal = terminalRepository.findByTerminalSN(terminalSN);
        if(terminal !=null && terminal.getResourceId() != null ){
            terminal.setDataStatus("0");
            terminalRepository.save(terminal);
        }
    }

    /**
     * Pages terminals sorted by resourceCode in descending order. The only filter is an exact IMEI
     * match, applied when terminal and its IMEI are both non-null. With no predicates,
     * criteriaBuilder.and() is an always-true conjunction and every row matches. This method does
     * not set the total in page.
     */
    @Override
    public List<Terminal> findTerminalByTerminalCha(final Terminal terminal, final TerminalCha terminalCha, PageInfo page) {
        Specification<Terminal> specification = new Specification<Terminal>() {
            public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                from(root, criteriaBuilder);
                // The left join onto the one-to-many characteristic list yields one row per
                // characteristic, so distinct collapses them back to one terminal each.
                criteriaQuery.distinct(true);
                List<Predicate> list = new ArrayList<>();
                if (terminal != null) {
                    if (terminal.getImei() != null) {
                        list.add(criteriaBuilder.equal(root.<String>get("imei"), terminal.getImei()));
                    }
                }
                // Sizing the array to the list makes toArray fill it in place.
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }

            //左连接终端特征列表
            private void from(Root<Terminal> root, CriteriaBuilder criteriaBuilder) {
                // Join type LEFT keeps terminals that have no characteristics.
                root.join("terminalChaList", JoinType.LEFT);
            }
        };
        Sort sort = new Sort(Sort.Direction.DESC, "resourceCode");
        Pageable pageable = new PageRequest(page.getPageNumber(), page.getPageSize(), sort);
        Page<Terminal> terminalPage = terminalRepository.findAll(specification, pageable);
        return terminalPage.getContent();
    }

    /**
     * Search used by the detail listing. Every supplied criterion is ANDed with an exclusion of
     * soft-deleted rows, and the total match count is written back into page.
     */
    @Override
    @EnableReplicating
    public List<Terminal> findTerminal(final TerminalDto terminalInfo, PageInfo page) {

        Specification<Terminal> specification = new Specification<Terminal>() {
            public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<>();
                // A value such as "1024" passes isInteger and matches resourceId = 1024 OR a
                // resourceName containing "1024". A value such as "pump" matches only by name.
                if (!StringUtils.isEmpty(terminalInfo.getResourceIdOrNa())) {
                    if(isInteger(terminalInfo.getResourceIdOrNa())) {
                        list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("resourceId"), Long.parseLong(terminalInfo.getResourceIdOrNa())), criteriaBuilder.like(root.get("resourceName"), "%" + terminalInfo.getResourceIdOrNa() + "%")));
                    }else {
                        list.add(criteriaBuilder.like(root.get("resourceName"), "%" + terminalInfo.getResourceIdOrNa() + "%"));
                    }
                }
                // isEmpty is false for any non-null array or list, so this IN clause is added
                // whenever customerIdList is non-null. Every id in it becomes one IN value.
                if (!StringUtils.isEmpty(terminalInfo.getCustomerIdList())) {
                    Path<Long> path = root.get("customerId");
                    CriteriaBuilder.In in = criteriaBuilder.in(path);
                    for (Long customerId: terminalInfo.getCustomerIdList()) {
                        in.value(customerId);
                    }
                    list.add(in);
                }
                if (!StringUtils.isEmpty(terminalInfo.getResourceState())) {
                    list.add(criteriaBuilder.equal(root.get("resourceState"), terminalInfo.getResourceState()));
                }
                if (!StringUtils.isEmpty(terminalInfo.getSpecId())) {
                    list.add(criteriaBuilder.equal(root.get("specId"), terminalInfo.getSpecId()));
                }
                // In SQL, dataStatus <> '0' is not true for a NULL dataStatus, so rows with no
                // status are excluded as well as soft-deleted ones.
                list.add(criteriaBuilder.notEqual(root.get("dataStatus"), "0"));
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        Sort sort = new Sort(Sort.Direction.DESC, "resourceCode");
        Pageable pageable = new PageRequest(page.getPageNumber(), page.getPageSize(), sort);
        Page<Terminal> terminalPage = terminalRepository.findAll(specification, pageable);
        // The caller's PageInfo is mutated here, so the caller gets both the page content and the
        // total count from one call.
        page.setTotalNumber(terminalPage.getTotalElements()); //总记录数
        return terminalPage.getContent();
    }
    /**
     * Accepts an optional sign followed by 1 to 18 digits. For example, "-42" passes and "12a"
     * fails. A 19-digit string also fails, so any accepted value fits in a long (the long maximum
     * has 19 digits) and Long.parseLong in the filters cannot overflow.
     */
    private boolean isInteger(String str){
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]{1,18}$");
        return pattern.matcher(str).matches();
    }

    /**
     * Runs findTerminal with the same filters and paging, so page gets its total set. Each result
     * row is then enriched separately, which makes several service lookups per terminal.
     */
    @Override
    public List<TerminalDto> findTerminalDetails(TerminalDto terminalInfo, PageInfo page) {

        List<Terminal> terminalList = findTerminal(terminalInfo,page);
        List<TerminalDto> terminalDtoList =null;

        if(terminalList!=null) {
            terminalDtoList = new ArrayList<>();
            for (Terminal terminal : terminalList) {
                terminalDtoList.add(getTerminalDetails(terminal));
            }
        }
        return terminalDtoList;
    }
    /**
     * Builds the display DTO. Plain fields are copied first, then the display fields are resolved
     * from other services. Lookup failures leave the affected fields unset or blank rather than
     * failing the whole view, except for the customer, application-type and subscriber calls,
     * which have no catch.
     */
    private TerminalDto getTerminalDetails(Terminal terminal){
        TerminalDto terminalDto = new TerminalDto();

        terminalDto.setRemarks(terminal.getRemarks());
        terminalDto.setImei(terminal.getImei());
        terminalDto.setTerminalSN(terminal.getTerminalSN());
        terminalDto.setSpecId(terminal.getSpecId());
        terminalDto.setResourceSecret(terminal.getResourceSecret());
        terminalDto.setCustomerId(terminal.getCustomerId());
        terminalDto.setResourceName(terminal.getResourceName());
        terminalDto.setResourceId(terminal.getResourceId());
        terminalDto.setIotAppTypeId(terminal.getIotAppTypeId());
        terminalDto.setApplicationState(terminal.getApplicationState());
        terminalDto.setResourceState(terminal.getResourceState());
        terminalDto.setResourceCode(terminal.getResourceCode());
        terminalDto.setCreateDate(terminal.getCreateDate());
        terminalDto.setValidDate(terminal.getValidDate());

        // The label stays null when no characteristic value exists for the state code.
        CharacteristicSpecValue characteristicSpecValue = characteristicSpecValueService.acquireCharacteristicSpecValue(terminal.getResourceState());
        if (characteristicSpecValue != null) {
            terminalDto.setResourceStateDisplay(characteristicSpecValue.getDisplayValue());
        }
        // The customer name is an empty string when the id is set but no customer is found, and
        // stays null when the terminal has no customerId.
        if (terminal.getCustomerId() != null) {
            Customer customer = customerService.queryCustomerByCustomerId(terminal.getCustomerId());
            terminalDto.setCustomerName(customer == null ? "" : customer.getCustomerName());
        }

        if (terminal.getIotAppTypeId() != null) {
            IotApplicationType iotApplicationType  = iotApplicationTypeService.findIotApplicationType(terminal.getIotAppTypeId());
            terminalDto.setIotAppTypeName(iotApplicationType == null ? "" : iotApplicationType.getName());
        }
        // This is the entity's own spec name. It is overwritten below when the spec lookup
        // succeeds.
        terminalDto.setSpecName(terminal.getSpecName());

        // The subscriber is found by the terminal's ICCID, and msisdn, imsi and iccid come only
        // from it. The entity's ICCID is not copied directly, so these DTO fields stay null when
        // no subscriber matches.
        Subscriber subscriber = subscriberService.findSubscriberByLastIccid(terminal.getIccid());
        if( subscriber != null){
            terminalDto.setMsisdn(subscriber.getAccessNumber());
            terminalDto.setImsi(subscriber.getImsi());
            terminalDto.setIccid(subscriber.getLastICCID());
        }
        // Any exception from the spec lookup is caught and discarded. The DTO then keeps the
        // entity's specId and specName, and vendorName and deviceModel stay null.
        try{
            ResourceSpec resourceSpec = resourceSpecService.findResourceSpec(terminal.getSpecId());
            if (resourceSpec != null) {
                terminalDto.setSpecName(resourceSpec.getSpecName());
                terminalDto.setSpecId(resourceSpec.getSpecId());
                terminalDto.setVendorName(resourceSpec.getVendorName());
                terminalDto.setDeviceModel(resourceSpec.getDeviceModel());
            }
        }catch (Exception e){
        }
        // Only height, latitude, positionId, positionName and resourceId are copied into the
        // position DTO. Any exception here is discarded, and the DTO is then returned without a
        // position.
        try{
            TerminalPosition terminalPosition = terminalPositionService.findByPositionId(terminal.getPositionId());
            if(terminalPosition!=null){
                TerminalPositionDto terminalPositionDto = new TerminalPositionDto();
                terminalPositionDto.setHeight(terminalPosition.getHeight());
                terminalPositionDto.setLatitude(terminalPosition.getLatitude());
                terminalPositionDto.setPositionId(terminalPosition.getPositionId());
                terminalPositionDto.setPositionName(terminalPosition.getPositionName());
                terminalPositionDto.setResourceId(terminalPosition.getResourceId());

                terminalDto.setTerminalPositionDto(terminalPositionDto);
            }
        }catch(Exception e){

        }

        return terminalDto;
    }

    /**
     * Rejects a null id, returns null when no terminal has that id, and otherwise returns the
     * enriched DTO.
     */
    @Override
    public TerminalDto findTerminalDtoByResoureId(Long resourceId) {
        if(StringUtils.isEmpty(resourceId)){
            throw new BaseException("参数为空！");
        }
        Terminal terminal = findTerminalByResoureId(resourceId);
        if( terminal == null){
            return null;
        }
        return getTerminalDetails(terminal);
    }

    /**
     * Behaves the same as findTerminalDtoByResoureId: a null id throws, a missing terminal gives
     * null, and a found one gives its enriched DTO.
     */
    @Override
    public TerminalDto findTerminalDetailsByResoureId(Long resourceId) {
        if(StringUtils.isEmpty(resourceId)){
            throw new BaseException("参数为空！");
        }
        Terminal terminal = findTerminalByResoureId(resourceId);
        return terminal == null ? null : getTerminalDetails(terminal);

    }


    /**
     * Direct lookup by primary resource id, with a null id rejected up front. Both DTO lookups and
     * the binding methods go through it.
     */
    @Override
    @EnableReplicating
    public Terminal findTerminalByResoureId(Long resourceId) {


        if(StringUtils.isEmpty(resourceId)){
            throw new BaseException("参数为空！");
        }
        return terminalRepository.findByResourceId(resourceId);

    }

    /**
     * Returns "0" only when a terminal with this serial number and application type exists with a
     * resourceId and a resource spec also exists for the given device model and vendor code. Every
     * other outcome returns "1", including an unknown serial number.
     */
    @Override
    @Transactional
    public String registeredTerminal(TerminalDto terminalInfo) {

        if(terminalInfo == null){
            throw new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getTerminalSN())){
            throw new BaseException("设备序列号不能为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getIotAppTypeId())){
            throw new BaseException("设备业务类型不能为空！");
        }

        ResourceSpec resourceSpec = null;
        Terminal terminal = terminalRepository.findByTerminalSNAndIotAppTypeId(terminalInfo.getTerminalSN(),terminalInfo.getIotAppTypeId());
        if(terminal != null && terminal.getResourceId() != null){
            resourceSpec = resourceSpecRepository.findByDeviceModelAndVendorCode(terminalInfo.getDeviceModel(),terminalInfo.getVendorCode());
        }

        if(resourceSpec != null){
            return "0";
        }

        return "1";
    }

    /**
     * Matches on serial number alone. A match switches the terminal to the activation state, saves
     * it and returns a map whose token entry is a fixed constant. No match throws.
     */
    @Override
    @Transactional
    public Map authenticationTerminalForDemo(TerminalDto terminalInfo) {

        Map resultMap = new HashMap();
        if(terminalInfo == null){
            throw new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getTerminalSN())){
            throw new BaseException("设备序列号不能为空");
        }

        // The activation save and the returned map happen only when a row is found. Otherwise
        // control falls through to the exception below.
        Terminal terminal = terminalRepository.findByTerminalSN(terminalInfo.getTerminalSN());
        if(terminal != null ){

            terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_ACTIVATION);
            terminalRepository.save(terminal);

            resultMap.put("token","88888888888888888888888888888888");
            return resultMap;
        }
        throw new BaseException("鉴权失败");
    }
    /**
     * Requires serial number, application type and ICCID, and looks the terminal up by all three
     * together. The outcome depends only on whether that lookup finds a row: a match returns a map
     * with a fixed token and leaves the terminal's state unchanged, and no match throws.
     */
    @Override
    @Transactional
    public Map authenticationTerminal(TerminalDto terminalInfo) {

        Map resultMap = new HashMap();
        if(terminalInfo == null){
            throw new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getTerminalSN())){
            throw new BaseException("设备序列号不能为空");
        }
        if(StringUtils.isEmpty(terminalInfo.getIotAppTypeId())){
            throw new BaseException("设备业务类型不能为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getIccid())){
            throw new BaseException("卡不能为空");
        }
        ResourceSpec resourceSpec = null;
        Terminal terminal = terminalRepository.findByTerminalSNAndIotAppTypeIdAndIccid(terminalInfo.getTerminalSN(),terminalInfo.getIotAppTypeId(),terminalInfo.getIccid());
        if(terminal != null && terminal.getResourceId() != null){
            resourceSpec = resourceSpecRepository.findByDeviceModelAndVendorCode(terminalInfo.getDeviceModel(),terminalInfo.getVendorCode());
        }

        if(terminal != null ){

            resultMap.put("token","00000000000000000000000000000000");
            return resultMap;
        }
        throw new BaseException("鉴权失败");
    }

    /**
     * Takes a comma-separated id list such as "5,,7": the empty piece is skipped, and terminals 5
     * and 7 are set to the disabled state. Ids with no row are ignored.
     */
    @Override
    @Transactional
    public void disabledTerminal(String resourceIds) {
        if(StringUtils.isEmpty(resourceIds)){
            throw new BaseException("参数为空！");
        }
        String idArr[]= resourceIds.split(",");
        for (int i=0; i < idArr.length; i++) {
            if(!StringUtils.isEmpty(idArr[i])){
                // Long.valueOf throws NumberFormatException on a piece like " 7" or "x". That
                // exception is unchecked, so the whole transaction, including earlier disables,
                // rolls back.
                Terminal terminal = terminalRepository.findByResourceId(Long.valueOf(idArr[i]));
                if(terminal !=null && terminal.getResourceId() != null){
                    terminal.setResourceState(TerminalConsts.RESOURCE_STATUS_DISABLE);
                    terminalRepository.save(terminal);
                }
            }
        }
    }

    /**
     * Direct repository lookup. The serial number is passed through without any check.
     */
    @Override
    public Terminal findByTerminalSN(String terminalSN) {
        return terminalRepository.findByTerminalSN(terminalSN);
    }

    /**
     * Returns every terminal the repository holds for this position id, with no dataStatus
     * condition added here.
     */
    @Override
    public List<Terminal> findByPositionId(Long positionId) {
        return terminalRepository.findByPositionId(positionId);
    }

    /**
     * Binds a card to an existing terminal. The card number must resolve through CardQueryService
     * to a subscriber with an ICCID, and that ICCID, not the raw card number, is stored.
     */
    @Override
    public void bindingCardAndTerminal(TerminalDto terminalInfo) {
        if(terminalInfo == null){
            throw new BaseException("参数为空！");
        }
        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw new BaseException("设备不能为空");
        }
        if(StringUtils.isEmpty(terminalInfo.getCardNo())){
            throw new BaseException("卡不能为空");
        }
        CustomerIdAndCardIdReqDto cardNoDto = new CustomerIdAndCardIdReqDto();
        cardNoDto.setCardNo(terminalInfo.getCardNo());
        // The card lookup is scoped to a one-element customer list built from the request's
        // customerId. A null customerId therefore becomes a single null element, not an empty
        // list.
        List cList = new ArrayList();
        cList.add(terminalInfo.getCustomerId());
        cardNoDto.setCustomerIdList(cList);
        QuerySubscriberStatusRespDto cardDto = cardQueryService.findSubscriberStatus(cardNoDto);
        if(cardDto == null || cardDto.getIccid()==null){
            throw new BaseException("卡号不存在");
        }
        Terminal terminal = findTerminalByResoureId(terminalInfo.getResourceId());
        if(terminal == null){
            throw new BaseException("设备不存在");
        }
        // The IMEI is taken from the request as it is, so a request without one clears any stored
        // IMEI.
        terminal.setIccid(cardDto.getIccid());
        terminal.setImei(terminalInfo.getImei());

        terminalRepository.save(terminal);

    }

    /**
     * Re-binds a card using the first identifier the request supplies, in the order cardNo, ICCID,
     * IMSI, MSISDN. For example, with cardNo and ICCID empty and IMSI set, the IMSI is what gets
     * looked up.
     */
    @Override
    public void updateBindingCardAndTerminal(TerminalDto terminalInfo) {
        if(terminalInfo == null){
            throw new BaseException("参数为空！");
        }
        // Every path that reaches the query below has replaced this empty value with a non-empty
        // identifier. The only case that would leave it empty, all four identifiers missing,
        // throws first.
        String cardNo = "";

        if(StringUtils.isEmpty(terminalInfo.getResourceId())){
            throw new BaseException("设备不能为空");
        }
        if(StringUtils.isEmpty(terminalInfo.getCardNo())){
            if(StringUtils.isEmpty(terminalInfo.getIccid()) && StringUtils.isEmpty(terminalInfo.getImsi())&&StringUtils.isEmpty(terminalInfo.getMsisdn())){
                throw new BaseException("卡不能为空");
            }else {
                if(!StringUtils.isEmpty(terminalInfo.getIccid())){
                    cardNo = terminalInfo.getIccid();
                }else if(!StringUtils.isEmpty(terminalInfo.getImsi())){
                    cardNo = terminalInfo.getImsi();
                }else if(!StringUtils.isEmpty(terminalInfo.getMsisdn())){
                    cardNo = terminalInfo.getMsisdn();
                }
            }
        }else {
            cardNo = terminalInfo.getCardNo();
        }
        CustomerIdAndCardIdReqDto cardNoDto = new CustomerIdAndCardIdReqDto();
        cardNoDto.setCardNo(cardNo);
        List cList = new ArrayList();
        cList.add(terminalInfo.getCustomerId());
        cardNoDto.setCustomerIdList(cList);
        QuerySubscriberStatusRespDto cardDto = cardQueryService.findSubscriberStatus(cardNoDto);
        if(cardDto == null || cardDto.getIccid()==null){
            throw new BaseException("卡号不存在");
        }

        Terminal terminal = findTerminalByResoureId(terminalInfo.getResourceId());
        if(terminal == null){
            throw new BaseException("设备不存在");
        }
        terminal.setIccid(cardDto.getIccid());
        terminal.setImei(terminalInfo.getImei());

        terminalRepository.save(terminal);

    }

    /**
     * Unbinds by clearing both ICCID and IMEI. The terminal then drops out of
     * findBindingCardByCustomerIdForPage, which requires a non-null ICCID.
     */
    @Override
    public void deleteBindingCardAndTerminal(Long resourceId) {

        if(resourceId ==null){
            throw new BaseException("请选择设备");
        }
        Terminal terminal = findTerminalByResoureId(resourceId);
        if(terminal == null){
            throw new BaseException("设备不存在");
        }
        terminal.setIccid(null);
        terminal.setImei(null);

        terminalRepository.save(terminal);
    }

    /**
     * Pages active terminals that have a bound card, optionally limited by customer, id or name,
     * and creation time. The total is written back into pageInfo, and results come in repository
     * order because the PageRequest has no sort.
     */
    @Override
    public List<Terminal> findBindingCardByCustomerIdForPage(TerminalDto terminalDto, PageInfo pageInfo) {
        // The id array is read once before the anonymous Specification is built, and the
        // Specification uses it from then on.
        final Long[] customerIds = terminalDto.getCustomerIdList();


        Specification<Terminal> specification = new Specification<Terminal>() {
            public Predicate toPredicate(Root<Terminal> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {

                List<Predicate> list = new ArrayList<>();

                if(!StringUtils.isEmpty(customerIds)){
                    Path<Long> path = root.get("customerId");
                    CriteriaBuilder.In in = criteriaBuilder.in(path);
                    for (Long customerId: customerIds) {
                        in.value(customerId);
                    }
                    list.add(in);
                }

                if(!StringUtils.isEmpty(terminalDto.getResourceIdOrNa())){
                    // Same id-or-name rule as findTerminal: a string accepted by isInteger matches
                    // the exact id or a name substring, and any other text matches the name only.
                    if(isInteger(terminalDto.getResourceIdOrNa())) {
                        list.add(criteriaBuilder.or(criteriaBuilder.equal(root.get("resourceId"), Long.parseLong(terminalDto.getResourceIdOrNa())), criteriaBuilder.like(root.get("resourceName"), "%" + terminalDto.getResourceIdOrNa() + "%")));

                    }else {
                        list.add(criteriaBuilder.like(root.get("resourceName"), "%" + terminalDto.getResourceIdOrNa() + "%"));
                    }
                }
                Date startTime=null;
                if(!org.apache.commons.lang.StringUtils.isEmpty(terminalDto.getStartTime())){
                    startTime = TimestampUtils.dateTimeStringToTimestamp(terminalDto.getStartTime());
                }
                Date endTime=null;
                if(!org.apache.commons.lang.StringUtils.isEmpty(terminalDto.getEndTime())){
                    endTime = TimestampUtils.dateTimeStringToTimestamp(terminalDto.getEndTime());
                }
                // The creation-date filter applies only when both bounds parse. A lone start or
                // end time is ignored. SQL BETWEEN includes both bounds.
                if(startTime != null && endTime!=null) {
                    list.add(criteriaBuilder.between(root.get("createDate"), startTime, endTime));
                }
                // The ICCID must be non-null and dataStatus must be exactly "1", so both unbound
                // terminals and soft-deleted rows are excluded.
                list.add(criteriaBuilder.isNotNull(root.get("iccid")));
                list.add(criteriaBuilder.equal(root.get("dataStatus"), "1"));
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        Pageable pageable = new PageRequest(pageInfo.getPageNumber(), pageInfo.getPageSize(), null);
        Page<Terminal> terminalPage = terminalRepository.findAll(specification, pageable);
        pageInfo.setTotalNumber(terminalPage.getTotalElements()); //总记录数
        return terminalPage.getContent();
    }
}
