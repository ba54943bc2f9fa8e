/*
 * Checks two list models and a filter by their contents after each call. Actions are built on one
 * date with one city and their organizer id, and agents as legal entities. The elements helper
 * reads a ListModel from index 0 up, so it also shows what a filtered JXList exposes.
 */
package client.manager.model;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.junit.jupiter.api.Test;

import server.protocol2.common.SubsActionObj;
import server.protocol2.manager.AgentOrg;
import server.protocol2.manager.AuthorityObj;

import static org.junit.jupiter.api.Assertions.*;

class ModelsTest {
    private static SubsActionObj action(long id, String name, long organizerId, boolean actual, long cityId) {
        return new SubsActionObj(id, name, LocalDateTime.of(2030, 1, 1, 19, 0), organizerId, "org" + organizerId,
                actual, Set.of(cityId), Set.of());
    }

    private static AgentOrg agent(long id) {
        return new AgentOrg(id, AuthorityObj.Entity.LEGAL, "agent" + id);
    }

    private static <T> List<T> elements(ListModel<T> model) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) list.add(model.getElementAt(i));
        return list;
    }

    private static List<Long> ids(List<SubsActionObj> list) {
        return list.stream().map(SubsActionObj::getId).toList();
    }

    @Test
    void subsActionListModel() {
        SubsActionListModel model = new SubsActionListModel();
        model.setData(List.of(action(1, "c", 2, true, 1), action(2, "a", 1, true, 1)));
        model.addActionList(List.of(action(2, "a", 1, true, 1), action(3, "b", 0, true, 1)));
        // Merged by id and sorted by name: action 2 comes in twice but is listed once, giving a
        // (2), b (3), c (1).
        assertEquals(List.of(2L, 3L, 1L), ids(elements(model)));
        model.setGroupByOrganizer(true);
        // Grouped, organizers 0, 1 and 2 come in that order, so the actions run 3, 2, 1.
        assertEquals(List.of(3L, 2L, 1L), ids(model.getSubsActionList()));
        // Indexes refer to the grouped order 3, 2, 1 and need not be sorted: 2 removes action 1
        // and 0 removes action 3.
        model.remove(new int[]{2, 0});
        assertEquals(List.of(2L), ids(model.getSubsActionList()));
        model.clear();
        assertEquals(0, model.getSize());
    }

    @Test
    void subsActionFilter() {
        SubsActionListModel model = new SubsActionListModel();
        model.setData(List.of(action(1, "a", 1, true, 10), action(2, "b", 2, true, 20),
                action(3, "c", 1, false, 10), action(4, "d", 3, true, 10)));
        SubsActionFilter filter = new SubsActionFilter();
        JXList list = new JXList();
        list.setModel(model);
        list.setFilterEnabled(true);
        list.setFilters(new FilterPipeline(filter));
        assertEquals(List.of(1L, 2L, 3L, 4L), ids(elements(list.getModel())));
        filter.setCityId(10L);
        // City 10 keeps 1, 3 and 4, so view index 1 is action 3, which sits at model index 2.
        assertEquals(List.of(1L, 3L, 4L), ids(elements(list.getModel())));
        assertEquals(2, list.convertIndexToModel(1));
        filter.setAllowedOrganizerSet(Set.of(1L, 2L));
        // Action 4 has organizer 3, outside the set, yet stays; it goes only once filterActual is
        // on, which also drops action 3 as not actual, leaving 1.
        assertEquals(List.of(1L, 3L, 4L), ids(elements(list.getModel())));
        filter.setFilterActual(true);
        assertEquals(List.of(1L), ids(elements(list.getModel())));
        filter.setCityId(null);
        assertEquals(List.of(1L, 2L), ids(elements(list.getModel())));
        filter.setAllowedOrganizerSet(null);
        // With no city or organizer limit, the actual actions 1, 2 and 4 remain.
        assertEquals(List.of(1L, 2L, 4L), ids(elements(list.getModel())));
        model.remove(new int[]{0});
        // Index 0 is a model index, so it removes action 1, and the filtered view follows.
        assertEquals(List.of(2L, 4L), ids(elements(list.getModel())));
    }

    @Test
    void salesAgentListModel() {
        SalesAgentListModel model = new SalesAgentListModel();
        model.setData(List.of(agent(1), agent(3)));
        model.addSalesAgentList(List.of(agent(2), agent(3), agent(4)));
        // Sorted by id descending, with agent 3 listed once.
        assertEquals(List.of(agent(4), agent(3), agent(2), agent(1)), model.getSalesAgentList());
        // From 4, 3, 2, 1, index 3 removes agent 1 and index 1 removes agent 3.
        model.remove(new int[]{3, 1});
        assertEquals(List.of(agent(4), agent(2)), elements(model));
        assertTrue(SalesAgentListModel.REVERSE_AGENT_BY_ID.compare(agent(5), agent(2)) < 0);
    }
}
