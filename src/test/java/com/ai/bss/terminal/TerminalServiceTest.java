/*
 * Integration tests that start the full Spring context and drive the real TerminalService bean.
 * The class-level transaction rolls back after each test, so serials such as "SN-1" can repeat
 * between tests without clashing. Terminals are created through addTerminal, while related rows
 * (customers, app types, specs, cards, state display values, positions) are persisted straight
 * through the EntityManager. These rows are visible to the service because both share the test's
 * transaction. Many assertions read changes from the very instances the service returned, relying
 * on that shared persistence context rather than on reloading.
 */
package com.ai.bss.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.customer.model.Customer;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.subscriber.model.Subscriber;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.dto.TerminalDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.model.TerminalPosition;
import com.ai.bss.terminal.service.TerminalService;
import com.ai.bss.terminal.service.impl.TerminalServiceImpl;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringRunner.class)
@SpringBootTest
@Transactional
public class TerminalServiceTest {

    @Autowired
    TerminalService terminalService;

    /**
     * Bound to the test transaction's persistence context, the same one the service's repositories
     * use, so rows persisted here are visible to the service's queries.
     */
    @PersistenceContext
    EntityManager entityManager;

    /**
     * Each name is "name-" plus the serial, which the name search in
     * findTerminalFiltersSortsAndCounts relies on. A null customerId is expected to come back as 1
     * from addTerminal.
     */
    private Terminal add(String terminalSN, Long customerId, String iccid) {
        Terminal terminal = new Terminal();
        terminal.setTerminalSN(terminalSN);
        terminal.setResourceName("name-" + terminalSN);
        terminal.setResourceCode(terminalSN);
        terminal.setCustomerId(customerId);
        terminal.setIccid(iccid);
        return terminalService.addTerminal(terminal);
    }

    /**
     * Sets only the page size: pageNumber keeps its int default of 0. The tests read totalNumber
     * after a search, so the service is expected to fill it.
     */
    private static PageInfo page(int pageSize) {
        PageInfo page = new PageInfo();
        page.setPageSize(pageSize);
        return page;
    }

    /**
     * Builds the lookup DTO for the registration, authentication and binding tests; any argument
     * may be null to trigger a missing-field refusal.
     */
    private static TerminalDto dto(Long resourceId, String terminalSN, Long iotAppTypeId) {
        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setResourceId(resourceId);
        terminalDto.setTerminalSN(terminalSN);
        terminalDto.setIotAppTypeId(iotAppTypeId);
        return terminalDto;
    }

    /**
     * Passes only if the call throws BaseException with exactly this message. fail throws
     * AssertionError, which is not a BaseException, so a call that returns normally fails the test
     * instead of being caught. Any other exception type propagates and fails it too.
     */
    private static void assertRefused(String message, Runnable call) {
        try {
            call.run();
            fail("refused expected: " + message);
        } catch (BaseException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * The id is the ICCID's hashCode, so two calls with the same ICCID would repeat the id and
     * clash on persist.
     */
    private void subscriber(Long customerId, String msisdn, String imsi, String iccid) {
        Subscriber subscriber = new Subscriber();
        subscriber.setSubscriberId((long) iccid.hashCode());
        subscriber.setCustomerId(customerId);
        subscriber.setAccessNumber(msisdn);
        subscriber.setImsi(imsi);
        subscriber.setLastICCID(iccid);
        entityManager.persist(subscriber);
    }

    /**
     * Spec and vendor names are fixed, and findTerminalDetailsCarriesThePlatformRows expects
     * exactly these in its detail row.
     */
    private ResourceSpec spec(Long specId, String deviceModel, String vendorCode) {
        ResourceSpec resourceSpec = new ResourceSpec();
        resourceSpec.setSpecId(specId);
        resourceSpec.setSpecName("NB water meter");
        resourceSpec.setVendorName("Vendor One");
        resourceSpec.setVendorCode(vendorCode);
        resourceSpec.setDeviceModel(deviceModel);
        entityManager.persist(resourceSpec);
        return resourceSpec;
    }

    /**
     * AopUtils.getTargetClass looks through any Spring proxy, so this checks that
     * TerminalServiceImpl is the class behind the TerminalService bean.
     */
    @Test
    public void startJoinsTheTerminalService() {
        assertEquals(TerminalServiceImpl.class, AopUtils.getTargetClass(terminalService));
    }

    @Test
    public void addTerminalSetsDefaultsAndRefusesEmptyOrRepeatedSN() {
        Terminal terminal = add("SN-1", null, null);
        assertNotNull(terminal.getResourceId());
        assertEquals(TerminalConsts.RESOURCE_STATUS_REGISTERED, terminal.getResourceState());
        // "1" marks a live row; deletion is expected to set "0".
        assertEquals("1", terminal.getDataStatus());
        // Customer, spec and app type were all null in the add call, and addTerminal is expected
        // to set each to 1.
        assertEquals(Arrays.asList(1L, 1L, 1L), Arrays.asList(terminal.getCustomerId(), terminal.getSpecId(), terminal.getIotAppTypeId()));
        // An empty serial is refused. The repeated "SN-1" is refused as a duplicate because the
        // first add is already visible within this transaction.
        assertRefused("设备序列号不能为空！", () -> add("", null, null));
        assertRefused("该设备已录入，不能重复录入！", () -> add("SN-1", null, null));
    }

    @Test
    public void saveTerminalAndPositionLinksANewPosition() {
        Terminal terminal = new Terminal();
        terminal.setTerminalSN("SN-P");
        terminal.setCustomerId(7L);
        // Only a serial and customer 7 are given. The service is expected to save the terminal,
        // create a position carrying its resourceId and customer, and write the position id back.
        terminalService.saveTerminalAndPosition(terminal);
        Terminal saved = terminalService.findByTerminalSN("SN-P");
        // Read with EntityManager.find because the position is reached only through the plain
        // positionId column, not through a mapping.
        TerminalPosition position = entityManager.find(TerminalPosition.class, saved.getPositionId());
        assertEquals(saved.getResourceId(), position.getResourceId());
        assertEquals(Long.valueOf(7L), position.getCustomerId());
        // The new position should be referenced by this terminal alone.
        assertEquals(Arrays.asList(saved), terminalService.findByPositionId(saved.getPositionId()));
    }

    @Test
    public void updateTerminalSavesAndRefusesWithoutId() {
        Terminal terminal = add("SN-U", null, null);
        terminal.setResourceName("renamed");
        terminalService.updateTerminal(terminal);
        // flush writes the rename and clear detaches every entity, so the next read loads from the
        // database. Without clear, the read would return the same in-memory instance and pass even
        // if nothing had been saved.
        entityManager.flush();
        entityManager.clear();
        assertEquals("renamed", terminalService.findTerminalByResoureId(terminal.getResourceId()).getResourceName());
        Terminal withoutId = new Terminal();
        withoutId.setTerminalSN("SN-U");
        // A Terminal with only a serial has no resourceId, and updateTerminal refuses it with the
        // message for a missing serial or id.
        assertRefused("设备序列号 或 设备ID不能为空！", () -> terminalService.updateTerminal(withoutId));
    }

    @Test
    public void deletedTerminalsLeaveTheSearchesButStayReadable() {
        Terminal first = add("SN-D1", 3L, null);
        add("SN-D2", 3L, null);
        // One terminal is removed by id and one by serial. Both should drop out of the customer-3
        // search, while the first stays readable by id with dataStatus "0".
        terminalService.deleteTerminal(first.getResourceId());
        terminalService.deleteTerminalByTerminalSN("SN-D2");
        TerminalDto query = new TerminalDto();
        query.setCustomerIdList(new Long[]{3L});
        assertEquals(0, terminalService.findTerminal(query, page(10)).size());
        assertEquals("0", terminalService.findTerminalByResoureId(first.getResourceId()).getDataStatus());
        // A null id and an empty serial are both refused with the empty-parameter message.
        assertRefused("参数为空！", () -> terminalService.deleteTerminal(null));
        assertRefused("参数为空！", () -> terminalService.deleteTerminalByTerminalSN(""));
    }

    @Test
    public void disabledTerminalDisablesEachListedTerminal() {
        Terminal first = add("SN-X1", null, null);
        Terminal second = add("SN-X2", null, null);
        // The ids go in as one comma-separated string; for ids 5 and 6 that is "5,6". Each listed
        // terminal is expected to move to DISABLE.
        terminalService.disabledTerminal(first.getResourceId() + "," + second.getResourceId());
        assertEquals(TerminalConsts.RESOURCE_STATUS_DISABLE, terminalService.findByTerminalSN("SN-X1").getResourceState());
        assertEquals(TerminalConsts.RESOURCE_STATUS_DISABLE, terminalService.findByTerminalSN("SN-X2").getResourceState());
    }

    @Test
    public void findTerminalFiltersSortsAndCounts() {
        Terminal a = add("SN-A", 5L, null);
        Terminal b = add("SN-B", 5L, null);
        add("SN-C", 6L, null);
        TerminalDto query = new TerminalDto();
        // "name-SN" is part of every added name, so on its own it would match all three terminals.
        // Customer 5 narrows the match to a and b, and REGISTERED and spec 1 are the defaults
        // addTerminal gave them.
        query.setResourceIdOrNa("name-SN");
        query.setCustomerIdList(new Long[]{5L});
        query.setResourceState(TerminalConsts.RESOURCE_STATUS_REGISTERED);
        query.setSpecId(1L);
        PageInfo page = page(1);
        // With page size 1 and two matches, the page is expected to hold only b, the later-added
        // terminal, while totalNumber still counts both.
        assertEquals(Arrays.asList(b), terminalService.findTerminal(query, page));
        assertEquals(2, page.getTotalNumber());
        // The same field also accepts an id as text, and a's id picks out a alone.
        query.setResourceIdOrNa(a.getResourceId().toString());
        assertEquals(Arrays.asList(a), terminalService.findTerminal(query, page(10)));
        // No terminal has spec 2, so the result should be empty.
        query.setSpecId(2L);
        assertEquals(0, terminalService.findTerminal(query, page(10)).size());
    }

    @Test
    public void findTerminalDetailsCarriesThePlatformRows() {
        Customer customer = new Customer();
        customer.setCustomerId(11L);
        customer.setCustomerName("Water Co");
        entityManager.persist(customer);
        IotApplicationType appType = new IotApplicationType();
        appType.setId(12L);
        appType.setName("metering");
        entityManager.persist(appType);
        // The customer, app type and spec get the fixed ids 11, 12 and 13, and the terminal below
        // refers to them.
        spec(13L, "WM-1", "V1");
        // This card belongs to customer 11 and has the terminal's ICCID; the detail row is
        // expected to carry its MSISDN and IMSI.
        subscriber(11L, "13800000001", "460000000000001", "89860000000000000001");
        // Maps the REGISTERED code to the display text expected in resourceStateDisplay.
        CharacteristicSpecValue state = new CharacteristicSpecValue();
        state.setCode(TerminalConsts.RESOURCE_STATUS_REGISTERED);
        state.setDisplayValue("已注册");
        entityManager.persist(state);
        TerminalPosition position = new TerminalPosition();
        position.setPositionName("roof");
        // The resourceId 99 deliberately differs from the terminal's own id, so the final
        // assertion shows that the nested position is copied from this row as stored.
        position.setResourceId(99L);
        // Persisted before the terminal so that its generated positionId exists when it is copied
        // onto the terminal.
        entityManager.persist(position);
        Terminal terminal = new Terminal();
        terminal.setTerminalSN("SN-DT");
        terminal.setCustomerId(11L);
        terminal.setIotAppTypeId(12L);
        terminal.setSpecId(13L);
        terminal.setIccid("89860000000000000001");
        terminal.setPositionId(position.getPositionId());
        terminalService.addTerminal(terminal);

        TerminalDto query = new TerminalDto();
        query.setCustomerIdList(new Long[]{11L});
        // Only customer 11's terminal should be found, giving exactly one detail row.
        List<TerminalDto> details = terminalService.findTerminalDetails(query, page(10));
        assertEquals(1, details.size());
        TerminalDto row = details.get(0);
        assertEquals(Arrays.asList("Water Co", "metering", "NB water meter", "Vendor One", "WM-1", "已注册"),
                Arrays.asList(row.getCustomerName(), row.getIotAppTypeName(), row.getSpecName(), row.getVendorName(),
                        row.getDeviceModel(), row.getResourceStateDisplay()));
        assertEquals(Arrays.asList("13800000001", "460000000000001", "89860000000000000001"),
                Arrays.asList(row.getMsisdn(), row.getImsi(), row.getIccid()));
        assertEquals("roof", row.getTerminalPositionDto().getPositionName());
        assertEquals(Long.valueOf(99L), row.getTerminalPositionDto().getResourceId());
    }

    @Test
    public void findTerminalByTerminalChaMatchesTheImei() {
        Terminal first = add("SN-I1", null, null);
        // The IMEI is set on the managed entity without a save. The change is expected to be
        // flushed before the search query runs.
        first.setImei("IMEI-1");
        TerminalCha firstCha = new TerminalCha();
        TerminalCha secondCha = new TerminalCha();
        entityManager.persist(firstCha);
        entityManager.persist(secondCha);
        // Two characteristic rows are linked to the first terminal through their resource_id
        // column. The test still expects first only once, not once per linked row.
        first.setTerminalChaList(Arrays.asList(firstCha, secondCha));
        add("SN-I2", null, null).setImei("IMEI-2");
        Terminal probe = new Terminal();
        // The probe carries only an IMEI, and only the first terminal has IMEI-1.
        probe.setImei("IMEI-1");
        assertEquals(Arrays.asList(first), terminalService.findTerminalByTerminalCha(probe, null, page(10)));
    }

    @Test
    public void findByResourceIdAnswersTheTerminalOrNull() {
        Terminal terminal = add("SN-R", null, null);
        assertEquals(terminal, terminalService.findTerminalByResoureId(terminal.getResourceId()));
        assertEquals("SN-R", terminalService.findTerminalDtoByResoureId(terminal.getResourceId()).getTerminalSN());
        assertEquals("SN-R", terminalService.findTerminalDetailsByResoureId(terminal.getResourceId()).getTerminalSN());
        // No terminal has id -1, and both DTO lookups are expected to return null instead of
        // throwing. The entity lookup refuses a null id.
        assertNull(terminalService.findTerminalDtoByResoureId(-1L));
        assertNull(terminalService.findTerminalDetailsByResoureId(-1L));
        assertRefused("参数为空！", () -> terminalService.findTerminalByResoureId(null));
    }

    @Test
    public void findByTerminalSNAnswersTheTerminal() {
        Terminal terminal = add("SN-S", null, null);
        // Terminal does not override equals, so assertEquals here requires the very instance
        // addTerminal returned, taken from the shared persistence context.
        assertEquals(terminal, terminalService.findByTerminalSN("SN-S"));
    }

    @Test
    public void registeredTerminalNeedsAKnownTerminalAndSpec() {
        // A device model WM-2 from vendor V2, which registration is expected to match against the
        // DTO's model and vendor code.
        spec(21L, "WM-2", "V2");
        add("SN-REG", null, null);
        // App type 1 matches the default that addTerminal gave SN-REG.
        TerminalDto known = dto(null, "SN-REG", 1L);
        known.setDeviceModel("WM-2");
        known.setVendorCode("V2");
        // A known serial with a matching model and vendor answers "0". A vendor code that matches
        // no spec, or a serial that was never added, answers "1".
        assertEquals("0", terminalService.registeredTerminal(known));
        known.setVendorCode("V3");
        assertEquals("1", terminalService.registeredTerminal(known));
        assertEquals("1", terminalService.registeredTerminal(dto(null, "SN-NEW", 1L)));
        // A null serial and a null app type are each refused with their own message.
        assertRefused("设备序列号不能为空！", () -> terminalService.registeredTerminal(dto(null, null, 1L)));
        assertRefused("设备业务类型不能为空！", () -> terminalService.registeredTerminal(dto(null, "SN-REG", null)));
    }

    @Test
    public void authenticationAnswersATokenForAKnownTerminal() {
        // This terminal has an ICCID and the default app type 1; authenticationTerminal is
        // expected to need all three values to match.
        add("SN-AU", null, "ICCID-AU");
        TerminalDto known = dto(null, "SN-AU", 1L);
        known.setIccid("ICCID-AU");
        // A matching ICCID yields a map with a token entry; a different ICCID is refused with the
        // authentication-failure message.
        assertEquals("00000000000000000000000000000000", terminalService.authenticationTerminal(known).get("token"));
        known.setIccid("ICCID-OTHER");
        assertRefused("鉴权失败", () -> terminalService.authenticationTerminal(known));
        // A terminal with no ICCID is refused with the card-missing message instead.
        add("SN-AU-NOCARD", null, null);
        assertRefused("卡不能为空", () -> terminalService.authenticationTerminal(dto(null, "SN-AU-NOCARD", 1L)));
        // The demo variant takes no app type or ICCID and answers its own token. It is expected to
        // move the terminal to ACTIVATION, and an unknown serial is still refused.
        assertEquals("88888888888888888888888888888888", terminalService.authenticationTerminalForDemo(dto(null, "SN-AU", null)).get("token"));
        assertEquals(TerminalConsts.RESOURCE_STATUS_ACTIVATION, terminalService.findByTerminalSN("SN-AU").getResourceState());
        assertRefused("鉴权失败", () -> terminalService.authenticationTerminalForDemo(dto(null, "SN-NONE", null)));
    }

    @Test
    public void bindingCardSetsTheCardsIccidAndImei() {
        // A card for customer 41 whose MSISDN is the cardNo given below.
        subscriber(41L, "13800000041", "460000000000041", "ICCID-41");
        Terminal terminal = add("SN-B1", 41L, null);
        TerminalDto binding = dto(terminal.getResourceId(), null, null);
        binding.setCustomerId(41L);
        binding.setCardNo("13800000041");
        binding.setImei("IMEI-41");
        terminalService.bindingCardAndTerminal(binding);
        // The terminal is read back without reloading, so the service is expected to change the
        // managed entity in this persistence context.
        assertEquals("ICCID-41", terminal.getIccid());
        assertEquals("IMEI-41", terminal.getImei());
        // No card row has this number, so binding is refused with the card-number-not-found
        // message.
        binding.setCardNo("13800000099");
        assertRefused("卡号不存在", () -> terminalService.bindingCardAndTerminal(binding));
    }

    @Test
    public void rebindingFindsTheCardByImsiOrMsisdn() {
        subscriber(42L, "13800000042", "460000000000042", "ICCID-42");
        // Two cards for customer 42. The IMSI picks the first; with the IMSI cleared, the MSISDN
        // picks the second.
        subscriber(42L, "13800000043", "460000000000043", "ICCID-43");
        Terminal terminal = add("SN-B2", 42L, null);
        TerminalDto binding = dto(terminal.getResourceId(), null, null);
        binding.setCustomerId(42L);
        binding.setImsi("460000000000042");
        terminalService.updateBindingCardAndTerminal(binding);
        assertEquals("ICCID-42", terminal.getIccid());
        binding.setImsi(null);
        binding.setMsisdn("13800000043");
        terminalService.updateBindingCardAndTerminal(binding);
        assertEquals("ICCID-43", terminal.getIccid());
        // With no IMSI, MSISDN or card number set, the call is refused with the card-missing
        // message.
        assertRefused("卡不能为空", () -> terminalService.updateBindingCardAndTerminal(dto(terminal.getResourceId(), null, null)));
    }

    @Test
    public void unbindingClearsIccidAndImei() {
        Terminal terminal = add("SN-B3", null, "ICCID-B3");
        terminal.setImei("IMEI-B3");
        // Both ICCID and IMEI are expected to be cleared on the managed instance, which is checked
        // without reloading.
        terminalService.deleteBindingCardAndTerminal(terminal.getResourceId());
        assertNull(terminal.getIccid());
        assertNull(terminal.getImei());
    }

    @Test
    public void findBindingCardListsLiveCardBoundTerminalsInTheWindow() {
        // For customer 51, L1 has a card, L2 has none, and L3 has one but is deleted below. L4
        // belongs to customer 52, so only L1 should be listed.
        Terminal bound = add("SN-L1", 51L, "ICCID-L1");
        add("SN-L2", 51L, null);
        add("SN-L3", 51L, "ICCID-L3");
        terminalService.deleteTerminalByTerminalSN("SN-L3");
        add("SN-L4", 52L, "ICCID-L4");
        TerminalDto query = new TerminalDto();
        query.setCustomerIdList(new Long[]{51L});
        long now = System.currentTimeMillis();
        // Timestamp.toString ends in a fractional part, and cutting it to 19 characters leaves
        // yyyy-MM-dd HH:mm:ss. The window spans one hour (3600000 ms) either side of now, around
        // the createDate set on insert.
        query.setStartTime(new Timestamp(now - 3600000).toString().substring(0, 19));
        query.setEndTime(new Timestamp(now + 3600000).toString().substring(0, 19));
        PageInfo page = page(10);
        assertEquals(Arrays.asList(bound), terminalService.findBindingCardByCustomerIdForPage(query, page));
        // Both the page and totalNumber should count the single match.
        assertEquals(1, page.getTotalNumber());
        // This must run before startTime is overwritten because it copies the old start's date
        // part. The end becomes midnight at the start of that day: a start of 09:30 gives 00:00:00
        // on the same day. That is always before now, so the new window excludes every terminal
        // added in this test.
        query.setEndTime(query.getStartTime().substring(0, 10) + " 00:00:00");
        query.setStartTime("2000-01-01 00:00:00");
        assertEquals(0, terminalService.findBindingCardByCustomerIdForPage(query, page).size());
    }
}
