/*
 * Tests GarbageCollector against a fresh in-memory H2 database seeded with two JPDs, issues and
 * tokens, with this node's id fixed as "node-b". Elections are simulated by publishing Membership
 * events on the bus the collector subscribed to. The tests expect database rows to be deleted only
 * while the first id of the latest membership is this node's. They also expect the client cache to
 * be trimmed to the table's JPD URLs whether or not this node is elected, and an unparsable URL to
 * stop only that trim.
 */
package org.jalrenor.mc.gc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.h2.jdbcx.JdbcDataSource;
import org.jalrenor.mc.clients.JpdBaseUrl;
import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.primitives.Membership;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GarbageCollectorTest {

    private static final String KEPT_URL = "https://kept.example/jpd";
    private static final String LEGACY_URL = "https://legacy.example/jpd";
    private static final String GONE_URL = "https://gone.example/jpd";

    private final JdbcDataSource dataSource = new JdbcDataSource();
    private final JpdClients jpdClients = new JpdClients();
    private final NodeEventBus nodeEventBus = new NodeEventBus();
    private GarbageCollector garbageCollector;

    @BeforeEach
    void setUp() throws SQLException {
        // A per-test name isolates tests; DB_CLOSE_DELAY=-1 keeps the database alive between the
        // separate connections that execute and column open and close.
        dataSource.setURL("jdbc:h2:mem:" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        // Issue '1' refers to an existing JPD while '9' and NULL refer to none; the token for
        // GONE_URL matches no JPD row.
        execute("RUNSCRIPT FROM 'classpath:schema.sql'",
                "INSERT INTO mc_jpd VALUES ('1', '" + KEPT_URL + "', 0), ('2', '" + LEGACY_URL + "', 1)",
                "INSERT INTO mc_jpd_issue VALUES ('1'), ('9'), (NULL)",
                "INSERT INTO mc_token VALUES ('" + KEPT_URL + "'), ('" + GONE_URL + "')");
        garbageCollector = new GarbageCollector(dataSource, jpdClients, () -> "node-b", nodeEventBus);
    }

    @Test
    void electedNodeDeletesOrphanTokensAndIssues() throws SQLException {
        // TreeSet orders these as node-b, node-c, so this node comes first and is elected.
        elect("node-b", "node-c");
        garbageCollector.run();
        assertEquals(List.of(KEPT_URL), column("SELECT jpd_base_url FROM mc_token"));
        // The NULL reference survives and only '9' is removed; column renders NULL as "null", and
        // the expected order puts it first.
        assertEquals(List.of("null", "1"), column("SELECT jpd_id_ref FROM mc_jpd_issue ORDER BY jpd_id_ref"));
    }

    @Test
    void nodeDeletesNothingUntilAMembershipNamesItFirst() throws SQLException {
        // No membership has been published yet, so nothing may be deleted.
        garbageCollector.run();
        assertEquals(2, column("SELECT jpd_base_url FROM mc_token").size());
        // "node-a" sorts before "node-b", so this node is a member but not elected.
        elect("node-a", "node-b");
        garbageCollector.run();
        assertEquals(3, column("SELECT jpd_id_ref FROM mc_jpd_issue").size());
        elect("node-b", "node-c");
        garbageCollector.run();
        assertEquals(1, column("SELECT jpd_base_url FROM mc_token").size());
    }

    @Test
    void clientsOfRemovedJpdsAreDropped() throws Exception {
        // No election happens in this test, so any trim comes from run regardless of membership.
        HttpClient kept = jpdClients.get(JpdBaseUrl.create(KEPT_URL, false));
        // The legacy flag is part of the key's equality, so the lookup must pass true to match the
        // row stored with 1.
        HttpClient legacy = jpdClients.get(JpdBaseUrl.create(LEGACY_URL, true));
        HttpClient gone = jpdClients.get(JpdBaseUrl.create(GONE_URL, false));
        garbageCollector.run();
        assertSame(kept, jpdClients.get(JpdBaseUrl.create(KEPT_URL, false)));
        assertSame(legacy, jpdClients.get(JpdBaseUrl.create(LEGACY_URL, true)));
        // A different instance shows the cached client was removed and a new one created.
        assertNotSame(gone, jpdClients.get(JpdBaseUrl.create(GONE_URL, false)));
    }

    @Test
    void badJpdUrlKeepsClientsWhileDatabaseCleanupRuns() throws Exception {
        HttpClient gone = jpdClients.get(JpdBaseUrl.create(GONE_URL, false));
        // JpdBaseUrl.create rejects this text because spaces make it an invalid URI.
        execute("INSERT INTO mc_jpd VALUES ('3', 'not a url', 0)");
        elect("node-b");
        garbageCollector.run();
        assertSame(gone, jpdClients.get(JpdBaseUrl.create(GONE_URL, false)));
        // The orphan token is still deleted even though the client trim was skipped.
        assertEquals(List.of(KEPT_URL), column("SELECT jpd_base_url FROM mc_token"));
    }

    private void elect(String... nodeIds) {
        nodeEventBus.publish(new Membership(new TreeSet<>(List.of(nodeIds))));
    }

    private void execute(String... statements) throws SQLException {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Reads only the first column, mapping SQL NULL to the string "null" so rows compare as plain
     * strings.
     */
    private List<String> column(String query) throws SQLException {
        List<String> values = new ArrayList<>();
        try (Connection connection = dataSource.getConnection();
             ResultSet rs = connection.createStatement().executeQuery(query)) {
            while (rs.next()) {
                values.add(String.valueOf(rs.getString(1)));
            }
        }
        return values;
    }
}
