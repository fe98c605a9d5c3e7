package org.jalrenor.mc;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jalrenor.mc.clients.JpdClients;
import org.jalrenor.mc.events.node.NodeEventBus;
import org.jalrenor.mc.gc.GarbageCollector;
import org.jalrenor.primitives.Membership;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Starts a single node that runs the garbage collector at once and then every hour.
 * Its one argument is the PostgreSQL JDBC URL, user and password included.
 */
public class Main {

    public static void main(String[] args) {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(args[0]);
        NodeEventBus nodeEventBus = new NodeEventBus();
        String nodeId = UUID.randomUUID().toString();
        GarbageCollector garbageCollector = new GarbageCollector(dataSource, new JpdClients(), () -> nodeId, nodeEventBus);
        // This node is the only member, so it is elected to run the database cleanup.
        nodeEventBus.publish(new Membership(new TreeSet<>(Set.of(nodeId))));
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(garbageCollector::run, 0, 1, TimeUnit.HOURS);
    }
}
