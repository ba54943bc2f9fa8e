/*
 * Passes a Request holding an AgentObj, and two Responses, through OneNioSerializer's serialize
 * and deserialize. It checks that header fields, nested values and error details come back. It
 * then checks that edits to an AgentObj replica show on the original after applyChanges and not
 * before.
 */
package server.protocol2;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;

import server.protocol2.common.SubsActionObj;
import server.protocol2.manager.AgentObj;
import server.protocol2.manager.AuthorityObj;
import server.protocol2.manager.FiscalDataObj;
import server.protocol2.manager.PaymentAgentValue;
import server.protocol2.manager.TaxSystemValue;
import server.protocol2.manager.VatValue;
import server.protocol2.onenio.OneNioSerializer;

class ProtocolTest {

    private static AgentObj agent() {
        SubsActionObj action = new SubsActionObj(7L, "Concert", null, 3L, "Org", true, Set.of(1L), Set.of(11L));
        FiscalDataObj fiscal = new FiscalDataObj(new TaxSystemValue(1, "OSN"), new VatValue(2, "20%"),
                new VatValue(3, "10%"), new PaymentAgentValue(4, "Agent"), true);
        return new AgentObj(5L, AuthorityObj.Entity.LEGAL, "Agent", new BigDecimal("2.50"), 9L, fiscal, List.of(action));
    }

    @Test
    void requestAndResponseSurviveTheSerializer() throws Exception {
        OneNioSerializer.init(true);
        // The header is never passed to Request.array: the default set here is what the assertions
        // below read back.
        Request.setDefHeader(App.MANAGER, Locale.forLanguageTag("ru-RU"), "1.5", 7154, "agent", UserType.AGENT);
        Request request = (Request) OneNioSerializer.deserialize(OneNioSerializer.serialize(Request.array(5L, agent())));
        assertEquals("agent", request.getHeader().getLogin());
        assertEquals(UserType.AGENT, request.getHeader().getUserType());
        assertEquals(Locale.forLanguageTag("ru-RU"), request.getHeader().getLocale());
        AgentObj agent = (AgentObj) request.<Object[]>getData()[1];
        assertEquals(5L, (Long) request.<Object[]>getData()[0]);
        // BigDecimal.equals also compares scale, so this checks that 2.50 keeps scale 2, not just
        // the value 2.5.
        assertEquals(new BigDecimal("2.50"), agent.getChargePercent());
        assertEquals(Set.of(1L), agent.getSubsActionList().get(0).getCityIdSet());
        assertEquals("Org", agent.getSubsActionList().get(0).getOrganizerName());
        assertEquals(new VatValue(3, "10%"), agent.getFiscalData().getChargeVat());
        assertTrue(agent.getFiscalData().isUseOFD());

        Response ok = (Response) OneNioSerializer.deserialize(OneNioSerializer.serialize(
                Response.success(new Object[]{"token", Duration.ofMinutes(5)})));
        assertTrue(ok.isSuccess());
        assertEquals(Duration.ofMinutes(5), ok.<Object[]>getData()[1]);
        Response error = (Response) OneNioSerializer.deserialize(OneNioSerializer.serialize(
                Response.error("refused", new IllegalStateException("x"))));
        assertFalse(error.isSuccess());
        assertEquals("refused", error.getErrorForUser());
        // The cause arrives as stack trace text, so the exception class is found by its name.
        assertTrue(error.getExceptionStackTrace().contains("IllegalStateException"));
    }

    @Test
    void replicaChangesOnlyItsOriginal() {
        AgentObj original = agent();
        AgentObj replica = original.createReplica();
        replica.setName("New name");
        replica.setChargePercent(BigDecimal.ONE);
        // Edits to the replica leave the original's name as it was until applyChanges.
        assertEquals("Agent", original.getName());
        replica.applyChanges();
        assertEquals("New name", original.getName());
        assertEquals(BigDecimal.ONE, original.getChargePercent());
        // Fields that were not edited, the id and the action list, keep their values after
        // applying.
        assertEquals(5L, original.getId());
        assertEquals(1, original.getSubsActionList().size());
    }
}
